/*
 * Holds one cloud-synced snapshot of player values, level index, URL settings, flags, a revision
 * and a list of ConfigSlot entries, and converts it to and from JSON under short keys. When built
 * from values, the constructor copies the player values out of a PropertySnapshot, fixes the
 * schema version at 2 and then has toJson write every field through the inherited put helpers. The
 * JSON constructor reverses this and fills missing optional keys with defaults. hasSameData
 * compares two records field by field, with slots compared in order, and isFromNewerVersion checks
 * the stored version number.
 */
package app.zenvadex;

import android.util.Base64;

import app.database.DbFlags;
import app.game.GameConstants;
import app.gameservices.CloudData;

import com.talderix.nyanberplace.property.PropertyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig extends CloudData {

    /**
     * Written and read under upDev, but hasSameData does not compare it, so two records that
     * differ only here count as the same data.
     */
    final String updateDevice;
    /**
     * Read back with a default of 1 and tested by isFromNewerVersion.
     */
    private final int gameAdVersion;
    /**
     * Raw list whose elements are cast to ConfigSlot wherever they are read. The value constructor
     * keeps the caller's list itself, while the JSON constructor builds a new ArrayList.
     */
    final List slots;
    public final String configUrl;
    final String trackUrl;
    final String reportUrl;
    final int levelIndex;
    /**
     * Decides whether the JSON constructor reads the second group of slot keys. It is always 2 for
     * locally built records and 1 for JSON that lacks PlD0. Like levelIndex, it is not compared in
     * hasSameData.
     */
    private final int schemaVersion;
    public final int iconIndex;
    /**
     * This field and the ones through bonusClaimed come from a PropertySnapshot when built
     * locally. In JSON, only savedTime and bonusClaimed are optional.
     */
    public final int coin;
    public final int star;
    final int autoPencilmark;
    final int checkMistake;
    public final int marker;
    final int techniqueHint;
    final long savedTime;
    final boolean bonusClaimed;
    final boolean showBanner;
    final boolean autoRefresh;
    final boolean preload;
    final boolean skipAllowed;
    final boolean loopEnabled;
    /**
     * Defaults to Long.MAX_VALUE when PrCK is absent.
     */
    final long expiryTime;
    final String revision;
    final long revisionTime;

    /**
     * Writes every field under its key. It runs from the value constructor once all fields are
     * set, because the values it reads would still be defaults before that.
     */
    private void toJson() throws JSONException {
        putObject("upDev", updateDevice);
        putInt("GaDA", gameAdVersion);
        putInt("SNo", iconIndex);
        putInt("PrDC", coin);
        putInt("PrDD", star);
        putInt("PrDE", autoPencilmark);
        putInt("PrDF", checkMistake);
        putInt("PrDG", marker);
        putInt("PrDH", techniqueHint);
        putLong("PrDI", savedTime);
        putBoolean("PrDK", bonusClaimed);
        putInt("PrCJ", levelIndex);
        putInt("PlD0", schemaVersion);
        JSONArray slotsArray = new JSONArray();
        // The slot order is kept in the array. hasSameData compares slots by index, so a reordered
        // list counts as different.
        for (Iterator iter = slots.iterator(); iter.hasNext(); ) {
            ConfigSlot slot = (ConfigSlot) iter.next();
            JSONObject slotJson = new JSONObject();
            slotJson.put("PlDA",         slot.slotId);
            slotJson.put("PlDB",        slot.slotType);
            slotJson.put("PlDC",        slot.slotWidth);
            slotJson.put("PlDD",        slot.slotHeight);
            slotJson.put("PlDE", slot.slotDepth);
            slotJson.put("PlDF",  slot.startTime);
            slotJson.put("PlDG",    slot.endTime);
            slotJson.put("PlDH",   slot.lastShown);
            slotJson.put("PlDI",           slot.minInterval);
            slotJson.put("PlDJ",           slot.maxInterval);
            slotJson.put("PlDK",    slot.maxImpressions);
            slotJson.put("PlDL",               slot.weight);
            
            String imageEncoded = null;
            String iconEncoded = null;
            String thumbEncoded = null;
            // The three encodings share one try, so any failure writes all three as null. The
            // catch clears the first two, and the third was either the call that threw or was
            // never reached.
            try {
                imageEncoded = Base64.encodeToString(slot.imageData, Base64.DEFAULT);
                iconEncoded = Base64.encodeToString(slot.iconData, Base64.DEFAULT);
                thumbEncoded = Base64.encodeToString(slot.thumbData, Base64.DEFAULT);
            } catch (Exception ignored) {
                imageEncoded = null;
                iconEncoded = null;
            }
            // A null value passed to org.json put removes the key rather than storing it. A failed
            // or absent array therefore leaves no key, and on reading it is decoded back as null.
            slotJson.put("PlDM",      imageEncoded);
            slotJson.put("PlDN",       iconEncoded);
            slotJson.put("PlDO",      thumbEncoded);
            slotJson.put("PlDP",        slot.rowIndex);
            slotJson.put("PlDQ",     slot.columnIndex);
            slotJson.put("PlDR",      slot.layerIndex);
            String extraEncoded = null;
            // Encoded alone, so a failure here leaves only PlDS without a value.
            try {
                extraEncoded = Base64.encodeToString(slot.extraData, Base64.DEFAULT);
            } catch (Exception ignored) {
            }
            slotJson.put("PlDS",   extraEncoded);
            slotJson.put("PlDT",  slot.extraCount);
            slotJson.put("PlDU",   slot.extraTime);
            slotJson.put("PlDV", slot.extraFlags);
            String previewEncoded = null;
            String bannerEncoded = null;
            String bodyEncoded = null;
            // Same all-or-nothing handling as the first group. A failure anywhere in the three
            // leaves preview, banner and body all null.
            try {
                previewEncoded = Base64.encodeToString(slot.previewData, Base64.DEFAULT);
                bannerEncoded = Base64.encodeToString(slot.bannerData, Base64.DEFAULT);
                bodyEncoded = Base64.encodeToString(slot.bodyData, Base64.DEFAULT);
            } catch (Exception ignored) {
                previewEncoded = null;
                bannerEncoded = null;
            }
            slotJson.put("PlDW",      previewEncoded);
            slotJson.put("PlDX",      bannerEncoded);
            slotJson.put("PlDY",        bodyEncoded);
            slotJson.put("PlDZ",               slot.sortOrder);
            slotsArray.put(slotJson);
        }
        // The slot array is stored under PDs. The JSON constructor requires this key and throws
        // without it.
        putObject("PDs", slotsArray);
        putObject("PrCA", configUrl);
        putObject("PrCB", trackUrl);
        putObject("PrCC", reportUrl);
        putBoolean("PrCD", showBanner);
        putBoolean("PrCE", autoRefresh);
        putBoolean("PrCF", preload);
        putBoolean("PrCG", skipAllowed);
        putBoolean("PrCH", loopEnabled);
        putLong("PrCK", expiryTime);
        // revision and revisionTime come last. When absent they read back as null and 0.
        putObject("RevA", revision);
        putLong("RevB", revisionTime);
    }
    
    /**
     * Builds a record from live values. propertySnapshot must not be null, since its getters are
     * called directly. The last step serializes the record, so a JSONException from any put
     * reaches the caller.
     */
    public RemoteConfig(long timestamp, String uuid, String updateDevice, int gameAdVersion, int iconIndex, PropertyData.PropertySnapshot propertySnapshot, int levelIndex, List slots, String configUrl, String trackUrl, String reportUrl, boolean showBanner, boolean autoRefresh, boolean preload, boolean skipAllowed, boolean loopEnabled, long expiryTime, String revision, long revisionTime) throws JSONException {
        super(timestamp, uuid);
        this.updateDevice = updateDevice;
        this.gameAdVersion = gameAdVersion;
        this.iconIndex = iconIndex;
        this.coin = propertySnapshot.getCoin();
        this.star = propertySnapshot.getStar();
        this.autoPencilmark = propertySnapshot.getAutoPencilmark();
        this.checkMistake = propertySnapshot.getCheckMistake();
        this.marker = propertySnapshot.getMarker();
        this.techniqueHint = propertySnapshot.getTechniqueHint();
        this.savedTime = propertySnapshot.getSavedTime();
        this.bonusClaimed = propertySnapshot.getBonusClaimed();
        this.levelIndex = levelIndex;
        // Fixed at 2 so that toJson always writes the extended slot keys PlDS to PlDZ and a reader
        // takes the extended path.
        this.schemaVersion = 2;
        this.slots = slots;
        this.configUrl = configUrl;
        this.trackUrl = trackUrl;
        this.reportUrl = reportUrl;
        this.showBanner = showBanner;
        this.autoRefresh = autoRefresh;
        this.preload = preload;
        this.skipAllowed = skipAllowed;
        this.loopEnabled = loopEnabled;
        this.expiryTime = expiryTime;
        this.revision = revision;
        this.revisionTime = revisionTime;
        // Must stay after every assignment, because toJson reads the final fields.
        toJson();
    }

    /**
     * Rebuilds a record from stored JSON. Required keys are read with get methods and throw
     * JSONException when missing or of the wrong type. Optional keys go through the inherited opt
     * helpers with the defaults shown.
     */
    public RemoteConfig(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        this.updateDevice = optString(jsonObj, "upDev", null);
        // A missing key gives 1, which is not from a newer version.
        this.gameAdVersion = optInt(jsonObj, "GaDA", 1);
        // These player values and PrCJ are required. A record without any of them fails to load.
        this.iconIndex = jsonObj.getInt("SNo");
        this.coin = jsonObj.getInt("PrDC");
        this.star = jsonObj.getInt("PrDD");
        this.autoPencilmark = jsonObj.getInt("PrDE");
        this.checkMistake = jsonObj.getInt("PrDF");
        this.marker = jsonObj.getInt("PrDG");
        this.techniqueHint = jsonObj.getInt("PrDH");
        this.savedTime = optLong(jsonObj, "PrDI", 0L);
        this.bonusClaimed = optBoolean(jsonObj, "PrDK", false);
        this.levelIndex = jsonObj.getInt("PrCJ");
        // JSON without PlD0 is treated as schema version 1, so its slots skip the extended keys
        // and get the defaults set below.
        this.schemaVersion = optInt(jsonObj, "PlD0", 1);
        JSONArray slotsArray = jsonObj.getJSONArray("PDs");
        int slotsLength = slotsArray.length();
        this.slots = new ArrayList(slotsLength);
        for (int i = 0; i < slotsLength; i++) {
            JSONObject jobj = slotsArray.getJSONObject(i);
            int slotId = jobj.getInt("PlDA");
            int slotType = jobj.getInt("PlDB");
            int slotWidth = jobj.getInt("PlDC");
            int slotHeight = jobj.getInt("PlDD");
            int slotDepth = jobj.getInt("PlDE");
            long startTime = jobj.getLong("PlDF");
            long endTime = jobj.getLong("PlDG");
            long lastShown = jobj.getLong("PlDH");
            int minInterval = jobj.getInt("PlDI");
            int maxInterval = jobj.getInt("PlDJ");
            int maxImpressions = jobj.getInt("PlDK");
            int weight = jobj.getInt("PlDL");
            byte[] imageData = null;
            byte[] iconData = null;
            byte[] thumbData = null;
            // Decoding follows the same all-or-nothing pattern as encoding. A missing key (from a
            // null array) or bad Base64 at any point leaves all three arrays null, because the
            // catch clears the first two and the third was never assigned.
            try {
                imageData = Base64.decode(jobj.getString("PlDM"), Base64.DEFAULT);
                iconData = Base64.decode(jobj.getString("PlDN"), Base64.DEFAULT);
                thumbData = Base64.decode(jobj.getString("PlDO"), Base64.DEFAULT);
            } catch (Exception ignored) {
                imageData = null;
                iconData = null;
            }
            // PlDP, PlDQ and PlDR are passed in the constructor's rowIndex, columnIndex and
            // layerIndex positions, matching the slot fields toJson wrote under those keys.
            int layerIndex = jobj.getInt("PlDP");
            int gridIndex = jobj.getInt("PlDQ");
            int layerCount = jobj.getInt("PlDR");
            // Defaults used for version 1 slots: the index of NO_MARKER, the int form of false, no
            // time limit (Long.MAX_VALUE), null arrays and 0.
            int pointsIndex = GameConstants.MarkerLevel.toIndex(GameConstants.MarkerLevel.NO_MARKER);
            int commonPlatform = DbFlags.booleanToInt(false);
            long effectDuration = Long.MAX_VALUE;
            byte[] countsData = null;
            byte[] iconData2 = null;
            byte[] iconData3 = null;
            byte[] photoData2 = null;
            int adType = 0;
            // Schema version 2 and later store the additional slot fields
            if (this.schemaVersion >= 2) {
                try {
                    countsData = Base64.decode(jobj.getString("PlDS"), Base64.DEFAULT);
                } catch (Exception ignored) {
                    countsData = null;
                }
                // In the extended path these four ints and longs are required, so a version 2 slot
                // missing any of them throws.
                pointsIndex = jobj.getInt("PlDT");
                effectDuration = jobj.getLong("PlDU");
                commonPlatform = jobj.getInt("PlDV");
                try {
                    iconData2 = Base64.decode(jobj.getString("PlDW"), Base64.DEFAULT);
                    iconData3 = Base64.decode(jobj.getString("PlDX"), Base64.DEFAULT);
                    photoData2 = Base64.decode(jobj.getString("PlDY"), Base64.DEFAULT);
                } catch (Exception ignored) {
                    iconData3 = null;
                    iconData2 = null;
                }
                adType = jobj.getInt("PlDZ");
            }
            // Argument order must match the ConfigSlot constructor exactly, since most
            // neighbouring parameters share a type and a swap would still compile.
            ConfigSlot slot = new ConfigSlot(slotId, slotType, slotWidth, slotHeight, slotDepth, startTime, endTime, lastShown, minInterval, maxInterval, maxImpressions, weight, imageData, iconData, thumbData, layerIndex, gridIndex, layerCount, countsData, pointsIndex, effectDuration, commonPlatform, iconData2, iconData3, photoData2, adType);
            this.slots.add(slot);
        }
        this.configUrl = optString(jsonObj, "PrCA", null);
        this.trackUrl = optString(jsonObj, "PrCB", null);
        this.reportUrl = optString(jsonObj, "PrCC", null);
        // Missing flags default to true, except autoRefresh, which defaults to false.
        this.showBanner = optBoolean(jsonObj, "PrCD", true);
        this.autoRefresh = optBoolean(jsonObj, "PrCE", false);
        this.preload = optBoolean(jsonObj, "PrCF", true);
        this.skipAllowed = optBoolean(jsonObj, "PrCG", true);
        this.loopEnabled = optBoolean(jsonObj, "PrCH", true);
        this.expiryTime = optLong(jsonObj, "PrCK", Long.MAX_VALUE);
        this.revision = optString(jsonObj, "RevA", null);
        this.revisionTime = optLong(jsonObj, "RevB", 0L);
    }
    
    /**
     * Immutable description of one slot. Its fields are serialized as one JSON object inside the
     * PDs array.
     */
    public static final class ConfigSlot {

        public final int slotId;
        public final int slotType;
        public final int slotWidth;
        public final int slotHeight;
        public final int slotDepth;
        public final long startTime;
        public final long endTime;
        public final long lastShown;
        public final int minInterval;
        public final int maxInterval;
        public final int maxImpressions;
        public final int weight;
        public final byte[] imageData;
        public final byte[] iconData;
        public final byte[] thumbData;
        public final int rowIndex;
        public final int columnIndex;
        public final int layerIndex;
        public final byte[] extraData;
        public final int extraCount;
        public final long extraTime;
        public final int extraFlags;
        public final byte[] previewData;
        public final byte[] bannerData;
        public final byte[] bodyData;
        public final int sortOrder;
        
        /**
         * Stores the given arrays themselves without copying, so a later change to a caller's
         * array also changes this slot and its comparison results.
         */
        public ConfigSlot(int slotId, int slotType, int slotWidth, int slotHeight, int slotDepth, long startTime, long endTime, long lastShown, int minInterval, int maxInterval, int maxImpressions, int weight, byte[] imageData, byte[] iconData, byte[] thumbData, int rowIndex, int columnIndex, int layerIndex, byte[] extraData, int extraCount, long extraTime, int extraFlags, byte[] previewData, byte[] bannerData, byte[] bodyData, int sortOrder) {
            this.slotId = slotId;
            this.slotType = slotType;
            this.slotWidth = slotWidth;
            this.slotHeight = slotHeight;
            this.slotDepth = slotDepth;
            this.startTime = startTime;
            this.endTime = endTime;
            this.lastShown = lastShown;
            this.minInterval = minInterval;
            this.maxInterval = maxInterval;
            this.maxImpressions = maxImpressions;
            this.weight = weight;
            this.imageData = imageData;
            this.iconData = iconData;
            this.thumbData = thumbData;
            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
            this.layerIndex = layerIndex;
            this.extraData = extraData;
            this.extraCount = extraCount;
            this.extraTime = extraTime;
            this.extraFlags = extraFlags;
            this.previewData = previewData;
            this.bannerData = bannerData;
            this.bodyData = bodyData;
            this.sortOrder = sortOrder;
        }

        /**
         * Compares all 26 fields. Byte arrays are compared by content through Arrays.equals, which
         * treats two nulls as equal and null against an array as different. other must not be
         * null.
         */
        boolean matches(ConfigSlot other) {
            return this.slotId == other.slotId && this.slotType == other.slotType && this.slotWidth == other.slotWidth && this.slotHeight == other.slotHeight && this.slotDepth == other.slotDepth && this.startTime == other.startTime && this.endTime == other.endTime && this.lastShown == other.lastShown && this.minInterval == other.minInterval && this.maxInterval == other.maxInterval && this.maxImpressions == other.maxImpressions && this.weight == other.weight && Arrays.equals(this.imageData, other.imageData) && Arrays.equals(this.iconData, other.iconData) && Arrays.equals(this.thumbData, other.thumbData) && this.rowIndex == other.rowIndex && this.columnIndex == other.columnIndex && this.layerIndex == other.layerIndex && Arrays.equals(this.extraData, other.extraData) && this.extraCount == other.extraCount && this.extraTime == other.extraTime && this.extraFlags == other.extraFlags && Arrays.equals(this.previewData, other.previewData) && Arrays.equals(this.bannerData, other.bannerData) && Arrays.equals(this.bodyData, other.bodyData) && this.sortOrder == other.sortOrder;
        }
    }
    
    /**
     * Returns true only when every compared field matches. updateDevice, levelIndex, schemaVersion
     * and the inherited timestamp and uuid are left out, so records that differ only in those
     * count as equal.
     */
    @Override
    public boolean hasSameData(CloudData compareTo) {
        if (compareTo == null) {
            return false;
        }
        // The argument must be a RemoteConfig, because any other CloudData subclass makes this
        // cast throw ClassCastException.
        RemoteConfig compare = (RemoteConfig) compareTo;
        if (this.gameAdVersion != compare.gameAdVersion) {
            return false;
        }
        if (this.iconIndex != compare.iconIndex) {
            return false;
        }
        if (this.coin != compare.coin) {
            return false;
        }
        if (this.star != compare.star) {
            return false;
        }
        if (this.autoPencilmark != compare.autoPencilmark) {
            return false;
        }
        if (this.checkMistake != compare.checkMistake) {
            return false;
        }
        if (this.marker != compare.marker) {
            return false;
        }
        if (this.techniqueHint != compare.techniqueHint) {
            return false;
        }
        if (this.savedTime != compare.savedTime) {
            return false;
        }
        if (this.bonusClaimed != compare.bonusClaimed) {
            return false;
        }
        // Slots are compared pairwise by position after the sizes are checked. For example, lists
        // [A, B] and [B, A] differ even though they hold the same slots.
        int slotsSize = this.slots.size();
        if (slotsSize != compare.slots.size()) {
            return false;
        }
        for (int i = 0; i < slotsSize; i++) {
            ConfigSlot mySlot = (ConfigSlot) this.slots.get(i);
            ConfigSlot compareSlot = (ConfigSlot) compare.slots.get(i);
            if (!mySlot.matches(compareSlot)) {
                return false;
            }
        }
        // String fields are compared null-safely. Two nulls count as equal, while null against any
        // string, including an empty one, counts as different.
        if (this.configUrl == null) {
            if (compare.configUrl != null) {
                return false;
            }
        } else if (!this.configUrl.equals(compare.configUrl)) {
            return false;
        }
        if (this.trackUrl == null) {
            if (compare.trackUrl != null) {
                return false;
            }
        } else if (!this.trackUrl.equals(compare.trackUrl)) {
            return false;
        }
        if (this.reportUrl == null) {
            if (compare.reportUrl != null) {
                return false;
            }
        } else if (!this.reportUrl.equals(compare.reportUrl)) {
            return false;
        }
        if (this.showBanner != compare.showBanner) {
            return false;
        }
        if (this.autoRefresh != compare.autoRefresh) {
            return false;
        }
        if (this.preload != compare.preload) {
            return false;
        }
        if (this.skipAllowed != compare.skipAllowed) {
            return false;
        }
        if (this.loopEnabled != compare.loopEnabled) {
            return false;
        }
        if (this.expiryTime != compare.expiryTime) {
            return false;
        }
        if (this.revision == null) {
            if (compare.revision != null) {
                return false;
            }
        } else if (!this.revision.equals(compare.revision)) {
            return false;
        }
        // revisionTime is compared last, so its result decides the outcome once everything else
        // matches.
        return this.revisionTime == compare.revisionTime;
    }
    
    /**
     * True when the record was written by a newer app (gameAdVersion above 26), which asks for an
     * update. A record read without GaDA gets 1 and is not from a newer app.
     */
    @Override
    public boolean isFromNewerVersion() {
        return this.gameAdVersion > 26;
    }
}
