/*
 * Lazily created singleton over BaseNotifier that forwards refresh, progress and message requests,
 * passing App.getInstanceOrThrow for the latter two. The holder class delays creating the instance
 * until getInstance is first called.
 */
package app.game;

import com.talderix.nyanberplace.core.App;

import notification.BaseNotifier;

public final class Notifier extends BaseNotifier {
    private Notifier() {}

    private static abstract class InstanceHolder {
        private static final Notifier INSTANCE = new Notifier();
        static Notifier get() { return INSTANCE; }
    }
    public static Notifier getInstance() { return InstanceHolder.get(); }

    public final void refresh() {
        super.updateView();
    }

    public final void notifyProgress(int newProgress) {
        super.showProgress(App.getInstanceOrThrow(), newProgress);
    }

    public final void notifyMessage(String newMessage) {
        super.showMessage(App.getInstanceOrThrow(), newMessage);
    }

}
