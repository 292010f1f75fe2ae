/*
 * Builds the Drive API client for a GoogleApiClient: each buildClient call returns a new e_2 made
 * from the given context, looper, settings and callbacks.
 */
package drive.parcel;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class DriveClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener
    ) {
        // The options argument is not forwarded, and every client gets its own fresh, empty
        // Bundle.
        return new com.google.android.gms.internal.drive.e_2(
                context,
                looper,
                clientSettings,
                connectionCallbacks,
                connectionFailedListener,
                new Bundle()
        );
    }
}
