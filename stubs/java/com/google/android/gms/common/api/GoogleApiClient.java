/*
 * Stand-in for Google Play services' GoogleApiClient, which is not rebuilt here. It keeps the
 * connection state and what Games was sent through it (scores, unlocked achievements, step
 * counts), so that a run can read them back. There is no account service: connect() succeeds.
 */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    private boolean connected;
    private final Map<String, Long> scores = new HashMap<>();
    private final Set<String> unlockedAchievements = new HashSet<>();
    private final Map<String, Integer> achievementSteps = new HashMap<>();

    public void connect() {
        // Connected at once, with no callback; the real client connects asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Scores submitted, by leaderboard id. */
    public Map<String, Long> getScores() {
        return scores;
    }

    public Set<String> getUnlockedAchievements() {
        return unlockedAchievements;
    }

    /** Steps incremented, by achievement id. */
    public Map<String, Integer> getAchievementSteps() {
        return achievementSteps;
    }
}
