/*
 * Bridges local game state and a cloud-save listener, with RemoteConfig as the transfer object in
 * both directions. createCloudData snapshots the current stage, property data, play cells,
 * preference flags and review choice into a RemoteConfig, optionally stamped with a fetched server
 * time. isCloudDataEqual writes a RemoteConfig back into play data, properties, preferences and
 * the map, in that order. getCloudString and formatCloudTime render the same four-line summary for
 * the cloud copy and the local state. All state is reached through the shared App.Companion
 * instance and Pref.Companion storage.
 */
package app.zenvadex;

import app.game.Notifier;
import app.game.menu.MapStage;
import app.codes.World;
import app.tutorial.PlayData;
import app.screens.ReviewChoice;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.gameservices.CloudData;
import app.gameservices.CloudListener;
import app.gameservices.CloudListenerBase;

import logging.LogLevel;

import net.HttpRequest;

import android.content.Context;

import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import com.talderix.nyanberplace.property.PropertyData;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份データ転送
 */
public final class GameZenvaDexHandler extends CloudListenerBase {
    /**
     * Used with Locale.getDefault() so the stage and coin numbers follow the device's digit
     * conventions.
     */
    private static final String INT_STRING_FORMAT = "%d";

    /**
     * The listener is handed to CloudListenerBase unchanged.
     */
    public GameZenvaDexHandler(CloudListener gameServicesCloudListener) {
        super(gameServicesCloudListener);
    }

    /**
     * Error and info entries both go to the Crashlytics logger under the "Storage" tag.
     */
    private void logError(String message) {
        CrashlyticsLogger.logger.log(LogLevel.ERROR, "Storage", message);
    }

    private void logInfo(String message) {
        CrashlyticsLogger.logger.log(LogLevel.INFO, "Storage", message);
    }

    /**
     * Restores a cloud copy into local state and reports success. The argument must be a
     * RemoteConfig, otherwise the cast throws ClassCastException. Only when renewCells accepts the
     * slots are properties, preferences, review data and the map rewritten. A map reload failure
     * turns the result to false, but the writes made before it stay in place.
     */
    @Override
    public boolean isCloudDataEqual(Context context, CloudData cloudDataContainer) {
        logInfo("cloudToLocal START [cloud-local]");
        long start = System.nanoTime();

        RemoteConfig cloudDataContainer2 = (RemoteConfig) cloudDataContainer;
        App.Companion app = App.Companion;
        // Everything else depends on this result, so a slot set that renewCells rejects leaves
        // properties, preferences and the map untouched.
        boolean renewResult = app.getInstanceOrThrow().getPlayData().renewCells(cloudDataContainer2.slots);
        if (renewResult) {
            app.getInstanceOrThrow().getPropertyData().restoreState(
                    cloudDataContainer2.coin,
                    cloudDataContainer2.star,
                    cloudDataContainer2.autoPencilmark,
                    cloudDataContainer2.checkMistake,
                    cloudDataContainer2.marker,
                    cloudDataContainer2.techniqueHint,
                    cloudDataContainer2.savedTime,
                    cloudDataContainer2.bonusClaimed);

            PlayData.ignore(cloudDataContainer2.levelIndex);

            Pref.Companion p = Pref.Companion;
            // The keys PrCA to PrCH must match the ones createCloudData reads, or a backup and
            // restore round trip would lose these values.
            p.getInstance(context).saveString("PrCA", cloudDataContainer2.configUrl);

            p.getInstance(context).saveString("PrCB", cloudDataContainer2.trackUrl);
            p.getInstance(context).saveString("PrCC", cloudDataContainer2.reportUrl);

            p.getInstance(context).saveBoolean("PrCD", cloudDataContainer2.showBanner);
            p.getInstance(context).saveBoolean("PrCE", cloudDataContainer2.autoRefresh);
            p.getInstance(context).saveBoolean("PrCF", cloudDataContainer2.preload);
            p.getInstance(context).saveBoolean("PrCG", cloudDataContainer2.skipAllowed);
            p.getInstance(context).saveBoolean("PrCH", cloudDataContainer2.loopEnabled);

            // Mirrors createCloudData, which stores getReviewChoice().toString() and
            // getReviewTimestamp() in these two fields.
            ReviewChoice.saveReviewLabel(cloudDataContainer2.revision);
            ReviewChoice.setReviewTimestamp(cloudDataContainer2.revisionTime);

            try {
                // The world is derived from the play data just renewed above, so this must run
                // after renewCells.
                World worldID = app.getInstanceOrThrow().getMapData().getWorldOfSave(app.getInstanceOrThrow().getPlayData());
                app.getInstanceOrThrow().getMapData().rebuildStageList(worldID);

                // Pointing currentStage at worldStage makes later createCloudData and
                // formatCloudTime calls read the restored stage.
                app.getInstanceOrThrow().getMapData().currentStage = app.getInstanceOrThrow().getMapData().worldStage;

                int stageID = cloudDataContainer2.levelIndex;
                // After the assignment above, both stage indexes come from the same object, so the
                // log line shows them equal.
                int tryStageOfAllID = app.getInstanceOrThrow().getMapData().currentStage.levelIndex;
                int tryStageInThisWoldID = app.getInstanceOrThrow().getMapData().worldStage.levelIndex;
                CrashlyticsLogger.logger.logVerboseMessage("cl-lo world:" + worldID + " stageID:" + stageID + " after reload tryStageOfAllID:" + tryStageOfAllID + " tryStageInThisWoldID:" + tryStageInThisWoldID);
            } catch (InterruptedException e) {
                CrashlyticsLogger.logger.logVerboseMessage("cloudGameDataContainer: " + cloudDataContainer2);
                CrashlyticsLogger.logger.recordNonFatal(e);
                renewResult = false;
            } catch (ExecutionException e2) {
                CrashlyticsLogger.logger.logVerboseMessage("cloudGameDataContainer: " + cloudDataContainer2);
                CrashlyticsLogger.logger.recordNonFatal(e2);
                renewResult = false;
            }
        } else {
            // The container's text is included so the rejected slot data can be inspected from the
            // crash report.
            CrashlyticsLogger.logger.recordNonFatal(new MyException("cloudToLocal failure :" + cloudDataContainer2));
        }

        long finish = System.nanoTime();
        // Integer division truncates, so for example 2,500,000 ns gives 2 ms.
        long elapsed = (finish - start) / 1000000;

        logInfo("cloudToLocal END [cloud-local] Succeeded:" + renewResult + " " + elapsed + "ms");
        return renewResult;
    }

    @Override
    public String getCloudString(Context activityContext, CloudData cloudDataContainer) {
        // Produces the summary for the cloud copy: time, model and device name, stage, and coins,
        // joined by getLineSeparatorText.
        RemoteConfig cloudGameData = (RemoteConfig) cloudDataContainer;
        String timeLabel = activityContext.getString(R.string.host_update_time);
        // updateTime is in seconds and is scaled to milliseconds, so 1,000 becomes 1,000,000.
        String timeValue = AppUtils.helper.formatLocalDateTimeShort(cloudGameData.getUpdateTime() * 1000L);
        String deviceLabel = AppUtils.helper.getLineSeparatorText();
        String device = activityContext.getString(R.string.host_model);
        // This variable holds updateDevice, the device name shown after the model label, not a
        // stage value.
        String stage_id = cloudGameData.updateDevice;
        String gotCoin = activityContext.getString(R.string.host_stage_id);
        // The stage label is paired with iconIndex, the value written from the absolute icon index
        // in createCloudData, matching what formatCloudTime shows for local data.
        String gotCoinValue = String.format(Locale.getDefault(), INT_STRING_FORMAT, Integer.valueOf(cloudGameData.iconIndex));
        String coinLabel = activityContext.getString(R.string.host_coin);
        String coinValue = String.format(Locale.getDefault(), INT_STRING_FORMAT, Integer.valueOf(cloudGameData.coin));
        return timeLabel + " " + timeValue + deviceLabel + device + " " + stage_id + deviceLabel + gotCoin + " " + gotCoinValue + deviceLabel + coinLabel + " " + coinValue;
    }

    @Override
    public CloudData parseCloudData(JSONObject cloudJsonObject) throws JSONException {
        // Any missing or malformed field surfaces as the JSONException declared here.
        return new RemoteConfig(cloudJsonObject);
    }

    @Override
    public CloudData createCloudData(Context context, boolean fetchServerTime, String deviceUUID) {
        RemoteConfig remoteConfig = null;

        try {
            String serverTimeStr;
            HttpRequest request = null;
            Long serverTime = null;
            if (fetchServerTime) {
                // The request object only exists when a server time is wanted; otherwise it stays
                // null and no network call is made.
                request = new HttpRequest("https://time.example/apps/module/unixtime.php");
            }

            String deviceName = DeviceInfo.helper.getDeviceName();
            App.Companion app = App.Companion;
            MapStage stage = app.getInstanceOrThrow().getMapData().currentStage;
            // The absolute value matches what formatCloudTime displays for local data.
            int iconID = Math.abs(stage.iconIndex);
            PropertyData.PropertySnapshot propertyData = app.getInstanceOrThrow().getPropertyData().snapshot();
            int stageID = stage.levelIndex;

            // Cells are fetched for the current stage's levelIndex, the same index stored in the
            // config.
            List playDataList = app.getInstanceOrThrow().getPlayData().fetchCells(stageID);
            Pref.Companion p = Pref.Companion;
            // The defaults (true, false, true, true, true) apply when a
            // key was never saved.
            String p1 = p.getInstance(context).loadString("PrCA", null);

            String p2 = p.getInstance(context).loadString("PrCB", null);
            String p3 = p.getInstance(context).loadString("PrCC", null);

            boolean p4 = p.getInstance(context).loadBoolean("PrCD", true);
            boolean p5 = p.getInstance(context).loadBoolean("PrCE", false);
            boolean p6 = p.getInstance(context).loadBoolean("PrCF", true);
            boolean p7 = p.getInstance(context).loadBoolean("PrCG", true);
            boolean p8 = p.getInstance(context).loadBoolean("PrCH", true);

            String reviewLabel = ReviewChoice.getReviewChoice().toString();
            long reviewTimestamp = ReviewChoice.getReviewTimestamp();

            // Without a server time fetch, the timestamp is 0; a failed fetch leaves it null
            if (!fetchServerTime) {
                serverTime = 0L;
            } else {
                try {
                    // request is non-null in this branch because it was built whenever
                    // fetchServerTime is true.
                    serverTimeStr = request != null ? request.fetch(60L) : null;

                    if (serverTimeStr != null) {
                        // A non-numeric body throws NumberFormatException, leaving serverTime null
                        // so the method returns null.
                        serverTime = Long.parseLong(serverTimeStr);
                    }
                } catch (NumberFormatException e) {
                    logError(AppUtils.helper.stackTraceToString(e));

                } catch (CancellationException e2) {
                    logError(AppUtils.helper.stackTraceToString(e2));

                } catch (Exception e3) {
                    // Any other fetch failure is recorded as a throwable and also leaves
                    // serverTime null.
                    CrashlyticsLogger.logger.recordThrowable(e3);

                }
            }

            // This check runs after any network fetch, so a null cell list still costs the time
            // request.
            if (playDataList == null) {
                logInfo("localToCloud playDataContainerList is null.");
                return null;
            }

            // A null serverTime here means a requested fetch failed, and the method returns null
            // instead of a config.
            if (serverTime != null) {

                // The fixed values 26 and Long.MAX_VALUE are passed in their positions unchanged
                // for every backup.
                remoteConfig = new RemoteConfig(
                        serverTime,
                        deviceUUID,
                        deviceName,
                        26,
                        iconID,
                        propertyData,
                        stageID,
                        playDataList,
                        p1,
                        p2,
                        p3,
                        p4,
                        p5,
                        p6,
                        p7,
                        p8,
                        Long.MAX_VALUE,
                        reviewLabel,
                        reviewTimestamp
                );
            }
            return remoteConfig;
        } catch (InterruptedException e4) {
            CrashlyticsLogger.logger.recordThrowable(e4);
            return null;
        } catch (ExecutionException e5) {
            CrashlyticsLogger.logger.recordThrowable(e5);

            return null;
        } catch (JSONException e6) {
            CrashlyticsLogger.logger.recordThrowable(e6);

            return null;
        }
    }

    @Override
    public String formatCloudTime(Context activityContext, long timestamp) {
        String timeLabel = activityContext.getString(R.string.host_update_time);
        // A zero timestamp, as createCloudData produces when no server time is fetched, yields an
        // empty string instead of an epoch date.
        String timeValue = timestamp != 0L ? AppUtils.helper.formatLocalDateTimeShort(timestamp * 1000L) : "";
        String deviceLabel = AppUtils.helper.getLineSeparatorText();
        String device = activityContext.getString(R.string.host_model);
        String deviceName = DeviceInfo.helper.getDeviceName();
        String stage = activityContext.getString(R.string.host_stage_id);
        App.Companion app = App.Companion;
        // Uses the absolute icon index so the local and cloud summaries show comparable stage
        // numbers.
        String stageValue = String.format(Locale.getDefault(), INT_STRING_FORMAT, Integer.valueOf(Math.abs(app.getInstanceOrThrow().getMapData().currentStage.iconIndex)));
        String coinLabel = activityContext.getString(R.string.host_coin);
        String coinValue = String.format(Locale.getDefault(), INT_STRING_FORMAT, Integer.valueOf(app.getInstanceOrThrow().getPropertyData().getCoins()));
        return timeLabel + " " + timeValue + deviceLabel + device + " " + deviceName + deviceLabel + stage + " " + stageValue + deviceLabel + coinLabel + " " + coinValue;
    }

    @Override
    public boolean isCloudEnabled(Context context) {
        App.Companion app = App.Companion;
        int stageID = app.getInstanceOrThrow().getMapData().currentStage.levelIndex;
        List playDataContainerList;
        try {
            playDataContainerList = app.getInstanceOrThrow().getPlayData().fetchCells(stageID);
        } catch (ExecutionException e) {
            CrashlyticsLogger.logger.recordNonFatal(e);
            // A failed fetch counts the same as a null list, so it falls through to the failure
            // path below.
            playDataContainerList = null;
        } catch (InterruptedException e2) {
            CrashlyticsLogger.logger.recordNonFatal(e2);
            playDataContainerList = null;
        }

        if (playDataContainerList != null && !playDataContainerList.isEmpty()) {
            return false;
        }

        // Reached for null and empty lists alike; the recorded message shows which case occurred.
        Notifier.getInstance().notifyProgress(R.string.menu_cloud_save_failed);
        CrashlyticsLogger.logger.recordNonFatal(new MyException("onLoadCloudSavedGame An error was detected in the database. local playing data:" + playDataContainerList));
        return true;
    }
}
