package elvatix.android.games.jnj3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: GameActivity launched in Robolectric as the program joins it, with the engine
 * stand-in. Robolectric runs no GL thread, so this plays its part on the real GameRenderer, lets
 * the game loop run a moment, then prints the log and the calls that reached the engine.
 * Surefire runs it only when it is named: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameView gameView = controller.get().getGameView();
        GameRenderer gameRenderer = gameView.getGameRenderer();

        // There is no real GL or EGL config, so both go in as null, as GameTestBase.startSurface
        // does.
        gameRenderer.onSurfaceCreated(null, null);
        gameRenderer.onSurfaceChanged(null, gameView.getWidth(), gameView.getHeight());
        for (int frame = 0; frame < 3; ++frame) {
            gameRenderer.onDrawFrame(null);
        }
        // The 100 ms lets the loop thread run a few updates at the engine's rate.
        Thread.sleep(100);
        // Going through destroy puts the loop stop and NativeMethods.cleanup into the printed
        // calls.
        controller.pause().stop().destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        for (String call : ShadowNativeMethods.describeCalls()) {
            System.out.println("engine <- " + call);
        }
    }
}
