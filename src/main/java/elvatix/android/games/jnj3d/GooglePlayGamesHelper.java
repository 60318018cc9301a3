/*
 * Static bridge from game code to Google Play Games services through one GameActivity stored by
 * initialize and cleared by cleanup. isSignedIn reads the activity directly on the caller's
 * thread, while every other call is posted to the UI thread with runOnUiThread and checks sign-in
 * state there before using the activity's API client. Score and achievement updates are dropped
 * when the player is not signed in, whereas the leaderboard and achievements screens start a user
 * sign-in instead. initialize must run first, since the other methods dereference the stored
 * activity.
 */
package elvatix.android.games.jnj3d;

import android.content.Intent;

import com.google.android.gms.games.Games;

public class GooglePlayGamesHelper {

    private static GameActivity gameActivity;

    public static void initialize(GameActivity gameActivity) {
        GooglePlayGamesHelper.gameActivity = gameActivity;
    }

    public static void cleanup() {
        gameActivity = null;
    }

    public static boolean isSignedIn() {
        return gameActivity.isSignedIn();
    }

    /**
     * Does nothing if the player is already signed in when the posted task runs.
     */
    public static void signIn() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!gameActivity.isSignedIn()) {
                    gameActivity.beginUserInitiatedSignIn();
                }
            }
        });
    }

    public static void signOut() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameActivity.isSignedIn()) {
                    gameActivity.signOut();
                }
            }
        });
    }

    public static void submitScore(final String leaderboardId, final long score) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameActivity.isSignedIn()) {
                    Games.Leaderboards.submitScore(gameActivity.getApiClient(), leaderboardId, score);
                }
            }
        });
    }

    /**
     * Opens the leaderboard screen with request code 1111 when signed in; otherwise it only begins
     * sign-in.
     */
    public static void showLeaderboard(final String leaderboardId) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSignedIn()) {
                    Intent i = Games.Leaderboards.getLeaderboardIntent(gameActivity.getApiClient(), leaderboardId);
                    gameActivity.startActivityForResult(i, 1111);
                } else {
                    gameActivity.beginUserInitiatedSignIn();
                }
            }
        });
    }

    public static void showAchievements() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameActivity.isSignedIn()) {
                    Intent i = Games.Achievements.getAchievementsIntent(gameActivity.getApiClient());
                    gameActivity.startActivityForResult(i, 1212);
                } else {
                    gameActivity.beginUserInitiatedSignIn();
                }
            }
        });
    }

    public static void unlockAchievement(final String achievementId) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSignedIn()) {
                    Games.Achievements.unlock(gameActivity.getApiClient(), achievementId);
                }
            }
        });
    }

    /**
     * steps is passed straight to the increment call, and nothing is kept for later if the player
     * is signed out.
     */
    public static void incrementAchievement(final String achievementId, final int steps) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSignedIn()) {
                    Games.Achievements.increment(gameActivity.getApiClient(), achievementId, steps);
                }
            }
        });
    }
}
