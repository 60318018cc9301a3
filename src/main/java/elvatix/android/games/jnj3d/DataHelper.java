/*
 * Wraps file and preference storage: it reads raw resources bundled with the app, reads and writes
 * private files in internal storage, checks for and deletes those files, and stores boolean flags
 * in the shared "general" preferences file. initialize must run first, because every method goes
 * through the stored activity or its resources. Read and write failures are printed and returned
 * as null or false instead of being thrown.
 */
package elvatix.android.games.jnj3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DataHelper {
    public static final int CLOUD_DATA_SLOT = 0;

    public static final int MAX_CLOUD_DATA_BYTES = 256 * 1024;

    private static GameActivity gameActivity;

    private static Resources resources;

    public static void initialize(GameActivity context) {
        gameActivity = context;
        resources = gameActivity.getResources();
    }

    public static void cleanup() {
        gameActivity = null;
        resources = null;
    }

    // Always bundled into the APK when deploying
    public static byte[] readFromBundledFile(String name) {
        byte[] contents = null;

        try {
            // The name is looked up with no added prefix. An unknown name gives id 0, and
            // openRawResource then throws, which the catch turns into null.
            int resourceId = resources.getIdentifier(name, "raw", gameActivity.getPackageName());
            InputStream is = resources.openRawResource(resourceId);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Copies in 16 KB chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[16384];
            int bytesRead;
            while ((bytesRead = is.read(buff, 0, buff.length)) != -1) {
                outputStream.write(buff, 0, bytesRead);
            }

            outputStream.flush();

            contents = outputStream.toByteArray();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            contents = null;
        }

        return contents;
    }

    // Loaded/Saved to/from device
    public static byte[] readFromFile(String name) {
        byte[] contents = null;
        try {
            File file = gameActivity.getFileStreamPath(name);
            // The array is sized from the file's length. A missing file reports length 0, and
            // openFileInput then throws, so null is returned.
            long size = file.length();

            contents = new byte[(int)size];

            FileInputStream fis = gameActivity.openFileInput(name);
            fis.read(contents);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            contents = null;
        }
        return contents;
    }

    public static boolean writeToFile(String name, byte[] contents) {
        try {
            // MODE_PRIVATE replaces any existing contents, and the finally closes the stream even
            // when write throws.
            FileOutputStream fos = gameActivity.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                fos.write(contents);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean fileExists(String name) {
        // Scans the names of the app's private files for an exact match.
        String[] files = gameActivity.fileList();
        int i;
        for(i=0; i<files.length; i++) {
            if(files[i].compareTo(name) == 0)
                return true;
        }
        return false;
    }

    public static boolean deleteFile(String name) {
        return gameActivity.deleteFile(name);
    }

    public static void setPreferenceFlag(String keyName, boolean value) {
        // Uses the same "general" file and commit as AudioHelper's audio flag, so both share one
        // key space.
        SharedPreferences preferences = gameActivity.getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyName, value);
        editor.commit();
    }

    public static boolean getPreferenceFlag(String keyName, boolean defaultValue) {
        SharedPreferences preferences = gameActivity.getSharedPreferences("general", Context.MODE_PRIVATE);
        // Returns defaultValue when the key has never been set.
        return preferences.getBoolean(keyName, defaultValue);
    }

}
