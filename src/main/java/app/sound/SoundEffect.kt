/*
 * Links each sound effect to a raw audio resource and to the id SoundEngine returns when loading
 * it. preload must run first, because until then every streamId stays 0 and play() passes 0 to the
 * engine. Loading and releasing go through one single-thread executor, so they run in the order
 * submitted and off the caller's thread. The volume is stored in preferences, and setting it also
 * applies it to the engine.
 */
package app.sound

import android.content.Context
import audio.SoundEngine
import audio.Volume
import com.talderix.nyanberplace.R
import com.talderix.nyanberplace.core.App
import com.talderix.nyanberplace.core.Pref
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

enum class SoundEffect(private val soundResId: Int) {
    BUTTON_PUSH01(R.raw.button_push01),
    BUTTON_PUSH02(R.raw.button_push02),
    BUTTON_RELEASE01(R.raw.button_release01),
    BUTTON_RELEASE02(R.raw.button_release02),
    DIALOG_SLIDE01(R.raw.dialog_slide01),
    DIALOG_SLIDE02(R.raw.dialog_slide02),
    PI01(R.raw.pi01),
    PICO01(R.raw.pico01),
    RUN01(R.raw.run01),
    CHIME_A01(R.raw.chime_a01),
    CHIME_A05(R.raw.chime_a05),
    FLASHING03(R.raw.flashing03),
    KIRA_FLASH01(R.raw.kira_flash01),
    KIRA_FLASH02(R.raw.kira_flash02),
    FLASHING_FADEIN01(R.raw.flashing_fadein01),
    SYARA01(R.raw.syara01),
    SYARA02(R.raw.syara02),
    SYARA03(R.raw.syara03),
    SYARA04(R.raw.syara04),
    SYARA05(R.raw.syara05),
    SYARA06(R.raw.syara06),
    SYARA07(R.raw.syara07),
    SYARA08(R.raw.syara08),
    SYARA09(R.raw.syara09),
    STAR01(R.raw.star01),
    STAR_THREE(R.raw.star_three);

    /**
     * ID of the loaded sound.
     */
    var streamId: Int = 0
        /**
         * Written only by loadInto on the executor thread and read by play on the caller's thread.
         */
        private set

    /**
     * Loads this sound into the sound pool.
     *
     * @param context Context.
     */
    private fun loadInto(context: Context) {
        streamId = SoundEngine.load(context, soundResId)
    }

    /**
     * Plays this sound.
     */
    fun play() {
        SoundEngine.play(streamId)
    }

    companion object {
        /**
         * Executor for loading and releasing sounds.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * Current volume level, stored in the preferences.
         */
        @JvmStatic
        var volume: Volume
            get() {
                val pref = Pref.get(App.getInstanceOrThrow())
                // Falls back to LOW when no value is stored under this preference key.
                return Volume.fromValue(pref.loadInt("PrCS", Volume.LOW.value))
            }
            set(volume) {
                // The engine takes the new level before it is saved.
                SoundEngine.setVolume(volume)
                val pref = Pref.get(App.getInstanceOrThrow())
                pref.saveInt("PrCS", volume.value)
            }

        /**
         * Plays the star sound effect after a short delay.
         */
        @JvmStatic
        fun playStar() {
            // Each call starts its own coroutine on the Default dispatcher, so the caller doesn't
            // wait the 200 ms before STAR01 plays.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    delay(200)
                } catch (ignored: InterruptedException) {
                    return@launch
                }

                try {
                    SoundEngine.play(STAR01.streamId)
                } catch (ignored: InterruptedException) {
                }
            }
        }

        /**
         * Preload sounds to memory.
         *
         * @param context Context.
         */
        fun preload(context: Context) {
            executor.execute {
                // The engine is set up and given the stored volume before any sound loads, and the
                // loads then run in declaration order.
                SoundEngine.setup(8)
                SoundEngine.setVolume(volume)
                for (soundEffect in SoundEffect.values()) {
                    soundEffect.loadInto(context)
                }
            }
        }

        /**
         * Releases all sound resources.
         */
        fun releaseAll() {
            executor.execute { SoundEngine.releaseAll() }
        }
    }
}
