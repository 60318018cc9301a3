/*
 * Stand-in for Google Play Games' Games entry point, which is not rebuilt here. Leaderboards and
 * Achievements keep what they are sent on the GoogleApiClient stand-in and hand back intents for
 * their screens; there is no Play Games service behind them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private Games() {
    }

    public static final class Leaderboards {

        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // The last score wins; Play Games keeps the player's best.
            client.getScores().put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Achievements {

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            client.getUnlockedAchievements().add(achievementId);
        }

        public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
            Integer steps = client.getAchievementSteps().get(achievementId);
            // Steps are never capped, unlike Play Games.
            client.getAchievementSteps().put(achievementId, (steps == null ? 0 : steps) + numSteps);
        }
    }
}
