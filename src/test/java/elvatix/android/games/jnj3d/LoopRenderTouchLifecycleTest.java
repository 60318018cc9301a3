/*
 * Exercises the renderer, loop, touch and lifecycle paths by playing the GL thread's part through
 * startSurface and then checking the native calls that were recorded. Timing tests run the real
 * GameThread, so they poll and sleep rather than idle the main looper.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoopRenderTouchLifecycleTest extends GameTestBase {

    /**
     * Polls every 10 ms for up to 10 s until at least count updates have been recorded. On timeout
     * it returns the shorter list, and the caller's subList then fails.
     */
    private static List<Object[]> updatesAfter(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowNativeMethods.argumentsOf("update").size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return ShadowNativeMethods.argumentsOf("update");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstSurfaceInitializesInDotsAndASurfaceAfterPauseResumes() {
        GameView view = activity.getGameView();
        GameRenderer renderer = startSurface();
        renderer.onDrawFrame(null);
        // At xhdpi the density is 2, so initialize gets half the pixel size in dots while resize
        // gets the raw pixels. A surface after a pause or resume calls resume and does not repeat
        // initialize.
        assertEquals(Arrays.asList("initialize", "resize"), ShadowNativeMethods.callNames().subList(0, 2));
        assertEquals(1, ShadowNativeMethods.argumentsOf("render").size());
        assertArrayEquals(new Object[]{view.getWidth() / 2f, view.getHeight() / 2f}, ShadowNativeMethods.argumentsOf("initialize").get(0));
        assertArrayEquals(new Object[]{view.getWidth(), view.getHeight()}, ShadowNativeMethods.argumentsOf("resize").get(0));
        assertTrue(loopRunning());

        controller.pause().resume();
        ShadowNativeMethods.reset();
        startSurface();
        assertEquals(Arrays.asList("resume", "resize"), ShadowNativeMethods.callNames().subList(0, 2));
    }

    @Test
    public void loopUpdatesAtTheEnginesRateUntilStopped() throws InterruptedException {
        // At 20 updates a second the interval is 50 ms. The 0.045 lower bound leaves room for
        // timer slack, and 0.5 caps any stall.
        ShadowNativeMethods.updatesPerSecond = 20;
        startSurface();
        for (Object[] update : updatesAfter(3).subList(0, 3)) {
            double dt = (Double) update[0];
            assertTrue("dt " + dt, dt >= 0.045 && dt < 0.5);
        }
        activity.stopGameLoop();
        int updates = ShadowNativeMethods.argumentsOf("update").size();
        // Sleeping for three intervals with no new update shows that the thread ended, not just
        // paused.
        Thread.sleep(150);
        assertEquals(updates, ShadowNativeMethods.argumentsOf("update").size());
    }

    /**
     * Builds a MotionEvent with one pointer for each x, y pair, using the pair's index as the
     * pointer id.
     */
    private MotionEvent touch(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Clears the recorded calls, requires the view to consume the event, and keeps only the touch
     * calls the event produced.
     */
    private List<String> touches(int action, float... xy) {
        ShadowNativeMethods.reset();
        assertTrue(activity.getGameView().onTouchEvent(touch(action, xy)));
        List<String> touches = new ArrayList<>();
        for (String call : ShadowNativeMethods.describeCalls()) {
            if (call.startsWith("touches")) {
                touches.add(call);
            }
        }
        return touches;
    }

    @Test
    public void touchesReachTheEngineWithIdsAndYFromTheBottom() {
        startSurface();
        float h = activity.getGameView().getHeight();
        // The second pointer's index, 1, is shifted into the action's pointer-index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertEquals(Arrays.asList("touchesBegan(0, 10.0, " + (h - 20) + ")"), touches(MotionEvent.ACTION_DOWN, 10, 20));
        // A 2-pixel move from the down point is not reported, but a 3-pixel move is. Y is reported
        // from the bottom, so y 20 becomes h - 20.
        assertEquals(Collections.emptyList(), touches(MotionEvent.ACTION_MOVE, 12, 20));
        assertEquals(Arrays.asList("touchesMoved(0, 13.0, " + (h - 20) + ")"), touches(MotionEvent.ACTION_MOVE, 13, 20));
        assertEquals(Arrays.asList("touchesBegan(1, 50.0, " + (h - 60) + ")"),
                touches(MotionEvent.ACTION_POINTER_DOWN | second, 13, 20, 50, 60));
        assertEquals(Arrays.asList("touchesEnded(1, 50.0, " + (h - 60) + ")"),
                touches(MotionEvent.ACTION_POINTER_UP | second, 13, 20, 50, 60));
        assertEquals(Arrays.asList("touchesEnded(0, 13.0, " + (h - 20) + ")"), touches(MotionEvent.ACTION_UP, 13, 20));
        touches(MotionEvent.ACTION_DOWN, 10, 20);
        assertEquals(Arrays.asList("touchesCancelled(0, 10.0, " + (h - 20) + ")"), touches(MotionEvent.ACTION_CANCEL, 10, 20));

        activity.stopGameLoop();
        // Once the loop is stopped, touches are still consumed but no longer forwarded.
        assertEquals(Collections.emptyList(), touches(MotionEvent.ACTION_DOWN, 10, 20));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsConvertToViewportDots() {
        startSurface();
        GameView view = activity.getGameView();
        // At density 2, half the width in pixels is a quarter of the width in dots. A y of the
        // full height gives half the height, so this conversion does not flip y.
        assertEquals(view.getWidth() / 4f, view.convertPixelToDotX(view.getWidth() / 2f), 0.01f);
        assertEquals(view.getHeight() / 2f, view.convertPixelToDotY(view.getHeight()), 0.01f);
    }

    @Test
    public void pauseBackAndDestroyReachTheEngine() {
        startSurface();
        controller.pause();
        assertFalse(loopRunning());
        assertTrue(ShadowNativeMethods.callNames().contains("pause"));
        controller.resume();

        ShadowNativeMethods.backButtonHandled = true;
        // Both presses ask native code; the activity finishes only on the press native code leaves
        // unhandled.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowNativeMethods.backButtonHandled = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowNativeMethods.argumentsOf("handleBackButton").size());

        controller.pause().stop().destroy();
        assertTrue(ShadowNativeMethods.callNames().contains("cleanup"));
    }
}
