/*
 * Checks how GooglePlayGamesHelper and GameActivity's sign-in callbacks reach native code and the
 * API client. The helper posts its work to the main thread, so every call is followed by idle
 * before its effects are checked. Signed-out calls either send nothing or, for the leaderboard and
 * achievement screens, begin sign-in instead.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class PlayGamesTest extends GameTestBase {

    private void signIn() {
        GooglePlayGamesHelper.signIn();
        idle();
    }

    @Test
    public void signInReportsSuccessOnceAndFailureReachesNative() {
        signIn();
        assertTrue(GooglePlayGamesHelper.isSignedIn());
        // A second sign-in while already signed in reports no new success, so only one success
        // precedes the failure.
        signIn();
        activity.onSignInFailed();
        assertEquals(Arrays.asList("onGameNetworkSignInSucceeded", "onGameNetworkSignInFailed"),
                ShadowNativeMethods.callNames());
    }

    @Test
    public void signOutReportsToNative() {
        signIn();
        GooglePlayGamesHelper.signOut();
        idle();
        assertFalse(GooglePlayGamesHelper.isSignedIn());
        assertEquals(Arrays.asList("onGameNetworkSignInSucceeded", "onGameNetworkSignOut"),
                ShadowNativeMethods.callNames());
    }

    @Test
    public void scoresAndAchievementsReachTheClient() {
        signIn();
        GooglePlayGamesHelper.submitScore("high_scores", 4200);
        GooglePlayGamesHelper.unlockAchievement("first_win");
        // Increments add up: 3 then 2 steps leave the achievement at 5.
        GooglePlayGamesHelper.incrementAchievement("collector", 3);
        GooglePlayGamesHelper.incrementAchievement("collector", 2);
        idle();
        GoogleApiClient client = activity.getApiClient();
        assertEquals(Long.valueOf(4200), client.getScores().get("high_scores"));
        assertEquals(Collections.singleton("first_win"), client.getUnlockedAchievements());
        assertEquals(Integer.valueOf(5), client.getAchievementSteps().get("collector"));
    }

    @Test
    public void leaderboardsAndAchievementsOpenForResult() {
        signIn();
        GooglePlayGamesHelper.showLeaderboard("high_scores");
        idle();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("high_scores", leaderboards.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // Each screen starts for a result with its own fixed request code, 1111 for leaderboards
        // and 1212 for achievements.
        assertEquals(1111, leaderboards.requestCode);
        GooglePlayGamesHelper.showAchievements();
        idle();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(1212, achievements.requestCode);
    }

    @Test
    public void signedOutCallsSendNothingAndScreensBeginSignIn() {
        GooglePlayGamesHelper.submitScore("high_scores", 4200);
        GooglePlayGamesHelper.unlockAchievement("first_win");
        GooglePlayGamesHelper.incrementAchievement("collector", 3);
        idle();
        GoogleApiClient client = activity.getApiClient();
        assertTrue(client.getScores().isEmpty() && client.getUnlockedAchievements().isEmpty()
                && client.getAchievementSteps().isEmpty());

        // While signed out, asking for a screen signs in but opens nothing. The same happens again
        // after signOut, which gives the success, sign-out, success sequence of native calls.
        GooglePlayGamesHelper.showLeaderboard("high_scores");
        idle();
        assertTrue(GooglePlayGamesHelper.isSignedIn());
        activity.signOut();
        GooglePlayGamesHelper.showAchievements();
        idle();
        assertTrue(GooglePlayGamesHelper.isSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("onGameNetworkSignInSucceeded", "onGameNetworkSignOut", "onGameNetworkSignInSucceeded"),
                ShadowNativeMethods.callNames());
    }
}
