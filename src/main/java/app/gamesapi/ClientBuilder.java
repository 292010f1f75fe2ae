/*
 * Builds the game API client when the Google API framework asks for one. buildClient returns a
 * GameClientImpl wired to the given context, looper and connection callbacks, with options derived
 * from clientSettings by GameClientImpl.buildOptions.
 */
package app.gamesapi;

import android.content.Context;
import android.os.Looper;

import app.gamesclient.GameClientImpl;
import app.internal.ClientConfig;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class ClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientConfig clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // Any options object that is not a GameOptions fails here with ClassCastException; a null
    // value passes the cast.
    GameOptions gameOptions = (GameOptions) options;
    return new GameClientImpl(context, looper, true, clientSettings,
            GameClientImpl.buildOptions(clientSettings),
            connectionCallbacks,
            connectionFailedListener);
  }
}
