package app.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Small helpers that leave the game for another app.
 */
public final class GameUtils {
    private GameUtils() {
    }

    /** Opens this app's page in the store app, or on the store's web site when no store app is there. */
    public static void openStore(Context context) {
        final String packageName = context.getPackageName();
        // The market scheme is handled by a store app when one is installed.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The context may be no activity, so a new task is used.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the same page on the store's web site.
            final Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Not caught: with no browser either, ActivityNotFoundException reaches the caller.
            context.startActivity(web);
        }
    }
}
