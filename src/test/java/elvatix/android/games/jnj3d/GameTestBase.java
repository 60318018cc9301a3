package elvatix.android.games.jnj3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts GameActivity as the program does, with the engine stand-in, and stops its loop after each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGameActivity() {
        // The store and the call record are static, so each test starts with nothing sold and no
        // calls recorded.
        IabHelper.resetStore();
        ShadowNativeMethods.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Runs work that start-up posted to the main thread before the test body begins.
        idle();
    }

    @After
    public void stopGameLoop() {
        // The loop is a real thread. Left running, it would keep calling NativeMethods.update into
        // the next test.
        if (activity.getGameView() != null) {
            activity.getGameView().stopGameLoop();
        }
    }

    /** Runs what the helpers posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean loopRunning() {
        // Relies on the private field gameThread being null whenever the loop is stopped.
        return ReflectionHelpers.getField(activity.getGameView(), "gameThread") != null;
    }

    /** Plays the GL thread's part: the first surface, at the view's size. */
    protected GameRenderer startSurface() {
        GameView view = activity.getGameView();
        GameRenderer renderer = view.getGameRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return renderer;
    }
}
