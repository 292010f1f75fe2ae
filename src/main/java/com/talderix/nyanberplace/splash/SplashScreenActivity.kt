/*
 * Shows a full-screen logo while the app finishes starting, then hands over to MainActivity.
 * onCreate installs a CiLogoView, fixes the orientation from the phone-layout check and logs how
 * long each setup step took. The view's first onDraw crops the logo to the screen's aspect ratio
 * and launches a main-thread coroutine. If App is not ready, that coroutine relaunches this
 * activity; otherwise it starts services, preloads data on the IO dispatcher, stores the screen
 * size on App and opens MainActivity. Back and key presses are consumed meanwhile.
 */
package com.talderix.nyanberplace.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.talderix.firebase.AnrWatchdog
import com.talderix.firebase.CrashlyticsLogger
import logging.LogLevel
import com.talderix.nyanberplace.core.App
import com.talderix.nyanberplace.core.MainActivity
import com.talderix.nyanberplace.core.Pref
import app.util.AppUtils
import app.util.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : Activity() {
    companion object {
        /**
         * Read once when the class is first initialized, so the "from SplashScreenActivity init"
         * times in onDraw count from then and are not reset by a relaunched instance in the same
         * process.
         */
        private val startNanos: Long = System.nanoTime()

        /**
         * Both helpers send to CrashlyticsLogger under one fixed tag and differ only in priority.
         */
        private fun debug(message: String) {
            CrashlyticsLogger.logWithPriority(LogLevel.DEBUG, "SplashScreenActivity", message)
        }

        private fun info(message: String) {
            CrashlyticsLogger.logWithPriority(LogLevel.INFO, "SplashScreenActivity", message)
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(nyanInstanceState: Bundle?) {
        // Despite the name, this is a System.nanoTime reading; every interval below subtracts two
        // such readings.
        val startMili = System.nanoTime()
        super.onCreate(nyanInstanceState)
        info("onCreate START")

        val pref = Pref.get(applicationContext)
        // The device's phone layout decides portrait. PrCL is the settings' privacy flag, which
        // must not turn the game.
        val prCL = DeviceInfo.isPhoneLayout(applicationContext)
        val ciLogoView = CiLogoView(this, prCL)
        val endNewPla = System.nanoTime()

        setContentView(ciLogoView)
        val endSetContentView = System.nanoTime()

        AppUtils.hideSystemUi(this)

        // 엔트리 액티비티 진입/퇴장 애니메이션 없애기.
        overridePendingTransition(0, 0)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 화면 켜 둠
        requestedOrientation = if (prCL) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val endSetWindowFlag = System.nanoTime()
        // Dividing by 1_000_000 truncates to whole milliseconds, for example 2_700_000 ns becomes
        // 2ms.
        val timeReport = " newCiLogoView:" + (endNewPla - startMili) / 1_000_000.toLong() + "ms" +
                " setContentView:" + (endSetContentView - endNewPla) / 1_000_000.toLong() + "ms" +
                " setWindowFlag:" + (endSetWindowFlag - endSetContentView) / 1_000_000.toLong() + "ms"
        val takenMilli = (endSetWindowFlag - startMili) / 1_000_000.toLong()
        val message = "onCreate END:" + takenMilli + "ms" + timeReport
        info(message)

        // The slowness check itself lives in AnrWatchdog; it receives the total onCreate time and
        // the full step breakdown.
        AnrWatchdog.instance.reportIfSlow(SplashScreenActivity::class.java, takenMilli, message)
    }

    override fun onDestroy() {
        super.onDestroy()
        info("onDestroy")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        info("onKeyDown pressed keyCode:${keyCode} event:${event}")
        // Returning true marks every key event as handled, so Activity's default key handling
        // never runs here.
        return true
    }

    override fun onPause() {
        super.onPause()
        info("onPause")
    }

    override fun onResume() {
        super.onResume()
        info("onResume")
    }

    override fun onStop() {
        super.onStop()
        info("onStop")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Hiding is applied again on each focus gain, not only once in onCreate.
        if (hasFocus) {
            info("hide system ui onWindowFocusChanged")
            AppUtils.hideSystemUi(this)
        }
    }

    override fun onBackPressed() {
        // 뒤로 가기 무시
    }

    /**
     * Draws the cropped logo and uses its first draw as the trigger for the rest of startup. The
     * portrait flag decides which screen side counts as width.
     */
    private class CiLogoView(
        private val activity: Activity,
        private val portrait: Boolean
    ) : View(activity.applicationContext) {
        /**
         * Used only on the restart path, when App is not yet initialized.
         */
        private val launchIntent by lazy { Intent(activity, SplashScreenActivity::class.java) }

        private val paint by lazy { Paint() }
        private val logoBitmap by lazy {
            @Suppress("DEPRECATION")
            BitmapFactory.decodeResource(resources, com.talderix.nyanberplace.R.drawable.ciloading_wide)
        }
        private val srcRect by lazy { Rect() }
        private val dstRect by lazy { Rect() }
        private var drawn = false

        /**
         * Touching paint here creates it during construction. setWillNotDraw(false) makes sure
         * onDraw is called for this plain View.
         */
        init {
            paint.isFilterBitmap = true
            setWillNotDraw(false)
        }

        override fun onDraw(nyanCanvas: Canvas) {
            super.onDraw(nyanCanvas)

            // The longer and shorter sides are reordered to match the requested orientation. For
            // example, a 2400x1080 view with portrait true gives screenWidth 1080 and screenHeight
            // 2400, since the size may arrive before the rotation takes effect.
            val screenA = if (width > height) width else height
            val screenB = if (width > height) height else width

            val screenWidth = if (portrait) screenB else screenA
            val screenHeight = if (portrait) screenA else screenB

            info("CiLogoView.onDraw start (screen:${screenWidth}/${screenHeight})")

            val screenRatio = screenWidth.toFloat() / screenHeight

            val bWidth = logoBitmap.width
            val bHeight = logoBitmap.height
            var cropWidthFrom = 0
            var cropWidthTo = bWidth
            var cropHeightFrom = 0
            var cropHeightTo = bHeight
            if(portrait) {
                // Full bitmap height is kept and a centered column is taken. For example, a
                // 1920x1080 bitmap on a 1080x2400 screen has a ratio of 0.45, giving newWidth 486,
                // so columns 717 to 1203 are used.
                val newWidth = bHeight * screenRatio // fit via shrink height
                cropWidthFrom = ((bWidth - newWidth) / 2f).toInt()
                cropWidthTo = cropWidthFrom + newWidth.toInt()
            } else {
                // The full bitmap width is kept and a centered band is cut out at the screen's
                // aspect ratio. For example, a 1920x1080 bitmap on a 2400x1080 screen gives a
                // height of 1920/2.22 = 864, so rows 108 to 972 are used. When the band would be
                // taller than the bitmap, the full height is kept and a centered column is used.
                val newHeight = bWidth / screenRatio // fit via shrink width
                if (newHeight <= bHeight) {
                    cropHeightFrom = ((bHeight - newHeight) / 2f).toInt()
                    cropHeightTo = cropHeightFrom + newHeight.toInt()
                } else {
                    // For example, a 1920x1080 bitmap on a 1600x1200 screen gives newHeight 1440,
                    // which exceeds 1080, so newWidth 1440 is used and columns 240 to 1680 are
                    // kept.
                    val newWidth = bHeight * screenRatio // fit via shrink height
                    cropWidthFrom = ((bWidth - newWidth) / 2f).toInt()
                    cropWidthTo = cropWidthFrom + newWidth.toInt()
                }
            }
            srcRect.set(cropWidthFrom, cropHeightFrom, cropWidthTo, cropHeightTo)
            // The cropped region is stretched over the whole view, and filtering smooths the
            // scaling.
            dstRect.set(0, 0, screenWidth, screenHeight)

            nyanCanvas.drawBitmap(
                logoBitmap,
                srcRect,
                dstRect,
                paint
            )

            // onDraw can run many times, so drawn makes sure only the first call starts the
            // coroutine.
            val alreadyDrawn = drawn

            if(!alreadyDrawn) {
                drawn = true
                CoroutineScope(Dispatchers.Main).launch {
                    // A null result means App is not ready yet.
                    val appSplash = App.getInstanceIfInitialized("Splash")

                    if (appSplash == null) {
                        debug("CiLogoView.onDraw App is not initialized. -> restart")
                        // Posted to the handler so the relaunch happens after the current draw
                        // pass finishes.
                        AppUtils.getHandler().post {
                            activity.startActivity(launchIntent)
                            activity.finish()
                        }
                    } else {
                        val startAwaitMili = System.currentTimeMillis()
                        // Services start and the three data properties are read before
                        // MainActivity opens, off the UI thread, so their loading cost falls
                        // inside the measured await time.
                        withContext(Dispatchers.IO) {
                            appSplash.initServices()
                            // 값은 쓰지 않고 미리 읽어 둠
                            appSplash.getPlayData()
                            appSplash.getMapData()
                            appSplash.getPropertyData()
                        }
                        val endAwaitMili = System.currentTimeMillis()
                        // Suspends the main-thread coroutine for 80 ms without blocking drawing.
                        delay(80)
                        AppUtils.getHandler().post {
                            // The size stored on App is read back only to confirm it in the log.
                            appSplash.setCallbacks(Pair(screenWidth, screenHeight))
                            val now = System.nanoTime()
                            val msFromScreenOn = (now - startNanos) / 1_000_000L
                            val postWidth = appSplash.getCallbacks()?.first
                            val postHeight = appSplash.getCallbacks()?.second
                            debug("CiLogoView.onDraw call MainActivity. [${msFromScreenOn}ms from SplashScreenActivity init] (screen:${postWidth}/${postHeight})")
                            val intent = Intent(activity, MainActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                        // This log runs before the posted block, so it appears ahead of
                        // MainActivity's start.
                        debug("CiLogoView.onDraw post startMainActivity [Await:${endAwaitMili - startAwaitMili}ms] ${DeviceInfo.getThreadName()}")
                    }
                }
            }

            val now = System.nanoTime()
            val msFromScreenOn = (now - startNanos) / 1_000_000L
            // The flag in the log is true only on the draw that started the coroutine.
            info("CiLogoView.onDraw end    launch MainActivity:${!alreadyDrawn} [${msFromScreenOn}ms from SplashScreenActivity init]")
        }

        /**
         * Only logs the sizes offered by the parent; the measurement itself is the default one
         * from super.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val inflatedW = MeasureSpec.getSize(widthMeasureSpec)
            val inflatedH = MeasureSpec.getSize(heightMeasureSpec)

            info("CiLogoView.onMeasure() (screen:${inflatedW}/${inflatedH})")

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
