/*
 * Manages game audio through static state that every method shares: a SoundPool for short effects,
 * looked up by name in fixed slot tables, and at most one MediaPlayer for background music, built
 * on demand from raw resources named "mp3_" plus the track name (effects use "ogg_"). initialize
 * must run before any other call, because it sets the activity, the resources and the tables the
 * rest read; cleanup releases them. An enabled flag, persisted in shared preferences, gates
 * playback. Disabling pauses the pool and releases a playing music player but keeps its name and
 * looping, and enabling rebuilds the player from them. Lifecycle hooks toggle audio without saving
 * the flag.
 */
package elvatix.android.games.jnj3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class AudioHelper {
    /**
     * The maximum number of simultaneous streams given to the SoundPool in both construction
     * paths.
     */
    public static final int TOTAL_SOUND_SOURCES = 8;

    /**
     * These are the sizes of the name tables; loadSFX and loadBGM do nothing once every slot is
     * taken.
     */
    public static final int MAX_SFXS = 25;
    public static final int MAX_BGMS = 25;

    private static SoundPool soundPool;
    private static AudioManager audioManager;
    private static GameActivity gameActivity;
    /**
     * Loaded from preferences in initialize and onResume; playSFX, playBGM, pauseBGM, resumeBGM
     * and stopBGM check it before acting on players.
     */
    private static boolean audioEnabled;

    /**
     * Registered music names, with null marking a free slot. Registering only records the name;
     * the player is created when the track is played.
     */
    private static String[] bgmNames;
    private static MediaPlayer currentBGM;
    /**
     * Name of the wanted track. It can be set while currentBGM is null, either when audio was off
     * at play time or after disabling released the player, so that enabling can start it later.
     */
    private static String currentBGMName;
    /**
     * The looping choice that enableAudioWithoutSave reapplies when it recreates the player.
     */
    private static boolean bgmLoopOnEnable;

    /**
     * Parallel to sfxNames: slot i holds the SoundPool sample id for the name in slot i, or -1
     * when the slot is free.
     */
    private static int[] sfxIds;
    private static String[] sfxNames;

    private static Resources resources;

    public final static String AUDIO_ENABLED_PREFERENCE_KEY = "zaawa";
    
    public static void initialize(GameActivity context) {
        gameActivity = context;
        resources = gameActivity.getResources();
        audioManager = (AudioManager)gameActivity.getSystemService( Context.AUDIO_SERVICE );

        // Needs gameActivity to be set first, because the preferences are read through it.
        readAudioEnabledState();
        
        int i;
        
        // Use the builder when AudioAttributes is available
        try {
            Class.forName("android.media.AudioAttributes");

            // The legacy stream type keeps effects on the music stream, which is the stream whose
            // volume playSFX scales gain by.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(TOTAL_SOUND_SOURCES)
                    .build();
        }
        // Otherwise fall back to the legacy constructor
        catch (ClassNotFoundException e) {
            soundPool = new SoundPool( TOTAL_SOUND_SOURCES, AudioManager.STREAM_MUSIC, 0 );
        }

        // -1 marks a free effect slot; cleanup and unloadSFX rely on this sentinel.
        sfxIds = new int[MAX_SFXS];
        sfxNames = new String[MAX_SFXS];
        for(i=0; i<MAX_SFXS; i++) {
            sfxIds[i] = -1;
            sfxNames[i] = null;
        }

        bgmNames = new String[MAX_BGMS];
        currentBGM = null;
        currentBGMName = null;
    }

    /**
     * Clears the context references, then unloads each loaded sample before releasing the pool.
     * The tables are nulled only inside the pool branch, because the unload loop still reads
     * sfxIds.
     */
    public static void cleanup() {
        gameActivity = null;
        resources = null;
        audioManager = null;
        if(soundPool != null) {
            for(int i=0; i<MAX_SFXS; i++) {
                if(sfxIds[i] != -1) {
                    soundPool.unload(sfxIds[i]);
                }
            }
            sfxIds = null;
            sfxNames = null;
            soundPool.release();
            soundPool = null;
        }
        bgmNames = null;
        if(currentBGM != null) {
            currentBGM.release();
            currentBGM = null;
        }
    }

    /**
     * Takes the first free slot, resolves the raw resource "ogg_" plus the name, and stores the
     * pool's sample id there. SoundPool loads asynchronously, so a play right after this may not
     * sound yet. A duplicate name takes a second slot, and lookups find the first one.
     */
    public static void loadSFX(String name) {
        if(soundPool != null) {
            int i;
            // The loop has an empty body: it stops at the first null name, leaving i at that slot,
            // or at MAX_SFXS when the table is full.
            for(i=0; i < MAX_SFXS && sfxNames[i] != null; i++);
            if(i == MAX_SFXS)
                return;

            Log.d("AudioHelper", "SFX: " + name);
            Log.d("AudioHelper", "Package: " + gameActivity.getPackageName());
            int resourceId = resources.getIdentifier("ogg_" + name, "raw", gameActivity.getPackageName());
            int id = soundPool.load(gameActivity, resourceId,  1);

            sfxNames[i] = name;
            sfxIds[i] = id;
        }
        else {
            Log.d("AudioHelper", "Couldn't load sfx, SoundPool is null");
        }
    }

    public static void unloadSFX(String name) {
        if(soundPool != null) {
            int i, id;

            // id stays -1 if no slot matches, so an unknown name returns with nothing changed; on
            // a match, i still indexes that slot for the clearing below.
            for(i=0, id=-1; i<MAX_SFXS; i++) {
                if(sfxNames[i] != null && sfxNames[i].compareTo(name) == 0) {
                    id = sfxIds[i];
                    break;
                }
            }

            if(id == -1)
                return;

            soundPool.unload(id);

            sfxIds[i] = -1;
            sfxNames[i] = null;
        }
        else {
            Log.d("AudioHelper", "Couldn't unload sfx, SoundPool is null");
        }
    }

    /**
     * Returns the SoundPool stream id that pauseSFX, resumeSFX and stopSFX take. It returns -1
     * when the name is not loaded, when audio is off, or when there is no pool. pitch is passed as
     * the playback rate and loops as the repeat count.
     */
    public static int playSFX(String name, float pitch, float gain, int loops) {
        if(soundPool != null) {
            int i, id = -1;

            for(i=0; i<MAX_SFXS; i++) {
                if(sfxNames[i] != null && sfxNames[i].compareTo(name) == 0) {
                    id = sfxIds[i];
                    break;
                }
            }

            if(id == -1)
                return -1;

            if(!audioEnabled)
                return -1;

            // Scales gain by the music stream's volume fraction and uses the result for both
            // channels; for example, gain 0.8 at volume 6 of 15 becomes 0.8 * 6 / 15 = 0.32.
            gain = gain * audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) / audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            return soundPool.play(id, gain, gain, 1, loops, pitch);
        }
        else {
            Log.d("AudioHelper", "Couldn't play sfx, SoundPool is null");
            return -1;
        }
    }

    public static void pauseSFX(int id) {
        if(soundPool != null) {
            soundPool.pause(id);
        }
        else {
            Log.d("AudioHelper", "Couldn't pause sfx, SoundPool is null");
        }
    }

    public static void resumeSFX(int id) {
        if(soundPool != null) {
            soundPool.resume(id);
        }
        else {
            Log.d("AudioHelper", "Couldn't resume sfx, SoundPool is null");
        }
    }

    public static void stopSFX(int id) {
        if(soundPool != null) {
            soundPool.stop(id);
        }
        else {
            Log.d("AudioHelper", "Couldn't stop sfx, SoundPool is null");
        }
    }

    /**
     * Sets the flag in memory only; enableAudio also persists it.
     */
    public static void enableAudioWithoutSave() {
        audioEnabled = true;
        if(soundPool != null) {
            // Resumes the effect streams that autoPause paused when audio was disabled.
            soundPool.autoResume();
        }
        else {
            Log.d("AudioHelper", "enableAudio(): SoundPool is null");
        }
        // Recreates the player from the remembered name when disabling released it; a paused track
        // kept its player and stays paused.
        if(currentBGMName != null && currentBGM == null) {
            int resourceId = resources.getIdentifier("mp3_" + currentBGMName, "raw", gameActivity.getPackageName());
            currentBGM = MediaPlayer.create(gameActivity, resourceId);
            currentBGM.setAudioStreamType( AudioManager.STREAM_MUSIC );
            currentBGM.setLooping(bgmLoopOnEnable);
            currentBGM.start();
        }
    }

    public static void enableAudio() {
        enableAudioWithoutSave();
        writeAudioEnabledState();
    }

    /**
     * Only a playing track is released below; a paused track keeps its player, so enabling leaves
     * it paused.
     */
    public static void disableAudioWithoutSave() {
        audioEnabled = false;
        if(soundPool != null) {
            soundPool.autoPause();
        }
        else {
            Log.d("AudioHelper", "disableAudio(): SoundPool is null");
        }
        if(currentBGMName != null && currentBGM != null && currentBGM.isPlaying()) {
            // Saved so that enableAudioWithoutSave can restore looping when it rebuilds the
            // player.
            bgmLoopOnEnable = currentBGM.isLooping();
            currentBGM.stop();
            currentBGM.release();
            currentBGM = null;
        }
    }

    public static void disableAudio() {
        disableAudioWithoutSave();
        writeAudioEnabledState();
    }

    /**
     * Records the name in the first free slot, and a full table drops it; no player is created
     * here.
     */
    public static void loadBGM(String name) {
        int i;
        for(i=0; i<MAX_BGMS; i++) {
            if(bgmNames[i] == null)
                break;
        }
        if(i == MAX_BGMS)
            return;
        bgmNames[i] = name;
    }

    public static void unloadBGM(String name) {
        // Stops and releases the current track, whatever name is passed.
        if(currentBGM != null) {
            currentBGM.stop();
            currentBGM.release();
            currentBGM = null;
            currentBGMName = null;
        }

        // Clears every slot that holds the name, so a name registered twice is fully removed.
        for(int i=0; i<MAX_BGMS; i++) {
            if(bgmNames[i] != null && bgmNames[i].compareTo(name) == 0) {
                bgmNames[i] = null;
            }
        }
    }

    public static void playBGM(String name, float gain, boolean loop) {
        int i;
        for(i=0; i<MAX_BGMS; i++) {
            if(bgmNames[i] != null && bgmNames[i].compareTo(name) == 0) {
                break;
            }
        }
        if(i == MAX_BGMS)
            return;

        // If we want to actually play stuff...
        if(audioEnabled) {
            // If a different track is playing, it is stopped first. If the same track is already
            // playing, the call returns, so the music does not restart.
            if(currentBGMName != null && currentBGM != null) {
                if(bgmNames[i] != currentBGMName) {
                    if(currentBGM.isPlaying()) {
                        stopBGM();
                    }
                }
                else {
                    if(currentBGM.isPlaying())
                        return;
                }
            }
            // A paused or finished player is replaced, so it is released first.
            if(currentBGM != null) {
                currentBGM.release();
            }
            currentBGMName = bgmNames[i];
            int resourceId = resources.getIdentifier("mp3_" + currentBGMName, "raw", gameActivity.getPackageName());
            currentBGM = MediaPlayer.create(gameActivity, resourceId);
            currentBGM.setAudioStreamType( AudioManager.STREAM_MUSIC );
            currentBGM.setLooping(loop);
            currentBGM.start();
        }
        // If we absolutely have to not, atleast note that we want that
        else {
            // With audio off, only the name and the looping choice are kept;
            // enableAudioWithoutSave starts the track when audio comes back.
            currentBGMName = bgmNames[i];
            bgmLoopOnEnable = loop;
        }
    }

    public static boolean isPlayingBGM() {
        return currentBGM != null && currentBGM.isPlaying();
    }

    /**
     * Returns an empty string instead of null when no track is set.
     */
    public static String getCurrentBGMName() {
        return currentBGMName != null ? currentBGMName : "";
    }

    public static void pauseBGM() {
        Log.d("AudioHelper", "pauseBGM Called");
        // Pausing keeps both the player and the name, so resumeBGM can continue from the same
        // position.
        if(audioEnabled && currentBGMName != null && currentBGM != null && currentBGM.isPlaying()) {
            currentBGM.pause();
            Log.d("AudioHelper", "Paused BGM: " + currentBGMName);
        }
    }

    public static void resumeBGM() {
        Log.d("AudioHelper", "resumeBGM Called");
        // Calls start() on the kept player, which continues a paused track.
        if(audioEnabled && currentBGMName != null && currentBGM != null) {
            currentBGM.start();
            Log.d("AudioHelper", "Resumed BGM: " + currentBGMName);
        }
    }

    public static void stopBGM() {
        // With audio off, only the remembered name is cleared, so enabling audio will not start
        // the track again.
        if(audioEnabled) {
            if(currentBGMName != null && currentBGM != null) {
                try {
                    currentBGM.stop();
                    currentBGM.release();
                    currentBGM = null;
                    currentBGMName = null;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if(currentBGMName != null) {
                currentBGMName = null;
            }
        }
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Lifecycle hooks skip saving so a system pause does not overwrite the user's persisted
     * choice, and resuming turns audio back on only while that choice is on.
     */
    public static void onPause() {
        disableAudioWithoutSave();
    }

    /**
     * Rereads the saved flag; if it is off, audio stays off, because onPause has already disabled
     * it.
     */
    public static void onResume() {
        readAudioEnabledState();
        if(audioEnabled) {
            enableAudioWithoutSave();
        }
    }

    private static void writeAudioEnabledState() {
        // Uses the "general" preferences file, the same file that DataHelper's flag methods use.
        SharedPreferences preferences = gameActivity.getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUDIO_ENABLED_PREFERENCE_KEY, audioEnabled);
        // commit writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }

    private static void readAudioEnabledState() {
        SharedPreferences preferences = gameActivity.getSharedPreferences("general", Context.MODE_PRIVATE);

        // Defaults to enabled when nothing has been saved.
        audioEnabled = preferences.getBoolean(AUDIO_ENABLED_PREFERENCE_KEY, true);
    }
}
