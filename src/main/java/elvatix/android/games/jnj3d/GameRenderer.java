package elvatix.android.games.jnj3d;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the GameView, run on the GL thread: the first surface initializes native code with
 * the viewport in dots, a surface after a pause resumes it, and every frame renders it.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    private final GameView gameView;
    /**
     * initialized is used only on the GL thread. resuming is volatile because setResuming runs on
     * the UI thread.
     */
    private boolean initialized;
    private volatile boolean resuming;
    private float viewportWidth, viewportHeight;

    public GameRenderer(GameView gameView) {
        this.gameView = gameView;
    }

    /**
     * Set by GameView.onPause, so the next surface resumes native code instead of initializing it.
     */
    public void setResuming(boolean resuming) {
        this.resuming = resuming;
    }

    public float getViewportWidth() {
        return viewportWidth;
    }

    public float getViewportHeight() {
        return viewportHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs for every new surface, including one recreated after a pause, so
        // GraphicsHelper always holds the current GL.
        GraphicsHelper.setGl(gl);
        Log.d("GameRenderer", "Surface Created");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport is in dots: pixels over the display density.
        float density = gameView.getResources().getDisplayMetrics().density;
        // At density 2, a 720 by 1280 surface gives a 360 by 640 viewport.
        viewportWidth = width / density;
        viewportHeight = height / density;
        Log.d("GameRenderer", "Surface Changed: " + width + " " + height + " Viewport: " + viewportWidth + " " + viewportHeight);

        // A surface change without a pause before it, such as a rotation, neither initializes nor
        // resumes. It only resizes.
        if (!initialized) {
            initialized = true;
            NativeMethods.initialize(viewportWidth, viewportHeight);
        } else if (resuming) {
            NativeMethods.resume();
        }
        resuming = false;

        // resize takes pixels, while initialize took dots.
        NativeMethods.resize(width, height);
        gameView.startGameLoop();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        NativeMethods.render();
    }
}
