/*
 * Callback interface that receives a RemoteConfig together with the direction of a sync.
 */
package app.zenvadex;

import app.gameservices.SyncDirection;

public interface ConfigListener {
    void onConfigChanged(SyncDirection direction, RemoteConfig config);
}
