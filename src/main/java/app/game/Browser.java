package app.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;

/**
 * Opens web pages (credits, terms) in the device's browser.
 */
public final class Browser {
    private Browser() {
    }

    /** Sends a VIEW intent for the address; it starts from the application, so a new task is used. */
    public static void open(String url) {
        // The application context, not an activity, which is why the intent needs a new task.
        final Context context = App.getInstanceOrThrow();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context without NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CrashlyticsLogger.recordThrowableOnly(e);
        }
    }
}
