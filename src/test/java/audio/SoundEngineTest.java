package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import app.sound.SoundEffect;

/**
 * Robolectric tests of SoundEffect and SoundEngine against a shadowed SoundPool.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {

    /** A sound played after preload reaches the SoundPool at the chosen volume. */
    @Test
    public void playedSoundReachesThePoolAtTheSetVolume() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        SoundEffect.setVolume(Volume.MID);
        SoundEffect.Companion.preload(app);
        // Preload runs on SoundEffect's single loader thread: wait for it to get past it.
        Field loader = SoundEffect.class.getDeclaredField("executor");
        loader.setAccessible(true);
        ((ExecutorService) loader.get(null)).submit(() -> { }).get();
        // A non-zero stream id means the sounds have loaded.
        assertTrue("sounds not loaded", SoundEffect.STAR_THREE.getStreamId() != 0);

        SoundEffect.PICO01.play();

        List<ShadowSoundPool.Playback> played = shadowOf(SoundEngine.pool).getResourcePlaybacks(R.raw.pico01);
        assertEquals(1, played.size());
        // At MID, both channels play at 2/3.
        assertEquals(2f / 3f, played.get(0).leftVolume, 1e-6f);
        assertEquals(2f / 3f, played.get(0).rightVolume, 1e-6f);
    }

    /** The volume steps ZERO, LOW, MID, HIGH and round again, and the choice is kept. */
    @Test
    public void volumeCyclesAndIsKept() {
        App app = (App) RuntimeEnvironment.getApplication();
        // LOW is the volume before any choice is made.
        assertEquals(Volume.LOW, SoundEffect.getVolume());

        Volume v = SoundEffect.getVolume();
        // The steps expected from LOW, wrapping past HIGH to ZERO.
        for (Volume expected : new Volume[] {Volume.MID, Volume.HIGH, Volume.ZERO, Volume.LOW, Volume.MID}) {
            v = v.next();
            SoundEffect.setVolume(v);
            assertEquals(expected, SoundEffect.getVolume());
        }
        // The last choice, MID, is the value stored.
        assertEquals(Volume.MID.value, Pref.get(app).loadInt("PrCS", -1));
    }

    /** At volume ZERO nothing is played at all. */
    @Test
    public void nothingPlaysAtZero() {
        SoundEngine.setup(2);
        int id = SoundEngine.load(RuntimeEnvironment.getApplication(), R.raw.pi01);
        SoundEngine.setVolume(Volume.ZERO);
        SoundEngine.play(id);
        // At ZERO no playback reaches the pool.
        assertTrue(shadowOf(SoundEngine.pool).getResourcePlaybacks(R.raw.pi01).isEmpty());
    }
}
