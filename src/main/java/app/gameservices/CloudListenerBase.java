/*
 * Connects the cloud-save logic to a CloudListener. Its final methods pass enable, clear, sync and
 * save-permission calls straight to the listener. Subclasses supply the data side: creating,
 * parsing, comparing and formatting CloudData for a given Context.
 */
package app.gameservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudListenerBase {
  /**
   * Set once in the constructor and used by every forwarding method, so a null listener fails on
   * first use.
   */
  private final CloudListener listener;

  protected CloudListenerBase(CloudListener _gameServicesCloudListener) {
    this.listener = _gameServicesCloudListener;
  }

  public final boolean checkCloudEnabled(boolean forLoading) {
    // The result comes entirely from the listener; forLoading is passed through unchanged.
    return listener.shouldSave(forLoading);
  }

  public final void setCloudEnabled(boolean value) {
    listener.onCloudEnabledChanged(value);
  }

  public final void clearCloud() {
    listener.onCloudCleared();
  }

  public final void syncCloudData(String cloudToLocalString, String localToCloudString, CloudData cloudDataContainer) {
    listener.onCloudSync(cloudToLocalString, localToCloudString, cloudDataContainer);
  }

  public abstract CloudData createCloudData(Context context, boolean includeUUID, String uuid);

  public abstract boolean isCloudDataEqual(Context context, CloudData cloudData);

  public abstract boolean isCloudEnabled(Context context);

  public abstract String formatCloudTime(Context context, long cloudTime);

  public abstract CloudData parseCloudData(JSONObject jsonObject) throws JSONException;

  public abstract String getCloudString(Context context, CloudData cloudData);
}
