/*
 * Connects an activity to Google sign-in and Play Games, submits leaderboard scores, and keeps one
 * cloud save record in step with local data held by a CloudListenerBase. Sign-in runs either
 * silently or through an activity result. onConnected then builds the players, leaderboards and
 * cloud-saver objects and may start syncWithCloud. onLoadFromCloud settles a cloud read by
 * uploading, handing the choice to storage, or clearing the cloud; uploads run on a worker thread
 * that blocks until onSaveCloudComplete counts down a latch. Two ProcessLatch busy flags keep a
 * download and an upload from overlapping, and the activity must forward onResume, onPause and
 * onActivityResult.
 */
package app.gameservices

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import app.util.AppUtils
import app.util.DeviceInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesClientStatusCodes
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.Player
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.talderix.firebase.CrashlyticsLogger
import logging.LogLevel
import org.json.JSONObject

/**
 * The primary constructor is private and accepts a nullable storage and file name. With a null
 * storage, the Drive scope, the cloud-saver and every cloud sync step are skipped.
 */
class GameServices private constructor(private val failureListener: ErrorListener,
                                       private val signIoListener: GameEventListener,
                                       snapshotFileName: String?,
                                       private val storage: CloudListenerBase?,
                                       private val activity: Activity) {

    /**
     * These are the outcomes onLoadFromCloud can pick: upload local data, hand the choice to
     * storage.syncCloudData, or clear the cloud because a record from a newer version was found.
     */
    private enum class SyncAction {
        LOCAL_TO_CLOUD, USER_SELECT, REQUEST_UPDATE
    }

    /**
     * This fallback applies only when the private constructor receives null. The resulting name is
     * what saveToCloud and syncWithCloud pass to the cloud-saver.
     */
    private val snapshotFileName = snapshotFileName ?: "snapshotTemp"

    /**
     * Keys are string resource IDs, which showLeaderboards turns into leaderboard IDs with
     * activity.getString. Each Callable is called at submit time, so the score sent is the value
     * current at that moment. An empty array lets isReady pass without a leaderboards client and
     * makes onConnected skip creating one.
     */
    private val leaderboardIds = SparseArray<Callable<Int>>()

    private val signInClient: GoogleSignInClient

    /**
     * These three objects are assigned in onConnected and nulled together in onDisconnected.
     * isReady reads all of them to decide whether sign-in must run first.
     */
    private var playersClient: PlayersClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var cloudSaver: GameServicesBase? = null

    /**
     * downloadingLatch is set by syncWithCloud and cleared by onLoadFromCloud's upload branch.
     * uploadingLatch is set by saveToCloud and cleared in doLocalToCloud's finally block. Each one
     * also clears itself 180 seconds after being set.
     */
    private val downloadingLatch = ProcessLatch("_downloadingLatch")
    private val uploadingLatch = ProcessLatch("_uploadingLatch")

    private var autoSignIn = false
    private var autoSync = false
    /**
     * Holds the ACTION_ flags to run once sign-in completes. signIn and signInSilently overwrite
     * it on every call, then add 1 (ACTION_SYNC_CLOUD) when autoSync is on.
     */
    private val actions = BitFlags()
    /**
     * Becomes true once onLoadFromCloud has settled a sync. It is false again after REQUEST_UPDATE
     * or a failed cloudToLocal, and onPause uploads only while it is true.
     */
    private var cloudSynced = false
    /**
     * Counts interactive sign-ins started after a failed silent sign-in. It is reset by
     * onConnected and whenever auto sign-in is switched on.
     */
    private var signInAttempts = 0
    /**
     * This device UUID from the prefs is passed to storage.createCloudData for both the upload and
     * the comparison copy.
     */
    private val localSaveKey: String

    /**
     * Handshake between uploadCloudData, which installs the latch and waits, and
     * onSaveCloudComplete, which stores the outcome and counts the latch down.
     */
    private var saveCloudLatch: CountDownLatch? = null
    private var saveCloudSuccess = false
    /**
     * Wall-clock milliseconds of the last successful upload, persisted under SYNC_TIME_KEY.
     * onConnected adds SYNC_INTERVAL_MS to it to decide whether a silent sign-in should sync.
     */
    private var lastSyncTime = 0L

    val isAutoSignIn: Boolean
        get() = autoSignIn

    val isAutoSync: Boolean
        get() = autoSync

    /**
     * Reorders the arguments for the private constructor and requires a non-null file name and
     * storage.
     */
    constructor(activity: Activity, gameServicesFailureListener: ErrorListener,
                gameServicesSignIoListener: GameEventListener,
                snapshotFileName: String,
                storage: CloudListenerBase) : this(gameServicesFailureListener, gameServicesSignIoListener, snapshotFileName, storage, activity)

    init {
        val signInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).apply {
                    // The Drive app-folder scope is requested only when there is cloud storage to
                    // sync.
                    if (storage != null) {
                        this.requestScopes(Drive.SCOPE_APPFOLDER)
                    }
                }.build()

        signInClient = GoogleSignIn.getClient(activity, signInOptions)

        localSaveKey = prefsHolder.getOrCreate(activity).deviceUuid

        // Order matters here: autoSignIn is loaded first, so a stored autoSync of true then forces
        // autoSignIn back on through isAutoSync. Both setters also write their values back to the
        // prefs.
        isAutoSignIn(prefsHolder.getOrCreate(activity).loadBoolean(SIGN_IN_AUTOMATICALLY_KEY, false))
        isAutoSync(prefsHolder.getOrCreate(activity).loadBoolean(SYNC_AUTOMATICALLY_KEY, false))
        lastSyncTime = prefsHolder.getOrCreate(activity).loadLong(SYNC_TIME_KEY, 0L)
    }

    /**
     * Synchronized on the same monitor as syncWithCloud, so the busy-flag check and the
     * setProcessing(true) below cannot interleave with a sync that is starting.
     */
    @Synchronized
    private fun saveToCloud(fileContent: String): Boolean {
        val callback = this.cloudSaver
        if (callback == null) {
            logWarn("Was saveToCloud() invoked after onDisconnected ?")
            // Reports failure through onSaveCloudComplete, which clears saveCloudSuccess and
            // counts down any installed latch.
            this.onSaveCloudComplete(false)
            return false
        }

        // Returns false without touching the latch; uploadCloudData then drops saveCloudLatch
        // itself.
        if (this.downloadingLatch.isProcessing || this.uploadingLatch.isProcessing) {
            logWarn("saveToCloud() another task is processing.")
            return false
        }

        logInfo("saveToCloud() _uploadingLatch.setProcessing true")
        this.uploadingLatch.setProcessing(true)

        // onStatus runs on its own thread, so this method returns at once. uploadCloudData then
        // waits for onSaveCloudComplete to report the outcome.
        Thread { callback.onStatus(this@GameServices.snapshotFileName, fileContent) }.start()

        return true
    }

    //-------------
    // sign-in
    //-------------
    private fun signInSilently(onSignedInAction: Int) {
        // After SILENT_SIGN_IN_MAX_ATTEMPT (2) prompts without a connect, auto sign-in and sync
        // are turned off. The fields are assigned directly, so the stored preferences keep their
        // values and nothing resets signInAttempts here.
        if (this.signInAttempts >= SILENT_SIGN_IN_MAX_ATTEMPT) {
            this.autoSignIn = false
            this.autoSync = false
        }

        // 1 equals ACTION_SYNC_CLOUD, so with autoSync on, onConnected is allowed to start a cloud
        // sync.
        val addFlag = if (this.autoSync) 1 else 0

        this.actions.setFlags(onSignedInAction)
        this.actions.addFlags(addFlag)

        logInfo("signInSilently() OnSignedInAction: $onSignedInAction addAction: $addFlag")

        // The listener is scoped to the activity, so the Tasks API drops it if the activity stops
        // before the silent sign-in completes.
        this.signInClient.silentSignIn().addOnCompleteListener(this.activity, this::handleSilentSignIn)

    }

    private fun handleSilentSignIn(task: Task<GoogleSignInAccount>) {
        // getResult throws ApiException on failure. The catch logs without a callback and yields
        // null, and the failure branch below logs task.exception again.
        val account: GoogleSignInAccount? = try {
            task.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            this.handleException(e, "signInSilently()", false)
            null
        }

        if (account != null && task.isSuccessful) {
            logInfo("signInSilently(): success")
            this.onConnected(account, false)
        } else {
            this.handleException(task.exception, "signInSilently(): failure", false)
            // Example: with autoSignIn true and signInAttempts 0, a failed silent sign-in raises
            // the count to 1 and opens the interactive sign-in screen, whose answer reaches
            // onActivityResult under RC_SIGN_IN. When this condition fails, the clients are
            // cleared and the listener is told onDisconnected.
            if (!this.actions.hasFlags(ACTION_NONE) || this.autoSignIn) {
                this.signInAttempts++
                this.activity.startActivityForResult(this.signInClient.signInIntent, RC_SIGN_IN)
            } else
                onDisconnected()
        }
    }

    /**
     * Always goes straight to the interactive screen; it neither checks nor changes
     * signInAttempts.
     */
    fun signIn(onSignedInAction: Int) {

        val addFlag = if (this.autoSync) 1 else 0

        this.actions.setFlags(onSignedInAction)
        this.actions.addFlags(addFlag)

        logInfo("signIn() OnSignedInAction: $onSignedInAction addAction: $addFlag")

        this.activity.startActivityForResult(this.signInClient.signInIntent, RC_SIGN_IN)
    }

    fun signOut() {
        logInfo("signOut()")

        // Sign in silently first, then sign out.
        this.signInClient.silentSignIn().addOnCompleteListener(this.activity) { silentSignInTask ->
            if (silentSignInTask.isSuccessful) {
                // If sign-out fails, nothing else happens: the clients stay set and the listener
                // is not told.
                this.signInClient.signOut().addOnCompleteListener(this.activity) { signOutTask ->
                    if (signOutTask.isSuccessful) {
                        logInfo("signOut() silentSignIn -> signOut: success")
                        this.onDisconnected()
                    }
                }
            } else {
                this.handleException(silentSignInTask.exception, "signOut() silentSignIn: failure", false)
                this.onDisconnected()
            }
        }
    }

    /**
     * Switching sync on forces auto sign-in on. isAutoSignIn(true) does not call back into this
     * method, so the recursion ends after one step.
     */
    fun isAutoSync(l_autoSync: Boolean) {
        this.autoSync = l_autoSync
        prefsHolder.getOrCreate(activity).saveBoolean(SYNC_AUTOMATICALLY_KEY, this.autoSync)

        if (this.autoSync)
            this.isAutoSignIn(true)
    }

    /**
     * Switching auto sign-in off forces sync off. Together with isAutoSync, this keeps the rule
     * that autoSync true implies autoSignIn true.
     */
    fun isAutoSignIn(l_autoSignIn: Boolean) {
        this.autoSignIn = l_autoSignIn
        prefsHolder.getOrCreate(activity).saveBoolean(SIGN_IN_AUTOMATICALLY_KEY, this.autoSignIn)

        if (!this.autoSignIn)
            this.isAutoSync(false)

        // Allows reset silent sign in limit
        if (this.autoSignIn)
            this.signInAttempts = 0
    }

    /**
     * Checks run in this order: no registered leaderboard IDs is reported to the failure listener,
     * a missing sign-in starts one, and a missing client is reported.
     */
    fun showLeaderboards() {

        logInfo("showLeaderboards()")

        val ids = this.leaderboardIds
        val client = this.leaderboardsClient

        if (ids.size() == 0) {
            this.handleException(null, "There was an issue with leaderboards. The leaderboards is NOT set.", true)
            return
        }

        // onConnected sees ACTION_SHOW_LEADERBOARDS and calls this method again once the clients
        // exist.
        if (!this.isReady) {
            this.signInSilently(ACTION_SHOW_LEADERBOARDS)
            return
        }

        if (client == null) {
            this.handleException(null, "There was an issue with leaderboards. leaderboards client is null.", true)
            return
        }

        // Submit the scores off the main thread.
        CoroutineScope(Dispatchers.IO).launch {

            val before = System.nanoTime()

            try {
                for (i in 0 until ids.size()) {
                    val key = ids.keyAt(i)
                    val value = ids.valueAt(i).call()

                    client.submitScore(activity.getString(key), value.toLong())
                }

            } catch (e: Exception) {
                CrashlyticsLogger.instance.error(e)
            }

            // Nanoseconds divided by 1,000,000 give whole milliseconds; for example, 2,500,000 ns
            // logs as 2ms.
            val time = (System.nanoTime() - before) / 1000000
            logInfo("update Leaderboards takes ${time}ms ${DeviceInfo.helper.describe()}")
        }

        fun startLeaderboardActivity(intent: Intent?) {
            try {
                logInfo("startActivity for leaderboard ${DeviceInfo.helper.describe()}")
                activity.startActivityForResult(intent, RC_LEADERBOARD_UI)
            } catch (e: Exception) {
                handleException(e, "There was an issue with leaderboards.", true)
            }
        }

        fun onLeaderboardFailure(exception: Exception) {
            handleException(exception, "There was an issue communicating with leaderboards.", true)
        }

        // Fetching the intent runs alongside the score submission. On success, the screen starts
        // under RC_LEADERBOARD_UI, which onActivityResult does not act on.
        client.allLeaderboardsIntent
                .addOnSuccessListener { intent -> startLeaderboardActivity(intent) }
                .addOnFailureListener { exception -> onLeaderboardFailure(exception) }
    }

    /**
     * A leaderboards client is needed only when IDs are registered, and a cloud-saver only when
     * storage exists. Example: with no IDs and no storage, a players client and a last signed-in
     * account are enough.
     */
    val isReady: Boolean
        get() = (this.playersClient != null) && (this.leaderboardIds.size() == 0 || this.leaderboardsClient != null) && (this.storage == null || this.cloudSaver != null) && (GoogleSignIn.getLastSignedInAccount(this.activity) != null)

    //-------------
    // cloud save
    //-------------
    @Synchronized
    fun syncWithCloud(invokeCallback: Boolean) {
        // cloudSynced is cleared first, so onPause will not upload while this sync is pending or
        // after it stops early.
        logInfo("syncWithCloud() START invokeCallback: $invokeCallback")
        this.cloudSynced = false

        val cloudSaver = this.cloudSaver
        if (cloudSaver == null) {
            handleException(null, "Was syncWithCloud() invoked After onDisconnected ?", invokeCallback); return
        }

        if (this.downloadingLatch.isProcessing || this.uploadingLatch.isProcessing) {
            handleException(null, "syncWithCloud() another task is processing.", invokeCallback); return
        }

        // The argument is true here regardless of invokeCallback. When checkCloudEnabled returns
        // false, the latch stays clear and the sync stops.
        val lock = this.acquireDownloadLock(true)
        if (!lock) {
            handleException(null, "syncWithCloud() Failed to acquire lock.", invokeCallback); return
        }

        logInfo("syncWithCloud() process continues. invoke AbstractGPGSAdapter.syncWithCloud()")

        // downloadingLatch stays set after this returns. onLoadFromCloud clears it only on its
        // upload branch; otherwise the 180-second ProcessLatch timeout does.
        cloudSaver.onStatusFlag(this.snapshotFileName, invokeCallback)
    }

    @Synchronized
    fun acquireDownloadLock(invokeCallback: Boolean): Boolean {
        // A null storage counts as a failed lock.
        val result: Boolean = this.storage?.checkCloudEnabled(invokeCallback) ?: false
        logInfo("cloudLoadScreenLock() _downloadingLatch.setProcessing $result")
        this.downloadingLatch.setProcessing(result)

        return result
    }

    /**
     * Carries out the direction the caller picked and tells the listener through a different
     * callback for each of the three handled directions.
     */
    fun syncCloudUserSelect(syncCloudMethod: SyncDirection, cloudDataContainer: CloudData, onSyncCloudSelectedCompleteListener: LifecycleListener) {
        logInfo("syncCloudUserSelect(): $syncCloudMethod")

        when (syncCloudMethod) {
            SyncDirection.CLOUD_TO_LOCAL -> {
                val result = this.cloudToLocal(cloudDataContainer)
                if (!result) {
                    logWarn("syncCloudUserSelect() failed to CLOUD_TO_LOCAL: $cloudDataContainer")
                }

                // The listener receives whether cloudToLocal found the cloud record equal to local
                // data.
                onSyncCloudSelectedCompleteListener.onVisibilityChanged(result)

            }
            SyncDirection.LOCAL_TO_CLOUD -> {
                this.syncLocalToCloud()
                // onStart fires as soon as the upload thread is started, before the upload
                // finishes.
                onSyncCloudSelectedCompleteListener.onStart()
            }
            SyncDirection.NOT_NOW -> {
                // Signing out ends in onDisconnected, which clears every client, so the next cloud
                // or leaderboard call must sign in again.
                this.signOut()
                onSyncCloudSelectedCompleteListener.onStop()
            }
            else -> {
            }
        }
    }

    //-------------
    // activity callbacks
    //-------------
    fun onPause() {
        logInfo("onPause()")
        // Example: right after syncWithCloud starts, cloudSynced is false, so pausing then skips
        // the upload. Once onLoadFromCloud has set it true, a pause pushes local data to the
        // cloud.
        if (this.storage != null && this.autoSync && this.isReady && this.cloudSynced)
            syncLocalToCloud()
    }

    fun onResume() {
        if (this.autoSignIn) {
            logInfo("onResume() autoSignIn: true -> call signInSilently.")
            // ACTION_NONE means no leaderboard display after connecting; the sync flag is still
            // added when autoSync is on.
            this.signInSilently(ACTION_NONE)
        } else {
            logInfo("onResume() autoSignIn: false")
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        if (requestCode == RC_SIGN_IN) {

            val resultName = when (resultCode) {
                Activity.RESULT_OK -> "RESULT_OK"
                Activity.RESULT_CANCELED -> "RESULT_CANCELED"
                Activity.RESULT_FIRST_USER -> "RESULT_FIRST_USER"
                else -> null
            }
            logInfo("onActivityResult() resultCode: $resultCode($resultName) intent: $intent")

            try {

                // Both a failed task (ApiException) and a null account (turned into
                // NullPointerException) take the same path: clear the clients, then report to the
                // failure listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(intent)

                val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                if (account == null) {
                    throw NullPointerException("GoogleSignInAccount is null.")
                }

                // true here means onConnected syncs without checking SYNC_INTERVAL_MS.
                this.onConnected(account, true)

            } catch (e: NullPointerException) {
                this.onDisconnected()
                this.handleException(e, e.message, true)
            } catch (apiException: ApiException) {
                this.onDisconnected()
                this.handleException(apiException, apiException.message, true)
            }
        }
    }

    private fun onConnected(account: GoogleSignInAccount, fromAutoSignIn: Boolean) {
        logInfo("onConnected() connected to Google APIs")

        // Allows silent signIn again from scratch.
        this.signInAttempts = 0

        // The listener hears onSignedIn before any client exists, so it cannot rely on isReady
        // yet.
        this.signIoListener.onSignedIn()

        val storage = this.storage
        if (storage != null) {
            this.cloudSaver = SnapshotAdapter(this.activity, this, account)

            // Example: after a silent sign-in with lastSyncTime 100 hours ago, 100 hours is below
            // SYNC_INTERVAL_MS (720,000,000 ms, which is 200 hours), so no sync runs; an
            // interactive sign-in syncs regardless. autoSync and the ACTION_SYNC_CLOUD flag are
            // required in both cases.
            if (this.autoSync && this.actions.hasFlags(ACTION_SYNC_CLOUD) && (fromAutoSignIn || System.currentTimeMillis() > this.lastSyncTime + SYNC_INTERVAL_MS)) {
                logInfo("onConnected() -> syncWithCloud. ${DeviceInfo.helper.describe()}")
                this.syncWithCloud(false)
            }
        }

        this.playersClient = Games.getPlayersClient(activity, account)
        // The player loads asynchronously, and its display name is delivered later through
        // onCurrentPlayerLoaded.
        this.playersClient!!.currentPlayer.addOnCompleteListener { task -> onCurrentPlayerLoaded(task) }

        if (this.leaderboardIds.size() != 0) {
            this.leaderboardsClient = Games.getLeaderboardsClient(activity, account)
        }

        // All clients are assigned before this point, so the re-entered showLeaderboards passes
        // isReady.
        if (this.actions.hasFlags(ACTION_SHOW_LEADERBOARDS)) {
            this.showLeaderboards()
        }
    }

    private fun onCurrentPlayerLoaded(task: Task<Player>) {

        // Each path calls signIoListener.onMessage exactly once, with the name or with null.
        val displayName: String? = if (task.isSuccessful) {
            try {
                task.result?.displayName
            } catch (e: RuntimeExecutionException) {
                this.handleException(e, "onConnected() getCurrentPlayer", false)
                this.signIoListener.onMessage(null)
                return
            }
        } else {
            this.handleException(task.exception, "onConnected() getCurrentPlayer task is NOT successful", false)
            null
        }

        this.signIoListener.onMessage(displayName)
    }

    private fun onDisconnected() {
        logInfo("onDisconnected()")
        // Reset any global variables

        this.cloudSaver = null
        this.leaderboardsClient = null
        this.playersClient = null
        this.signIoListener.onDisconnected()
    }

    //-------------
    // sync cloud
    //-------------
    fun onLoadFromCloud(cloudJsonString: String?, invokeCallback: Boolean) {
        // Picks what to do with a cloud record by comparing its time and UUID with the last sync
        // this device recorded in the prefs, then uploads, hands the choice to storage, or clears
        // the cloud.
        logInfo("onLoadFromCloud() [syncWithCloud] ${DeviceInfo.helper.describe()} cloudJsonString: {$cloudJsonString}")

        val cloudLoadStartedTime = System.nanoTime()

        val storage = this.storage
        if (storage == null) {
            val exception = IllegalStateException("Storage is null at onLoadFromCloud()")
            CrashlyticsLogger.instance.error(exception)
            this.handleException(exception, "Illegal State", invokeCallback)
            return
        }

        val prefs = prefsHolder.getOrCreate(this.activity)

        // These are written by uploadCloudData after an upload and by cloudToLocal after a match.
        // A value of 0 or null means this device has no recorded sync.
        val prefUpdateTime = prefs.loadLong(KEY_SAVE_TIME, 0)
        val prefUpdateUUID = prefs.loadString(KEY_SAVE_DEVICE, null)

        var cloudData: CloudData? = null
        try {
            // A null string, an empty object or a parse exception all leave cloudData null, and a
            // null cloudData always leads to an upload.
            if (cloudJsonString != null) {
                val jsonObject = JSONObject(cloudJsonString)

                if (jsonObject.length() == 0) {
                    logInfo("onLoadFromCloud() JSONObject size is 0")
                } else {
                    cloudData = storage.parseCloudData(jsonObject)
                }
            }
        } catch (e: Exception) {
            logWarn(AppUtils.helper.stackTraceToString(e))
            CrashlyticsLogger.instance.error(e)
        }

        val action: SyncAction
        // Example: if the prefs hold time 500 and this device's UUID and the record carries the
        // same pair, the result is an upload. If the record carries another device's UUID, the
        // user chooses.
        if (cloudData == null) {
            logInfo("Cloud data has NOT been saved. - > upload")
            action = SyncAction.LOCAL_TO_CLOUD
        } else if (prefUpdateTime != 0L && prefUpdateUUID != null) {
            when {
                cloudData.matchesTimeAndUUID(prefUpdateTime, prefUpdateUUID) -> {
                    logInfo("Already synchronized (prefUpdateTime is NOT local data update time) -> upload.")
                    action = SyncAction.LOCAL_TO_CLOUD
                }

                // The same device wrote the cloud record but at a different time. This compares
                // the record with the current local data and asks the user only when hasSameData
                // returns false.
                cloudData.matchesUUID(prefUpdateUUID) -> {
                    // false here, unlike the true passed in uploadCloudData, builds the local copy
                    // used only for the hasSameData comparison.
                    val localCloudData: CloudData? = storage.createCloudData(this.activity, false, this.localSaveKey)
                    val isSameData = cloudData.hasSameData(localCloudData)

                    action = if (isSameData) {
                        SyncAction.LOCAL_TO_CLOUD
                    } else {
                        SyncAction.USER_SELECT
                    }
                    logWarn("onLoadFromCloud() out of sync! prefTime: $prefUpdateTime cloudTime: ${cloudData.updateTime} data equal: $isSameData")
                }

                else -> {
                    logInfo("Prior data was saved by other device.")
                    action = SyncAction.USER_SELECT
                }
            }
        } else {
            logInfo("Already cloud saved. but, this device did not sync yet. -> user select")
            action = SyncAction.USER_SELECT
        }

        var afterAction = action

        // Example: the pair matched, so the action was LOCAL_TO_CLOUD, but storage.isCloudEnabled
        // returns true, so the choice is handed to storage instead of overwriting the cloud.
        if (afterAction == SyncAction.LOCAL_TO_CLOUD && cloudData != null && storage.isCloudEnabled(this.activity)) {
            logInfo("Unfortunately local data was broken.")
            afterAction = SyncAction.USER_SELECT
        }

        // A record from a newer version overrides every choice made above and ends in
        // REQUEST_UPDATE, which clears the cloud and leaves cloudSynced false.
        if (cloudData != null && cloudData.isFromNewerVersion) {
            afterAction = SyncAction.REQUEST_UPDATE
        }

        logInfo("onLoadFromCloud() After method: $afterAction")

        // Set before the branches, so onPause may upload once any of them has run; REQUEST_UPDATE
        // turns it back off.
        this.cloudSynced = true
        if (afterAction == SyncAction.LOCAL_TO_CLOUD || cloudData == null) {
            logInfo("onLoadFromCloud() LOCAL_TO_CLOUD _downloadingLatch.setProcessing false")
            this.downloadingLatch.setProcessing(false)
            this.syncLocalToCloud()
        } else {
            if (afterAction == SyncAction.USER_SELECT) {
                // downloadingLatch is left set on this path; storage receives both times as
                // display strings together with the record.
                val cloudTimeString = storage.getCloudString(this.activity, cloudData) // cloud to local
                val localTimeString = storage.formatCloudTime(this.activity, prefUpdateTime) // local to cloud
                storage.syncCloudData(cloudTimeString, localTimeString, cloudData)

                logInfo("onLoadFromCloud() USER_SELECT cl-lo: \n$cloudTimeString / lo-cl: \n$localTimeString")
            } else if (afterAction == SyncAction.REQUEST_UPDATE) {
                this.cloudSynced = false
                storage.clearCloud()
            }
        }

        val cloudLoadComplete = System.nanoTime()
        val time = (cloudLoadComplete - cloudLoadStartedTime) / 1000000
        logInfo("onLoadFromCloud() [syncWithCloud] END synchronizing: $cloudSynced ${time}ms")

    }

    @Synchronized
    fun onSaveCloudComplete(success: Boolean) {
        // The outcome is stored before countDown, so the waiting uploadCloudData thread reads this
        // value after await returns.
        this.saveCloudSuccess = success
        val saveCloudLatch = this.saveCloudLatch
        if(saveCloudLatch != null)
            saveCloudLatch.countDown()
        else {
            logWarn("_saveCloudCDL is null. Did saveToCloud() was NOT proceeded?")
        }
    }


    private fun syncLocalToCloud() {
        // A separate thread is used because the upload can block for up to 180 seconds on
        // saveCloudLatch.
        Thread { this.doLocalToCloud() }.start()
    }

    private fun doLocalToCloud() {

        logInfo("localToCloud() START [local-cloud] ${DeviceInfo.helper.describe()}")
        val saveStartedTime = System.nanoTime()
        var saved = false

        val storage = this.storage
        if (storage == null) {
            CrashlyticsLogger.instance.error(IllegalStateException("Storage is null at localToCloud()"))
            return
        }

        // The finally block releases uploadingLatch whatever uploadCloudData returned or threw. It
        // records the sync time only on success and passes the result to setCloudEnabled, so a
        // failed upload sets it false.
        try {
            saved = uploadCloudData(storage)

        } finally {
            logInfo("localToCloud() finally _uploadingLatch.setProcessing false")
            this.uploadingLatch.setProcessing(false)

            if (saved) {
                lastSyncTime = System.currentTimeMillis()
                prefsHolder.getOrCreate(activity).saveLong(SYNC_TIME_KEY, lastSyncTime)
            }

            storage.setCloudEnabled(saved)

            val saveCompleteTime = System.nanoTime()
            val time = (saveCompleteTime - saveStartedTime) / 1000000
            logInfo("localToCloud() END [local-cloud] Saved: $saved ${time}ms")
        }
    }

    private fun uploadCloudData(storage: CloudListenerBase): Boolean {
        try {
            // With a null container the upload stops with false, and saveToCloud is never called.
            val cloudDataContainer = storage.createCloudData(this.activity, true, this.localSaveKey)
                ?: return false

            val cloudString: String = cloudDataContainer.toJsonString()
            // The latch is installed and the flag reset before saveToCloud starts the onStatus
            // thread, so an early onSaveCloudComplete is not lost and a stale true is not read.
            val saveCloudLatch = CountDownLatch(1)
            this.saveCloudLatch = saveCloudLatch
            this.saveCloudSuccess = false

            // uploadingLatch.setProcessing(true) is already called in saveToCloud()
            if (!this.saveToCloud(cloudString)) {
                logWarn("localToCloud() saveToCloud was not proceeded.")
                this.saveCloudLatch = null
                return false
            }

            // 180 seconds matches the ProcessLatch timeout, so the waiting thread and
            // uploadingLatch's self-release give up at roughly the same time.
            val result = saveCloudLatch.await(180L, TimeUnit.SECONDS)

            if (!result) {
                logWarn("localToCloud() AWAIT 180sec time out.")
                return false
            }

            if (!saveCloudSuccess) return false
            val prefs = prefsHolder.getOrCreate(this.activity)

            // Success requires both commits. The time and UUID stored here are what
            // onLoadFromCloud compares with the next cloud record.
            val result2 = prefs.commitLong(KEY_SAVE_TIME, cloudDataContainer.updateTime)
            val result3 = prefs.commitString(KEY_SAVE_DEVICE, cloudDataContainer.updateUUID)

            return result2 && result3
        } catch (e: Exception) {
            logWarn("localToCloud() ${AppUtils.helper.stackTraceToString(e)}")
        }
        return false
    }

    /**
     * Treats the cloud record as applied only when storage.isCloudDataEqual reports that it
     * matches the local data, and marks the sync settled only then.
     */
    private fun cloudToLocal(cloudData: CloudData): Boolean {
        logInfo("cloudToLocal() START [cloud-local] ${DeviceInfo.helper.describe()}")
        val syncToLocalStartedTime = System.nanoTime()

        this.cloudSynced = false

        var local_cloud = false

        val storage = this.storage
        if (storage != null) {
            local_cloud = storage.isCloudDataEqual(this.activity, cloudData)
            if (local_cloud) {
                // Recording the cloud pair lets the next onLoadFromCloud find it matching and
                // upload instead of asking again.
                prefsHolder.getOrCreate(this.activity).saveLong(KEY_SAVE_TIME, cloudData.updateTime)
                prefsHolder.getOrCreate(this.activity).saveString(KEY_SAVE_DEVICE, cloudData.updateUUID)
            }
            this.cloudSynced = local_cloud
        }

        val syncToLocalCompleteTime = System.nanoTime()
        val time = (syncToLocalCompleteTime - syncToLocalStartedTime) / 1000000
        logInfo("cloudToLocal() END [cloud-local] Saved: $local_cloud ${time}ms")

        return local_cloud
    }

    //-------------
    // util
    //-------------

    private fun logInfo(msg: String) {
        CrashlyticsLogger.instance.log(LogLevel.INFO, "GameServices", msg)
    }

    private fun logWarn(msg: String) {
        CrashlyticsLogger.instance.log(LogLevel.WARN, "GameServices", msg)
    }

    /**
     * An ApiException contributes its status code and the Games status text; any other exception,
     * or null, gives status 0. Only when invokeCallback is true are the failure listener and
     * Crashlytics told, and a null exception is replaced with one built from the message.
     */
    fun handleException(exception: Exception?, details: String?, invokeCallback: Boolean) {
        var _details = details ?: ""
        val status: Int

        if (exception is ApiException) {
            status = exception.statusCode
            _details += " " + GamesClientStatusCodes.getStatusCodeString(status)
        } else {
            status = 0
        }

        val message = "handleException() invokeCallback: $invokeCallback \nstatus: $status \ndetails: $_details \nstackTrace: ${AppUtils.helper.stackTraceToString(exception)}"
        logWarn(message)

        if (invokeCallback) {
            this.failureListener.onError(_details, status, exception)
            CrashlyticsLogger.instance.error(exception ?: Exception(message))
        }
    }

    /**
     * A busy flag that clears itself 180 seconds after being set, using a sleeping thread that is
     * interrupted when the flag is cleared earlier.
     */
    private class ProcessLatch(private val name: String) {

        private var processing = false
        private var releaseThread: Thread? = null

        private fun logProcess(msg: String) {
            CrashlyticsLogger.instance.log(LogLevel.INFO, "GameServices<ProcessLatch>", msg)
        }

        val isProcessing : Boolean
            @Synchronized get() {
                logProcess("isProcessing() $name processing: $processing")
                return processing
            }

        @Synchronized
        fun setProcessing(processing: Boolean) {
            logProcess("setProcessing() $name processing: ${this.processing} -> $processing")

            // A repeated true keeps the first timer, so the timeout counts from the first set.
            if (this.processing && processing) return

            if (processing) {
                this.releaseThread = Thread{ timeoutRelease(this) }
                this.releaseThread!!.start()
            }
            else {
                // The interrupt makes the timer log a safe release instead of clearing a later
                // busy period.
                this.releaseThread?.interrupt()
            }

            this.processing = processing
        }

        /**
         * Sleeps 180000 ms (180 s) and then clears the flag through setProcessing, which takes the
         * latch's monitor like any other caller.
         */
        private fun timeoutRelease(latch: ProcessLatch) {
            try {
                Thread.sleep(180000L)
                latch.setProcessing(false)
                latch.logProcess("${latch.name} release with time out !!!!")
            } catch (e: InterruptedException) {
                latch.logProcess("${latch.name} release safely")
            }
        }
    }

    companion object {
        /**
         * onActivityResult matches RC_SIGN_IN only.
         */
        private const val RC_SIGN_IN = 9001
        private const val RC_LEADERBOARD_UI = 5001

        // Actions to run once sign-in completes.
        private const val ACTION_NONE = 0
        private const val ACTION_SHOW_LEADERBOARDS = 2

        // preference keys
        private const val SIGN_IN_AUTOMATICALLY_KEY = "AutoSignIn"
        private const val SYNC_AUTOMATICALLY_KEY = "AutoSync"
        private const val SYNC_TIME_KEY = "SyncedTimeStamp"
        private const val KEY_SAVE_TIME = "updateTime"
        private const val KEY_SAVE_DEVICE = "updateUUID"

        /**
         * signInSilently compares signInAttempts against this value.
         */
        private const val SILENT_SIGN_IN_MAX_ATTEMPT = 2

        /**
         * Same value as the addFlag used in signIn and signInSilently when autoSync is on.
         */
        private const val ACTION_SYNC_CLOUD = 1

        // Minimum time since the last sync before syncing again after a silent sign-in.
        private const val SYNC_INTERVAL_MS = 720000000L

        // GameServicesPrefs is Java with a hand-made Companion field, which Kotlin reaches through a typed value.
        private val prefsHolder: GameServicesPrefs.Companion = GameServicesPrefs.Companion

    }
}
