/*
 * Keeps the player's coins, stars, lives and four item counts in one row of an SQLCipher table,
 * loads them into fields when constructed and writes the whole row back after each change. Every
 * synchronized mutator changes the fields under the object's lock and then calls saveToDb, which
 * copies the fields and queues the update on a single-thread dispatcher, so writes leave the
 * caller's thread but keep their order. Item counts live on the ItemKind entries rather than in
 * this object. Lives regain one per hour up to three, worked out only when staminaInfo is read. A
 * one-time compensation is chosen at startup from which password opened the database and a flag
 * column.
 */
package com.talderix.nyanberplace.property

import android.content.ContentValues
import android.content.Context
import android.util.Log
import com.talderix.FirebaseLog
import com.talderix.MyException
import com.talderix.firebase.CrashlyticsLogger
import com.talderix.firebase.FirebaseIdService
import com.talderix.nyanberplace.core.AnalyticsEvent
import com.talderix.nyanberplace.core.App
import com.talderix.nyanberplace.core.Native
import app.database.DbFlags
import app.database.SqlCipherDBUpgrader
import app.database.SqlCipherMigration
import app.database.SqlCipherOpenHelper
import app.game.DbSizeReporter
import app.game.GameConstants.StageType
import inquiry.InquiryTracker
import installreferrer.InstallReferrerStore
import item.ItemKind
import item.ItemKind.AUTO_PENCILMARK
import item.ItemKind.CHECK_MISTAKE
import item.ItemKind.MARKER
import item.ItemKind.TECHNIQUE_HINT
import item.PlayerStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logging.LogLevel
import app.game.menu.MapStage
import net.sqlcipher.database.SQLiteDatabase
import sharedpref.PrefStore
import app.ui.PrizeScene.PrizeType
import app.util.AppUtils
import app.util.DeviceInfo
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Construction opens the database and runs two queries on the calling thread. Every instance reads
 * and updates the same first row and shares the ItemKind counts, but keeps its own coin, star and
 * life fields.
 */
class PropertyData(context: Context) {
    private val database: SQLiteDatabase

    /**
     * Scratch buffer that saveToDb and applyCompensation2082 clear and refill; each queues a copy
     * of it so that a later clear cannot change a write still waiting to run.
     */
    private val values: ContentValues = ContentValues()
    /**
     * One object reused by staminaInfo, so callers who keep it will see its fields change on the
     * next read.
     */
    private val stamina: PlayerStats = PlayerStats()
    private var coin = 0
    private var star = 0
    private var savedTime: Long = 0
    var hasPlayedTutorial = false
        private set
    var bonusClaimed = false
        private set

    /**
     * Stored as text because it is only used as the selection argument of the update in updateRow.
     */
    private var rowId = ""
    private var lastLifeTime: Long = 0
    private var lifeCount: Int = 0
    /**
     * A single worker thread runs queued row updates one at a time in launch order, so an older
     * snapshot never overwrites a newer one.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val passwordIs2082: Boolean
    /**
     * Set once during construction and cleared only by the background job that
     * applyCompensation2082 launches.
     */
    var needCompensation: Boolean = false
        private set

    init {
        val startTime = System.nanoTime()
        // Version 2 of the schema adds the PrD2082fix column through Migration1To2.
        val migrations = SqlCipherDBUpgrader(Migration1To2())
        val password1 = Native.get(context).getB(context)
        val password2 = Native.get(context).getB2(context)
        // Both passwords go to the helper, and the lambda runs onSqlCipherLoadFailed with the name
        // the helper reports when the native library fails to load.
        val dbHelper = SqlCipherOpenHelper(
            context, DBNAME, 2, migrations,
            arrayOf(password1, password2), {
                onSqlCipherLoadFailed(context, it)
            }, TABLENAME, CREATE_TABLESQL
        )
        database = dbHelper.getWritableDatabase(dbHelper.password)
        // Compares the password the helper settled on with the second one, so this flag records
        // which of the two opened the file.
        passwordIs2082 = dbHelper.password == password2
        val sql = "SELECT COUNT(*) FROM %s".format(TABLENAME)
        val cursor1 = database.rawQuery(sql, null)
        val count: Int
        try {
            cursor1.moveToFirst()
            count = cursor1.getInt(0)
        } finally {
            cursor1.close()
        }
        // An empty table means first run: one row is inserted with 3 lives in PrDB and a random
        // UUID, because PrDL is declared not null and has no default.
        if (count < 1) {
            val values = ContentValues()
            values.put("PrDB", 3)
            values.put("PrDL", UUID.randomUUID().toString())
            database.insert(TABLENAME, null, values)
        }
        // Reads only the first row. The cursor indexes below follow the column order in COLUMNSQL,
        // from _id at 0 to PrD2082fix at 13, and index 12 (PrDL) is never read.
        val sql2 = "SELECT %s FROM %s ".format(COLUMNSQL, TABLENAME)
        val cursor2 = database.rawQuery(sql2, null)
        try {
            cursor2.moveToFirst()
            rowId = cursor2.getInt(0).toString()
            lastLifeTime = cursor2.getLong(1)
            lifeCount = cursor2.getInt(2)
            coin = cursor2.getInt(3)
            star = cursor2.getInt(4)
            AUTO_PENCILMARK.count = cursor2.getInt(5)
            CHECK_MISTAKE.count = cursor2.getInt(6)
            MARKER.count = cursor2.getInt(7)
            TECHNIQUE_HINT.count = cursor2.getInt(8)
            savedTime = cursor2.getLong(9)
            hasPlayedTutorial = cursor2.getInt(10) == 1
            bonusClaimed = cursor2.getInt(11) == 1
            // Column 13 is PrD2082fix, which applyCompensation2082 sets and which Migration1To2
            // adds with default 0 to rows that already existed.
            val compensated = DbFlags.isVersionOne(cursor2.getInt(13))
            var installVer: Int? = null
            val installVersion = InstallReferrerStore.getOrCreate(context).installVersion
            installVersion?.let {
                try {
                    // An installVersion of "3.1.0" gives installVer 3. If the first part is not a
                    // number, toInt throws, the catch logs it, and installVer stays null.
                    val splitIt = it.split(".")
                    installVer = splitIt.firstOrNull()?.toInt()
                } catch (e: Exception) {
                    infoLog("InstallReferrer installVersion($it) $e")
                }
            }
            // Compensation is needed only when the flag column is not yet marked and the second
            // password opened the database.
            needCompensation = compensated.not() && passwordIs2082
            if (needCompensation) {
                // 補正フラグがONのときだけログを取る
                val paramsPre = mutableMapOf<String, String>().apply {
                    put("NeedCompensation", "true")
                    put("InstallVersion", installVer.toString())
                    put("FirebaseId", FirebaseIdService.Companion.getOrFetchToken(context) ?: "null")
                }
                AnalyticsEvent.Companion.logEvent("Compensation2082_PRE", paramsPre)
                assertLog("Compensation2082_PRE $paramsPre")
            }
            infoLog(
                "NeedCompensation:$needCompensation <- (compensated:$compensated passwordIs2082:$passwordIs2082) installVer:$installVer")
            // Writes the same decision to logcat as well as to the Crashlytics log above.
            Log.wtf(
                "[PrLog]",
                "com:$needCompensation <-(ed:${compensated} is${passwordIs2082}) installVer:$installVer")
        } finally {
            cursor2.close()
        }

        DbSizeReporter.INSTANCE.report(context, DBNAME)
        infoLog(
            "constructor END:" + (System.nanoTime() - startTime) / 1000000 + "ms " + DeviceInfo.describe())
    }

    /**
     * Every caller holds the object's lock, so the values copied here form a consistent snapshot.
     * PrDL and PrD2082fix are never written here, so the compensation flag survives ordinary
     * saves.
     */
    private fun saveToDb() {
        values.clear()
        values.put("PrDA", lastLifeTime)
        values.put("PrDB", lifeCount)
        values.put("PrDC", coin)
        values.put("PrDD", star)
        values.put("PrDE", AUTO_PENCILMARK.count)
        values.put("PrDF", CHECK_MISTAKE.count)
        values.put("PrDG", MARKER.count)
        values.put("PrDH", TECHNIQUE_HINT.count)
        values.put("PrDI", savedTime)
        values.put("PrDJ", if (hasPlayedTutorial) 1 else 0)
        values.put("PrDK", if (bonusClaimed) 1 else 0)
        val r = ContentValues(values)
        val id = rowId
        // A fresh scope on the shared dispatcher. The row id and ContentValues are copied first so
        // the queued write does not depend on fields that change later.
        CoroutineScope(dispatcher).launch {
            updateRow(r, id)
        }
    }

    /**
     * Runs on the dispatcher thread and updates only the row whose _id matches the one read at
     * startup.
     */
    private fun updateRow(r: ContentValues, id: String) {
        database.update(TABLENAME, r, "_id = ?", arrayOf(id))
    }

    @Synchronized
    fun addCoin(someChange: Int) {
        coin += someChange
        saveToDb()
    }

    /**
     * One-time reward. The first call adds 20 coins and 10 of each item and returns true; later
     * calls change nothing and return false, including after a restart, because bonusClaimed is
     * loaded from PrDK.
     */
    @Synchronized
    fun claimBonus(): Boolean {
        if (!bonusClaimed) {
            bonusClaimed = true
            coin += 20
            AUTO_PENCILMARK.count += 10
            CHECK_MISTAKE.count += 10
            MARKER.count += 10
            TECHNIQUE_HINT.count += 10
            saveToDb()
            return true
        }
        return false
    }

    @Synchronized
    fun setTutorialDone() {
        hasPlayedTutorial = true
        saveToDb()
    }

    @Synchronized
    fun setSavedTime(time: Long) {
        savedTime = time
        saveToDb()
    }

    /**
     * Replaces coins, stars, item counts, savedTime and the bonus flag in one step. Lives, their
     * timer and the tutorial flag are left as they are.
     */
    @Synchronized
    fun restoreState(
        coinValue: Int,
        starValue: Int,
        auto: Int,
        check: Int,
        marker: Int,
        technique: Int,
        elapsed: Long,
        isClaimed: Boolean
    ) {
        coin = coinValue
        star = starValue
        AUTO_PENCILMARK.count = auto
        CHECK_MISTAKE.count = check
        MARKER.count = marker
        TECHNIQUE_HINT.count = technique
        savedTime = elapsed
        bonusClaimed = isClaimed
        saveToDb()
    }

    /**
     * The price comes from the stage's style. Having exactly the cost is enough, so 5 stars
     * against a cost of 5 succeeds and leaves 0.
     */
    @Synchronized
    fun spendStars(stage: MapStage): Boolean {
        val cost = stage.style.cost
        if (star >= cost) {
            star -= cost
            saveToDb()
            return true
        }
        return false
    }

    /**
     * On tutorial stages use is always allowed and spends nothing; only the stage's rank1 goes up,
     * and nothing is saved.
     */
    @Synchronized
    fun useAutoPencilmark(stage: MapStage): Boolean {
        if (stage.stageType == StageType.TUTORIAL) {
            stage.rank1++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "AutoPencilmark")
                put("Stage", "Tutorial_${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        val item = AUTO_PENCILMARK
        // The first use while used is false is free: it only flips the flag, spends no count,
        // does not raise rank1 and is not saved.
        if (!item.used) {
            item.used = true
            val params = mutableMapOf<String, String>().apply {
                put("Item", "FreeQuota_AutoPencilmark")
                put("Stage", "${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        // Paid path: spends one stored item, saves, and records the use in rank1. It returns false
        // only when the free use is gone and the count is 0.
        if (item.count > 0) {
            item.count--
            saveToDb()
            stage.rank1++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "AutoPencilmark")
                put("Stage", "${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        return false
    }

    /**
     * Same as useAutoPencilmark for rank2, except that there is no free use, so outside the
     * tutorial a count of 0 always fails.
     */
    @Synchronized
    fun useCheckMistake(stage: MapStage): Boolean {
        if (stage.stageType == StageType.TUTORIAL) {
            stage.rank2++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "CheckMistake")
                put("Stage", "Tutorial_${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        val item = CHECK_MISTAKE
        if (item.count > 0) {
            item.count--
            saveToDb()
            stage.rank2++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "CheckMistake")
                put("Stage", "${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        return false
    }

    /**
     * Same pattern for MARKER and rank3: free on tutorial stages, otherwise one item is spent.
     */
    @Synchronized
    fun useMarker(stage: MapStage): Boolean {
        if (stage.stageType == StageType.TUTORIAL) {
            stage.rank3++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "Marker")
                put("Stage", "Tutorial_${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        val item = MARKER
        if (item.count > 0) {
            item.count--
            saveToDb()
            stage.rank3++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "Marker")
                put("Stage", "${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        return false
    }

    /**
     * Same pattern for TECHNIQUE_HINT and rank4.
     */
    @Synchronized
    fun useTechniqueHint(stage: MapStage): Boolean {
        if (stage.stageType == StageType.TUTORIAL) {
            stage.rank4++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "TechniqueHint")
                put("Stage", "Tutorial_${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        val item = TECHNIQUE_HINT
        if (item.count > 0) {
            item.count--
            saveToDb()
            stage.rank4++
            val params = mutableMapOf<String, String>().apply {
                put("Item", "TechniqueHint")
                put("Stage", "${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return true
        }
        return false
    }

    /**
     * Acts only when no lives are left: it gives one life and starts the hourly regain timer at
     * the given time. Otherwise the call does nothing.
     */
    @Synchronized
    fun initLives(time: Long) {
        if (lifeCount == 0) {
            lastLifeTime = time
            lifeCount = 1
            saveToDb()
        }
    }

    /**
     * TREASURE_BOX adds count to stars and to all four items. Any other unlisted type changes
     * nothing and is reported to Crashlytics, but it is still saved and logged as a prize.
     */
    @Synchronized
    fun grantItem(context: Context, type: PrizeType, count: Int) {
        when (type) {
            PrizeType.STAR -> star += count
            PrizeType.AUTO_PENCILMARK -> AUTO_PENCILMARK.count += count
            PrizeType.CHECK_MISTAKE -> CHECK_MISTAKE.count += count
            PrizeType.MARKER -> MARKER.count += count
            PrizeType.TECHNIQUE_HINT -> TECHNIQUE_HINT.count += count
            PrizeType.TREASURE_BOX -> {
                star += count
                AUTO_PENCILMARK.count += count
                CHECK_MISTAKE.count += count
                MARKER.count += count
                TECHNIQUE_HINT.count += count
            }
            else -> {
                CrashlyticsLogger.logException(MyException("PresentPrize error:$type"))
            }
        }
        saveToDb()
        val params = mutableMapOf<String, String>().apply {
            put("Item", type.toString())
            put("amount", count.toString())
        }
        AnalyticsEvent.Companion.logEvent("PresentPrize", params)
        infoLog("PresentPrize$params")
        InquiryTracker.get(context).record("PresentPrize$params")
    }

    /**
     * Costs a flat 7 coins and changes only coins; this method gives no lives.
     */
    @Synchronized
    fun buyExtendLives(): Boolean {
        if (coin >= 7) {
            coin -= 7
            saveToDb()
            val params = mutableMapOf<String, String>().apply {
                put("Item", "Extend")
            }
            AnalyticsEvent.USE_CURRENCY_ForItem.track(params)
            infoLog("${AnalyticsEvent.USE_CURRENCY_ForItem}$params")
            return true
        }
        return false
    }

    /**
     * Costs 8 coins, sets lives to the maximum of 3 and restarts the regain timer from now.
     */
    @Synchronized
    fun refillLives(): Boolean {
        if (coin >= 8) {
            coin -= 8
            lifeCount = 3
            lastLifeTime = System.currentTimeMillis()
            saveToDb()
            val params = mutableMapOf<String, String>().apply {
                put("Item", "FullLives")
            }
            AnalyticsEvent.USE_CURRENCY_ForItem.track(params)
            infoLog("${AnalyticsEvent.USE_CURRENCY_ForItem}$params")
            return true
        }
        return false
    }

    /**
     * A cost of 0 succeeds with any balance, and the currency event is then skipped, so only paid
     * purchases are tracked.
     */
    @Synchronized
    fun buyItem(item: ItemKind, cost: Int, amount: Int): Boolean {
        if (coin >= cost) {
            coin -= cost
            item.count += amount
            saveToDb()
            if (cost > 0) {
                val params = mutableMapOf<String, String>().apply {
                    put("Item", "${item}_$amount")
                }
                AnalyticsEvent.USE_CURRENCY_ForItem.track(params)
                infoLog("${AnalyticsEvent.USE_CURRENCY_ForItem}$params")
            }
            return true
        }
        return false
    }

    /**
     * Same coin check as buyItem, but the currency event is tracked whatever the cost.
     */
    @Synchronized
    fun buyStars(cost: Int, amount: Int): Boolean {
        if (coin >= cost) {
            coin -= cost
            star += amount
            saveToDb()
            val params = mutableMapOf<String, String>().apply {
                put("Item", "Star_$amount")
            }
            AnalyticsEvent.USE_CURRENCY_ForItem.track(params)
            infoLog("${AnalyticsEvent.USE_CURRENCY_ForItem}$params")
            return true
        }
        return false
    }

    /**
     * Adds 500 coins, 500 stars and 3 of each item without taking the object's lock, then queues
     * its own write instead of calling saveToDb.
     */
    fun applyCompensation2082(context: Context) {
        coin += 500
        star += 500
        AUTO_PENCILMARK.count += 3
        CHECK_MISTAKE.count += 3
        MARKER.count += 3
        TECHNIQUE_HINT.count += 3
        // The row is built by hand so it can also set PrD2082fix; it writes 1 to PrDK but does not
        // change the bonusClaimed field.
        values.clear()
        values.put("PrD2082fix", true)
        values.put("PrDA", lastLifeTime)
        values.put("PrDB", lifeCount)
        values.put("PrDC", coin)
        values.put("PrDD", star)
        values.put("PrDE", AUTO_PENCILMARK.count)
        values.put("PrDF", CHECK_MISTAKE.count)
        values.put("PrDG", MARKER.count)
        values.put("PrDH", TECHNIQUE_HINT.count)
        values.put("PrDI", savedTime)
        values.put("PrDJ", if (hasPlayedTutorial) 1 else 0)
        values.put("PrDK", 1)
        val r = ContentValues(values)
        val id = rowId
        // The write, the prefs timestamp, clearing needCompensation and the logging all run later
        // on the dispatcher thread, after any saves already queued.
        CoroutineScope(dispatcher).launch {
            updateRow(r, id)
            // ローカルファイルにセーブ時刻を記録する
            val curTime = System.currentTimeMillis()
            PropertyPrefs.Companion.get(context).saveLong(
                PropertyPrefs.PrefKey.SavedTimeMillis.name, curTime)
            // チェック済み判定
            needCompensation = false
            // ログ
            val params = mutableMapOf<String, String>().apply {
                put("CoinCompensation", 500.toString())
                // getCoins and getStars take the lock, so these values include any changes made on
                // other threads since the launch.
                put("Coin_Post", getCoins().toString())
                put("Star_Post", getStars().toString())
                put("AutoPencilmark_Post", AUTO_PENCILMARK.count.toString())
                put("CheckMistake_Post", CHECK_MISTAKE.count.toString())
                put("Marker_Post", MARKER.count.toString())
                put("TechniqueHint_Post", TECHNIQUE_HINT.count.toString())
                put("FirebaseId", FirebaseIdService.Companion.getOrFetchToken(context) ?: "null")
            }
            AnalyticsEvent.Companion.logEvent("Compensation2082_POST", params)
            assertLog("Compensation2082_POST $params")
            CrashlyticsLogger
                .logException(Compensation2082Log("## Post Compensation2082:" + describeState()))
        }
    }

    @Synchronized
    fun getCoins(): Int = coin

    /** Writes the whole row now; the write is queued like every other save. */
    @Synchronized
    fun save(context: Context) {
        saveToDb()
    }

    /** Server time (unix seconds) of the last roulette spin, 0 before the first one. */
    fun getLastRouletteTime(): Long =
        PropertyPrefs.get(App.getInstanceOrThrow()).loadLong(PropertyPrefs.PrefKey.LastRouletteTime.name, 0L)

    /**
     * The roulette time is kept in the prefs file, not in the database row, so snapshot and
     * restoreState do not include it.
     */
    fun setLastRouletteTime(unixSeconds: Long) {
        PropertyPrefs.get(App.getInstanceOrThrow()).saveLong(PropertyPrefs.PrefKey.LastRouletteTime.name, unixSeconds)
    }

    /**
     * Read under the lock, so coins, stars, counts and flags all come from the same moment. The
     * field order matches the parameters of restoreState.
     */
    @Synchronized
    fun snapshot(): PropertySnapshot {
        return PropertySnapshot(
            coin,
            star,
            AUTO_PENCILMARK.count,
            CHECK_MISTAKE.count,
            MARKER.count,
            TECHNIQUE_HINT.count,
            savedTime,
            bonusClaimed
        )
    }

    /**
     * Regains lives on read. Example: 1 life and lastLifeTime 2.5 hours ago give 2 whole hours, so
     * lives become 3 and the timer moves forward 2 hours, leaving 1800000 ms until the next life.
     */
    @get:Synchronized
    val staminaInfo: PlayerStats
        get() {
            val currentTime = System.currentTimeMillis()
            val regenIntervals = ((currentTime - lastLifeTime) / 3600000).toInt()
            if (regenIntervals > 0) {
                // Lives are capped at 3, but lastLifeTime still moves forward by every whole hour
                // that passed, even when lives were already full.
                lifeCount = (lifeCount + regenIntervals).let { if (it > 3) 3 else it }
                lastLifeTime += (regenIntervals * 3600000L)
                saveToDb()
            }
            // The clamp to 0 covers a lastLifeTime in the future, such as after consumeLife is
            // given a later time or the clock moves back. For example, 1234 ms left is reported as
            // 2000.
            var remainingDuration = 3600000 - (currentTime - lastLifeTime)
            if (remainingDuration < 0) remainingDuration = 0
            stamina.lives = lifeCount
            // ミリ秒を整数秒にしてから1000を掛ける
            stamina.remainingMsec =
                AppUtils.ceilToLong(remainingDuration / 1000.0) * 1000L
            return stamina
        }

    @Synchronized
    fun getSavedTimeMillis(): Long = savedTime

    @Synchronized
    fun getStars(): Int = star

    /**
     * A plain value copy, so readers can keep it without holding the lock.
     */
    class PropertySnapshot(
        val coin: Int,
        val star: Int,
        val autoPencilmark: Int,
        val checkMistake: Int,
        val marker: Int,
        val techniqueHint: Int,
        val savedTime: Long,
        val bonusClaimed: Boolean
    )

    /**
     * The new column defaults to 0, so a row from version 1 reads as not yet compensated.
     */
    private class Migration1To2 : SqlCipherMigration(1, 2) {
        override fun migrate(db: SQLiteDatabase): Boolean {
            infoLog("DB upgrade 1 to 2 start")
            val sql = StringBuilder()
                .append("ALTER TABLE ").append(TABLENAME)
                .append(" ADD COLUMN ")
                .append("PrD2082fix integer default 0 ")
            // Returns true after the ALTER TABLE. If execSQL throws, the exception leaves this
            // method.
            db.execSQL(sql.toString())
            infoLog("DB upgrade 1 to 2 succeeded")
            return true
        }
    }

    class Compensation2082Log(message: String) : FirebaseLog(message)

    /**
     * A process-wide prefs store. The check, then lock, then check again in get builds it only
     * once, from the first context passed in.
     */
    class PropertyPrefs private constructor(context: Context) : PrefStore(context, NAME) {
        enum class PrefKey {
            SavedTimeMillis,
            LastRouletteTime
        }

        companion object {
            private const val NAME = "property2082"
            @Volatile
            private var instance: PropertyPrefs? = null

            fun get(context: Context): PropertyPrefs {
                return instance ?: synchronized(this) {
                    // The second null check stops a thread that was waiting for the lock from
                    // replacing an instance another thread has just made.
                    instance ?: PropertyPrefs(context).also { instance = it }
                }
            }
        }
    }

    fun noop() {}

    /**
     * Reads the fields without the lock. It is used in the background compensation log as a
     * summary of the current state.
     */
    fun describeState(): String {
        val s1 = "|coin=$coin|star=$star"
        val s2 =
            "|a=${AUTO_PENCILMARK.count}|c=${CHECK_MISTAKE.count}|m=${MARKER.count}|t=${TECHNIQUE_HINT.count}"
        // This reads the current stage from the global map data, so it needs that data to be set
        // up.
        val s3 = "|tryStageNo=${App.getInstanceOrThrow().getMapData().currentStage.iconIndex}"
        return s1 + s2 + s3
    }

    /**
     * When lives are full, the timer restarts at the given time, so the next life comes one hour
     * after this loss. With fewer lives, the timer already running is kept.
     */
    @Synchronized
    fun consumeLife(time: Long) {
        if (lifeCount >= 3 && lastLifeTime < time) {
            lastLifeTime = time
        }
        lifeCount--
        saveToDb()
    }

    @Synchronized
    fun addStars(amount: Int) {
        star += amount
        saveToDb()
    }

    /**
     * Reverses useCheckMistake: outside the tutorial the spent item is returned, and in both cases
     * rank2 is lowered and logged as not found.
     */
    @Synchronized
    fun undoCheckMistake(stage: MapStage) {
        if (stage.stageType == StageType.TUTORIAL) {
            stage.rank2--
            val params = mutableMapOf<String, String>().apply {
                put("Item", "CheckMistake_notFound")
                put("Stage", "Tutorial_${stage.iconIndex}")
            }
            AnalyticsEvent.GAME_UseItem.track(params)
            infoLog("${AnalyticsEvent.GAME_UseItem}$params")
            return
        }
        CHECK_MISTAKE.count++
        saveToDb()
        stage.rank2--
        val params = mutableMapOf<String, String>().apply {
            put("Item", "CheckMistake_notFound")
            put("Stage", "${stage.iconIndex}")
        }
        AnalyticsEvent.GAME_UseItem.track(params)
        infoLog("${AnalyticsEvent.GAME_UseItem}$params")
    }

    /**
     * Adds the same count to each of the four items and then the coins, all in one save.
     */
    @Synchronized
    fun addItemsAndCoins(count: Int, coins: Int) {
        AUTO_PENCILMARK.count += count
        CHECK_MISTAKE.count += count
        MARKER.count += count
        TECHNIQUE_HINT.count += count
        coin += coins
        saveToDb()
    }

    companion object {
        /**
         * Both log helpers tag messages with the class name; assertLog uses ASSERT priority for
         * the compensation events.
         */
        private fun assertLog(msg: String) {
            CrashlyticsLogger.logWithPriority(LogLevel.ASSERT, "PropertyData", msg)
        }

        private fun infoLog(msg: String) {
            CrashlyticsLogger.logWithPriority(LogLevel.INFO, "PropertyData", msg)
        }

        /**
         * Loads the named native library through Native and reports the event to Crashlytics.
         */
        private fun onSqlCipherLoadFailed(context: Context, name: String) {
            Native.loadLibrary(context, name)
            CrashlyticsLogger.logException(MyException("SQLCipher call Native.loadLibrary : $name"))
        }

        private const val DBNAME = "propertyData.db"
        private const val TABLENAME = "property_Tbl"
        /**
         * The defaults apply to the row inserted on first run; PrDB starts at 3, matching the
         * three-life maximum used elsewhere.
         */
        private const val CREATE_TABLESQL = "create table $TABLENAME (" +
                "_id integer primary key autoincrement not null, " +
                "PrDA integer default 0, " +
                "PrDB integer default 3, " +
                "PrDC integer default 0, " +
                "PrDD integer default 0, " +
                "PrDE integer default 0, " +
                "PrDF integer default 0, " +
                "PrDG integer default 0, " +
                "PrDH integer default 0, " +
                "PrDI integer default 0, " +
                "PrDJ integer default 0, " +
                "PrDK integer default 0, " +
                "PrDL text not null, " +
                "PrD2082fix integer default 0 " +
                ")"
        /**
         * The cursor indexes read in the constructor depend on this column order, so a change here
         * must be matched there.
         */
        private const val COLUMNSQL = "_id , PrDA , PrDB , PrDC , PrDD , PrDE , PrDF , PrDG , PrDH , " +
                "PrDI , PrDJ , PrDK , PrDL , PrD2082fix"
    }
}
