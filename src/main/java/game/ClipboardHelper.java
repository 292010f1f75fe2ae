/*
 * Copies a string to the Android clipboard as a plain-text clip labelled "text", using the
 * clipboard service of the app instance.
 */
package game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.talderix.nyanberplace.core.App;

/** Puts a text on the system clipboard. */
public final class ClipboardHelper {
    private ClipboardHelper() {}

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstanceOrThrow().getSystemService(Context.CLIPBOARD_SERVICE);
        // The service lookup can return null, and the copy is then skipped without any error.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
