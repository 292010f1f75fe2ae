package notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short messages and progress notes to the user as toasts. A new one replaces the one on
 * screen; a call from a thread without a Looper is shown on the main thread.
 */
public abstract class BaseNotifier {
    /**
     * Bound to the main looper, so posted toasts run on the main thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast current;
    private Context lastContext;
    private CharSequence lastText;
    private int lastDuration;

    protected BaseNotifier() {
    }

    public void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public void showProgress(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /** Shows the last message again, e.g. after the screen came back. */
    public void updateView() {
        if (lastText != null) {
            show(lastContext, lastText, lastDuration);
        }
    }

    private void show(Context context, CharSequence text, int duration) {
        // The application context is kept rather than an activity, so the stored context for
        // updateView outlives the screen.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The three fields are written together so that updateView repeats one whole message.
        synchronized (this) {
            lastContext = appContext;
            lastText = text;
            lastDuration = duration;
        }
        Runnable r = () -> {
            // Cancelling the previous toast first leaves at most one toast of this notifier on
            // screen.
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(appContext, text, duration);
            current.show();
        };
        // Any thread with a Looper, not only the main one, shows the toast directly.
        if (Looper.myLooper() != null) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
