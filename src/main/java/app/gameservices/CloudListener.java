/*
 * Callbacks for a cloud-save owner; CloudListenerBase forwards its enable, clear, sync and
 * save-check calls here.
 */
package app.gameservices;

public interface CloudListener {
    void onCloudCleared();

    void onCloudSync(String cloudToLocalString, String localToCloudString, CloudData cloudDataContainer);

    void onCloudEnabledChanged(boolean enabled);

    boolean shouldSave(boolean forLoading);
}
