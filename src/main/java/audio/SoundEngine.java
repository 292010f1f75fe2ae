package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the game's short sounds through one SoundPool at the chosen volume.
 */
public final class SoundEngine {
    static SoundPool pool;
    private static float gain = volumeGain(Volume.LOW);

    private SoundEngine() {
    }

    /** Makes a fresh pool that can play {@code maxStreams} sounds at once. */
    public static synchronized void setup(int maxStreams) {
        // Release the old pool before replacing it so its streams are freed; sound ids from it do
        // not carry over, so sounds must be loaded again.
        if (pool != null) {
            pool.release();
        }
        pool = new SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /** Loads a raw sound; returns its sound id, or 0 when there is no pool. */
    public static synchronized int load(Context context, int resId) {
        return pool == null ? 0 : pool.load(context, resId, 1);
    }

    /** Plays a loaded sound once; nothing at volume ZERO, before loading (id 0) or after release. */
    public static synchronized void play(int soundId) {
        if (pool != null && soundId != 0 && gain > 0f) {
            pool.play(soundId, gain, gain, 1, 0, 1f);
        }
    }

    public static synchronized void setVolume(Volume volume) {
        gain = volumeGain(volume);
    }

    public static synchronized void releaseAll() {
        if (pool != null) {
            pool.release();
            // Nulling makes later load and play calls no-ops and a repeated release harmless.
            pool = null;
        }
    }

    private static float volumeGain(Volume volume) {
        // Scales by HIGH, so HIGH gives full gain 1f.
        return volume.value / (float) Volume.HIGH.value;
    }
}
