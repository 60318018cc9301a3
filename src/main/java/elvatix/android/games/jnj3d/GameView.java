/*
 * Hosts the game's OpenGL ES 2.0 surface and turns Android touch input into native touch
 * callbacks. initialize sets up the EGL context and a GameRenderer, begin attaches that renderer,
 * and startGameLoop and stopGameLoop own a GameThread whose running state decides whether
 * onTouchEvent forwards anything. Touch coordinates are flipped so y grows upward from the bottom
 * edge, and moves are filtered against the position recorded when each pointer went down. onPause
 * pauses the renderer and native side, then joins the loop thread before returning.
 */
package elvatix.android.games.jnj3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {

    /**
     * Last recorded down position for one pointer; hasBeenSet is true from its down event until
     * its up event.
     */
    private class Touch {
        public int id;
        public float x, y;
        public boolean hasBeenSet;
    }

    private GameRenderer gameRenderer;

    private Touch touch;
    /**
     * Compared against the squared distance in pixels, so a move of 2 in x and 2 in y (4 + 4 = 8)
     * is just enough to be reported.
     */
    private static final float TOUCH_MOVE_THRESHOLD = 8;

    private GameThread gameThread;

    private float width, height;
    /**
     * Reciprocals cached in onLayout so the pixel-to-dot conversions multiply instead of dividing
     * on every call.
     */
    private float oneByViewWidth, oneByViewHeight;
    private float screenWidth, screenHeight;

    private final static boolean USE_MULTITOUCH = true;
    /**
     * The cache is indexed directly by pointer id, so it holds ids 0 through 10.
     */
    private final static int TOUCH_CACHE_SIZE = 11;
    private Touch[] touchCache;

    public GameView(Context context) {
        super(context);
        initialize();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Requests an OpenGL ES 2.0 context, and setEGLConfigChooser(true) asks for a config that
        // has a depth buffer.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(true);
        if (USE_MULTITOUCH) {
            touchCache = new Touch[TOUCH_CACHE_SIZE];
            for (int i = 0; i < TOUCH_CACHE_SIZE; ++i) {
                touchCache[i] = new Touch();
            }
        }
        // The renderer is created here but attached only when begin() runs, so nothing draws until
        // begin is called.
        gameRenderer = new GameRenderer(this);
        Log.d("GameView", "View Created");
    }

    /**
     * Recomputes the view size on every layout pass so the flipped y and the conversion factors
     * follow the current dimensions.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        oneByViewWidth = 1.0f / width;
        oneByViewHeight = 1.0f / height;
    }

    public void begin() {
        setRenderer(gameRenderer);
    }

    public void setScreenSize(float w, float h){
        screenWidth = w;
        screenHeight = h;
        Log.d("GameView", "Screen Size: " + screenWidth + " " + screenHeight);
    }

    public void cleanup() {
        gameRenderer = null;
    }

    /**
     * Maps a pixel x into the renderer's viewport units as x / viewWidth * viewportWidth; for a
     * 1080-pixel-wide view and a 320-unit viewport, x = 540 gives 540 / 1080 * 320 = 160.
     */
    public float convertPixelToDotX(float x) {
        return x * oneByViewWidth * gameRenderer.getViewportWidth();
    }

    public float convertPixelToDotY(float y) {
        return y * oneByViewHeight * gameRenderer.getViewportHeight();
    }

    /**
     * True when the point is at least the threshold away from the stored position; the stored
     * position is written only on down, so distance is measured from where the pointer first
     * touched, not from the previous move.
     */
    private static boolean isTouchMoveValid(final Touch touch, float x, float y) {
        float dx = touch.x - x;
        float dy = touch.y - y;

        return (dx * dx + dy * dy) >= TOUCH_MOVE_THRESHOLD;
    }

    private static void addTouchToCache(Touch[] cache, int id, float x, float y) {
        setTouch(cache[id], id, x, y);
    }

    private static void removeTouchFromCache(Touch[] cache, int id, float x, float y) {
        unsetTouch(cache[id]);
    }

    private static Touch getTouchFromCache(Touch[] cache, int id) {
        return cache[id];
    }

    private static void setTouch(Touch touch, int id, float x, float y) {
        touch.id = id;
        touch.x = x;
        touch.y = y;
        touch.hasBeenSet = true;
    }

    private static void unsetTouch(Touch touch) {
        touch.hasBeenSet = false;
    }

    /**
     * Single-pointer path that reports every event as pointer 0 with the y axis flipped; in an
     * 800-pixel-high view a raw y of 100 becomes 700.
     */
    private void doSingleTouch(final MotionEvent e) {
        final int action = e.getAction();
        final float x = e.getX();
        final float y = height - e.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                NativeMethods.touchesBegan(0, x, y);
                setTouch(touch, 0, x, y);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (isTouchMoveValid(touch, x, y)) {
                    NativeMethods.touchesMoved(0, x, y);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                unsetTouch(touch);
                NativeMethods.touchesEnded(0, x, y);
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                NativeMethods.touchesCancelled(0, x, y);
            }
            break;
        }
    }

    /**
     * Down and up events carry only the pointer at getActionIndex, while one move event can batch
     * every pointer, so the move case loops over all of them and filters each against its own
     * cached down position.
     */
    private void doMultipleTouches(final MotionEvent e) {
        final int action = e.getAction();
        final int actionIndex = e.getActionIndex();
        final int id = e.getPointerId(actionIndex);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            {
                final float x = e.getX(actionIndex);
                final float y = height - e.getY(actionIndex);

                // The cache entry is written before the native call so that later moves for this
                // id compare against this point.
                addTouchToCache(touchCache, id, x, y);

                NativeMethods.touchesBegan(id, x, y);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int pointerCount = e.getPointerCount();
                for (int i = 0; i < pointerCount; ++i) {
                    final int pid = e.getPointerId(i);
                    final Touch t = getTouchFromCache(touchCache, pid);
                    final float x = e.getX(i);
                    final float y = height - e.getY(i);
                    if (isTouchMoveValid(t, x, y)) {
                        NativeMethods.touchesMoved(pid, x, y);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            {
                final float x = e.getX(actionIndex);
                final float y = height - e.getY(actionIndex);

                removeTouchFromCache(touchCache, id, x, y);

                NativeMethods.touchesEnded(id, x, y);
            }
            break;

            // CANCEL ends the whole gesture, so every active pointer is reported cancelled.
            case MotionEvent.ACTION_CANCEL: {
                for (int i = 0; i < e.getPointerCount(); ++i) {
                    final int pid = e.getPointerId(i);
                    final float x = e.getX(i);
                    final float y = height - e.getY(i);

                    removeTouchFromCache(touchCache, pid, x, y);

                    NativeMethods.touchesCancelled(pid, x, y);
                }
            }
            break;
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture; events that arrive
     * while no game thread is running are consumed without being reported to native code.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gameThread != null && gameThread.isRunning()) {
            if (USE_MULTITOUCH) {
                doMultipleTouches(e);
            } else {
                doSingleTouch(e);
            }
        }
        return true;
    }

    /**
     * The surface pauses first, the renderer is flagged as resuming, native code is paused, and
     * finally the loop thread is joined, so onPause returns only after that thread has exited.
     */
    @Override
    public void onPause() {
        super.onPause();
        gameRenderer.setResuming(true);
        NativeMethods.pause();
        stopGameLoop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reuses the existing thread object only when it is not running; any exception thrown while
     * starting is printed and swallowed.
     */
    public void startGameLoop() {
        try {
            if (gameThread == null) {
                gameThread = new GameThread();
            }
            if (!gameThread.isRunning()) {
                Log.d("GameView", "Game Loop starting");
                gameThread.setRunning(true);
                gameThread.startGameLoop();
                // A Java thread can be started only once, which is why stopGameLoop discards the
                // thread and the next start creates a new one.
                gameThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signals the thread to stop, then retries join until it finishes without an exception and
     * clears the reference, so a later startGameLoop builds a fresh GameThread.
     */
    public void stopGameLoop() {
        if (gameThread == null) {
            return;
        }
        gameThread.setRunning(false);
        gameThread.stopGameLoop();
        boolean retry = true;
        while (retry) {
            try {
                gameThread.join();
                gameThread = null;
                retry = false;
                Log.d("GameView", "Game Loop stopped");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public GameRenderer getGameRenderer() {
        return gameRenderer;
    }
}
