package app.sound

import android.content.Context
import audio.SoundEngine
import audio.Volume
import com.talderix.nyanberplace.core.App
import com.talderix.nyanberplace.core.Pref
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

enum class SoundEffect(private val soundResId: Int) {
    BUTTON_PUSH01(2131558411),
    BUTTON_PUSH02(2131558402),
    BUTTON_RELEASE01(2131558414),
    BUTTON_RELEASE02(2131558415),
    DIALOG_SLIDE01(2131558417),
    DIALOG_SLIDE02(2131558420),
    PI01(2131558412),
    PICO01(2131558413),
    RUN01(2131558416),
    CHIME_A01(2131558400),
    CHIME_A05(2131558401),
    FLASHING03(2131558407),
    KIRA_FLASH01(2131558409),
    KIRA_FLASH02(2131558410),
    FLASHING_FADEIN01(2131558408),
    SYARA01(2131558421),
    SYARA02(2131558422),
    SYARA03(2131558423),
    SYARA04(2131558424),
    SYARA05(2131558425),
    SYARA06(2131558426),
    SYARA07(2131558427),
    SYARA08(2131558428),
    SYARA09(2131558429),
    STAR01(2131558418),
    STAR_THREE(2131558419);

    /**
     * ID of the loaded sound.
     */
    var streamId: Int = 0
        private set

    /**
     * Loads this sound into the sound pool.
     *
     * @param context Context.
     */
    private fun loadInto(context: Context) {
        // The handle returned by SoundEngine.load is kept here; it stays 0 until preload has run
        // on the executor, so play() before then passes 0.
        streamId = SoundEngine.load(context, soundResId)
    }

    /**
     * Plays this sound.
     */
    fun play() {
        SoundEngine.play(streamId)
    }

    /**
     * All loading and releasing goes through one single-thread executor, so a releaseAll queued
     * after preload always runs after loading finishes.
     */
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
                // Falls back to Volume.LOW when no value has been saved under "PrCS".
                return Volume.fromValue(pref.loadInt("PrCS", Volume.LOW.value))
            }
            set(volume) {
                // The engine is updated before the preference is saved, so the new level applies
                // to sounds already loaded.
                SoundEngine.setVolume(volume)
                val pref = Pref.get(App.getInstanceOrThrow())
                pref.saveInt("PrCS", volume.value)
            }

        /**
         * Plays the star sound effect after a short delay.
         */
        @JvmStatic
        fun playStar() {
            // Each call starts a new coroutine on a fresh scope that nothing cancels; the 200 ms
            // delay is not tied to any lifecycle.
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
                // Setup and loading run on the same executor thread, so every effect is loaded
                // only after the engine has been set up with 8.
                SoundEngine.setup(8)
                // Reads the saved level at load time, so sounds start at the stored volume rather
                // than the engine default.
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
            // Queued behind any pending preload, so release never overlaps an unfinished load.
            executor.execute { SoundEngine.releaseAll() }
        }
    }
}
