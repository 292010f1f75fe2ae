// Stand-in for Google Play Games services (games), which has no jar on Maven Central. Scores are kept in
// this app's shared preferences (the best score per leaderboard id); the leaderboards screen is
// an intent the host may start.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public void submitScore(String leaderboardId, long score) {
        SharedPreferences prefs = context.getSharedPreferences("play_games_leaderboards", Context.MODE_PRIVATE);
        if (score > prefs.getLong(leaderboardId, Long.MIN_VALUE)) {
            prefs.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        // Targets this app's own package, not the Play Games leaderboards screen.
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage(context.getPackageName()));
    }
}
