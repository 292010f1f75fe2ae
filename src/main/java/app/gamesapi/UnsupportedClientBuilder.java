/*
 * Client builder that never returns a client: buildClient validates the options through
 * Checks.check and then throws.
 */
package app.gamesapi;

import android.content.Context;
import android.os.Looper;

import app.gamesclient.GameClientImpl;
import app.internal.ClientConfig;
import app.util.Checks;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class UnsupportedClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientConfig clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    Checks.check(options);

    int i = GameClientImpl.VERSION;
    // throw null raises a NullPointerException, so each call ends in an exception even when
    // Checks.check accepts the options.
    throw null;
  }
}
