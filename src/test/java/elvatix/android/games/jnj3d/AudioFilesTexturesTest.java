/*
 * Drives AudioHelper, DataHelper and GraphicsHelper against a launched GameActivity and checks
 * what reaches Robolectric's shadows. Sound effects are checked through the SoundPool that
 * AudioHelper holds, music through its play state and current name, files and flags by round
 * trips, and textures through the bundled assets. Pause and resume go through the activity
 * controller, so the audio follows the real lifecycle calls.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

public class AudioFilesTexturesTest extends GameTestBase {

    @Before
    public void registerTheTestsMedia() {
        // Robolectric's MediaPlayer needs media info for each data source; this gives every source
        // a 60 s length and no preparation delay, so background music can load.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * The private static SoundPool is read by reflection so that the playbacks it recorded can be
     * inspected.
     */
    private ShadowSoundPool soundPool() {
        return shadowOf((SoundPool) ReflectionHelpers.getStaticField(AudioHelper.class, "soundPool"));
    }

    private void playTheme() {
        AudioHelper.loadBGM("theme");
        AudioHelper.playBGM("theme", 1f, true);
    }

    @Test
    public void soundEffectsPlayAtTheMusicVolume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setStreamMaxVolume(15);
        // A stream volume of 6 out of 15 with a volume argument of 1 gives a playback volume of 6
        // / 15 = 0.4. The 1.5 argument arrives as the rate and 2 as the loop count.
        shadowOf(audioManager).setStreamVolume(6);
        AudioHelper.loadSFX("beep");
        int stream = AudioHelper.playSFX("beep", 1.5f, 1f, 2);
        assertTrue(stream > 0);
        AudioHelper.pauseSFX(stream);
        AudioHelper.resumeSFX(stream);
        AudioHelper.stopSFX(stream);
        // The effect named beep is found as the raw resource ogg_beep, so the playback can be
        // looked up by that resource id.
        int beep = activity.getResources().getIdentifier("ogg_beep", "raw", activity.getPackageName());
        ShadowSoundPool.Playback playback = soundPool().getResourcePlaybacks(beep).get(0);
        assertEquals(0.4f, playback.leftVolume, 0.0001f);
        assertEquals(2, playback.loop);
        assertEquals(1.5f, playback.rate, 0f);

        AudioHelper.unloadSFX("beep");
        assertEquals(-1, AudioHelper.playSFX("beep", 1f, 1f, 0));
        assertEquals(-1, AudioHelper.playSFX("never_loaded", 1f, 1f, 0));
    }

    @Test
    public void fullSoundEffectTableDropsLoadsUntilASlotIsFreed() {
        for (int i = 0; i < AudioHelper.MAX_SFXS; ++i) {
            AudioHelper.loadSFX("effect" + i);
        }
        AudioHelper.loadSFX("beep");
        assertEquals(-1, AudioHelper.playSFX("beep", 1f, 1f, 0));
        AudioHelper.unloadSFX("effect7");
        AudioHelper.loadSFX("beep");
        assertTrue(AudioHelper.playSFX("beep", 1f, 1f, 0) > 0);
    }

    @Test
    public void musicPlaysPausesResumesAndStops() {
        // Playing music that was never loaded starts nothing, and the current name stays empty.
        AudioHelper.playBGM("theme", 1f, true);
        assertFalse(AudioHelper.isPlayingBGM());
        assertEquals("", AudioHelper.getCurrentBGMName());

        playTheme();
        assertTrue(AudioHelper.isPlayingBGM());
        assertEquals("theme", AudioHelper.getCurrentBGMName());
        AudioHelper.pauseBGM();
        assertFalse(AudioHelper.isPlayingBGM());
        AudioHelper.resumeBGM();
        assertTrue(AudioHelper.isPlayingBGM());
        AudioHelper.stopBGM();
        assertFalse(AudioHelper.isPlayingBGM());
        assertEquals("", AudioHelper.getCurrentBGMName());
    }

    @Test
    public void audioOffIsSavedAndRemembersTheMusic() {
        playTheme();
        Object player = ReflectionHelpers.getStaticField(AudioHelper.class, "currentBGM");
        AudioHelper.enableAudio();
        // Enabling audio while it is already on keeps the same player object instead of starting
        // the music again.
        assertSame(player, ReflectionHelpers.getStaticField(AudioHelper.class, "currentBGM"));
        AudioHelper.loadSFX("beep");
        AudioHelper.disableAudio();
        assertFalse(AudioHelper.isPlayingBGM());
        assertEquals(-1, AudioHelper.playSFX("beep", 1f, 1f, 0));
        // Each preference read passes the opposite of the expected value as its default, so it
        // passes only if the flag was actually written.
        assertFalse(DataHelper.getPreferenceFlag(AudioHelper.AUDIO_ENABLED_PREFERENCE_KEY, true));

        AudioHelper.enableAudio();
        assertTrue(AudioHelper.isPlayingBGM());
        assertEquals("theme", AudioHelper.getCurrentBGMName());
        assertTrue(DataHelper.getPreferenceFlag(AudioHelper.AUDIO_ENABLED_PREFERENCE_KEY, false));
    }

    @Test
    public void pauseAndResumeKeepThePlayersChoice() {
        playTheme();
        controller.pause();
        assertFalse(AudioHelper.isPlayingBGM());
        controller.resume();
        assertTrue(AudioHelper.isPlayingBGM());

        // After audio is turned off, a pause and resume cycle must not turn it back on or restart
        // the music.
        AudioHelper.disableAudio();
        controller.pause().resume();
        assertFalse(AudioHelper.isAudioEnabled());
        assertFalse(AudioHelper.isPlayingBGM());
    }

    @Test
    public void filesFlagsAndBundledFiles() {
        // The zero byte in the middle checks that the file round trip keeps every byte.
        byte[] save = {1, 2, 3, 0, 42};
        assertNull(DataHelper.readFromFile("save.dat"));
        assertTrue(DataHelper.writeToFile("save.dat", save));
        assertTrue(DataHelper.fileExists("save.dat"));
        assertArrayEquals(save, DataHelper.readFromFile("save.dat"));
        assertTrue(DataHelper.deleteFile("save.dat"));
        assertFalse(DataHelper.fileExists("save.dat"));

        assertTrue(DataHelper.getPreferenceFlag("tutorial_done", true));
        DataHelper.setPreferenceFlag("tutorial_done", false);
        assertFalse(DataHelper.getPreferenceFlag("tutorial_done", true));

        assertEquals("level 1\nwalls 12\n", new String(DataHelper.readFromBundledFile("level_data"), StandardCharsets.UTF_8));
        assertNull(DataHelper.readFromBundledFile("no_such_file"));
    }

    @Test
    public void texturesLoadFromAssetsAndGles2IsAskedOfTheDevice() {
        // The texture array holds a positive texture name first, then 4 and 2 for tile.png; an
        // image missing from the assets gives null.
        int[] texture = GraphicsHelper.loadTexture("tile.png", 0x2601, 0x2601, 0x812F, 0x812F);
        assertTrue(texture[0] > 0);
        assertEquals(4, texture[1]);
        assertEquals(2, texture[2]);
        assertNull(GraphicsHelper.loadTexture("no_such_image.png", 0x2601, 0x2601, 0x812F, 0x812F));

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configuration = new ConfigurationInfo();
        configuration.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(configuration);
        assertTrue(GraphicsHelper.isGLES2Available());
        // The second check passes after only the version field of the registered configuration is
        // lowered.
        configuration.reqGlEsVersion = 0x10001;
        assertFalse(GraphicsHelper.isGLES2Available());
    }
}
