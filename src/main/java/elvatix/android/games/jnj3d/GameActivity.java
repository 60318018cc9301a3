/*
 * Builds the game's runtime in onCreate: each helper gets the activity, then a GameView sized to
 * the display's pixel dimensions becomes the content view and is started. Lifecycle events fan out
 * from here to the view and to the helpers that need them. onDestroy undoes onCreate: it stops the
 * game loop, cleans up native code and the view, then cleans up each helper in the order they were
 * initialized. GameRenderer restarts the loop through the view on every surface change, so
 * startGameLoop and stopGameLoop here only forward to the view.
 */
package elvatix.android.games.jnj3d;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * The game's only activity: sets up every helper the native engine calls, hosts the GameView and
 * hands lifecycle, back button, activity results and sign-in results on to them.
 */
public class GameActivity extends BaseGameActivity {

    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helpers are set up before the view exists; GameRenderer, which the view owns, calls
        // GraphicsHelper.setGl as soon as its surface is created.
        GraphicsHelper.initialize(this);
        DataHelper.initialize(this);
        UiHelper.initialize(this);
        AudioHelper.initialize(this);
        PurchaseHelper.initialize(this);
        SocialHelper.initialize(this);
        AdvertisementHelper.initialize(this);
        GooglePlayGamesHelper.initialize(this);

        // Raw pixels go to the view; GameRenderer later divides the surface size by the density,
        // so 1080 px at density 3 gives a 360-dot viewport.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        gameView = new GameView(this);
        gameView.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        setContentView(gameView);
        gameView.begin();

        AppRater.appLaunched(this);
        Log.d("GameActivity", "Activity Created");
    }

    public GameView getGameView() {
        return gameView;
    }

    public void startGameLoop() {
        gameView.startGameLoop();
    }

    public void stopGameLoop() {
        gameView.stopGameLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.onPause();
        AudioHelper.onPause();
        AdvertisementHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
        AdvertisementHelper.onResume();
        PurchaseHelper.onResume();
        AudioHelper.onResume();
    }

    @Override
    public void onBackPressed() {
        // Native code decides first; when it does not handle Back, the activity goes back as usual.
        if (!NativeMethods.handleBackButton()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseHelper returns true for a result it claims; only unclaimed results reach
        // BaseGameActivity.
        if (!PurchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AdvertisementHelper.onConfigurationChanged();
    }

    @Override
    protected void onDestroy() {
        // The loop stops first because GameThread keeps calling NativeMethods.update and
        // AdvertisementHelper.update for as long as it runs.
        stopGameLoop();
        NativeMethods.cleanup();
        gameView.cleanup();

        GraphicsHelper.cleanup();
        DataHelper.cleanup();
        UiHelper.cleanup();
        AudioHelper.cleanup();
        PurchaseHelper.cleanup();
        SocialHelper.cleanup();
        AdvertisementHelper.cleanup();
        GooglePlayGamesHelper.cleanup();

        super.onDestroy();
    }

    @Override
    public void onSignInSucceeded() {
        Log.d("GameActivity", "Sign in succeeded");
        NativeMethods.onGameNetworkSignInSucceeded();
    }

    @Override
    public void onSignInFailed() {
        Log.d("GameActivity", "Sign in failed");
        NativeMethods.onGameNetworkSignInFailed();
    }

    @Override
    public void signOut() {
        super.signOut();
        NativeMethods.onGameNetworkSignOut();
    }
}
