package app.gamesapi;

import app.gamesclient.ClientListener;

import com.google.android.gms.common.api.Api;

/**
 * Client that can register a listener and be released.
 */
public interface GameClient extends Api.Client {

  /**
   * Adds a listener that receives client callbacks.
   */
  void registerListener(ClientListener listener);

  void release();
}
