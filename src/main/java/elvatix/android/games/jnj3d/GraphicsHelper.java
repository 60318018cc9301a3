/*
 * Holds the application context and asset manager set by initialize and uses them to check device
 * GLES support and to upload asset images as GL textures. loadTexture issues GLES20 calls, so it
 * must run on a thread with a current GL context, such as the renderer's.
 */
package elvatix.android.games.jnj3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class GraphicsHelper {
    
    private static Context context;
    private static AssetManager assetManager;
    private static GL10 gl;
    
    public static void initialize(Context context) {
        GraphicsHelper.context = context;
        assetManager = context.getAssets();
        gl = null;
    }

    public static void cleanup() {
        GraphicsHelper.context = null;
        assetManager = null;
    }

    public static void setGl(GL10 gl) {
        GraphicsHelper.gl = gl;
    }

    /**
     * reqGlEsVersion packs the major version in its upper 16 bits, so 0x20000 is version 2.0 and
     * any value at or above it passes.
     */
    public static boolean isGLES2Available() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        Log.d("GraphicsHelper", Integer.toString(info.reqGlEsVersion));
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Decodes an asset image, creates and binds a new 2D texture with the given filter and wrap
     * modes, uploads it as level 0 and returns {textureId, width, height}; it returns null if the
     * asset cannot be opened.
     */
    public static int[] loadTexture(String fileName, int minFilterMode, int magFilterMode, int sWrapMode, int tWrapMode) {
        Bitmap bitmap;
        InputStream inputStream;
        try {
            inputStream = assetManager.open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] texIds = new int[1];
        texIds[0] = -1;
        GLES20.glGenTextures(1, texIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilterMode);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilterMode);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, sWrapMode);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, tWrapMode);
        // Sets the unpack alignment to 1 byte so pixel rows are read without assuming row padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return new int[]{texIds[0], bitmap.getWidth(), bitmap.getHeight()};
    }
}
