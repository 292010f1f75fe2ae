/*
 * Client builder that never produces a client: buildClient passes the options to i.c_2.a and then
 * throws. Any API registered with this builder therefore fails when its client is built.
 */
package drive.parcel;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class UnsupportedDriveClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient (
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener
            ) {
        // If this call throws first, that exception reaches the caller instead.
        i.c_2.a(options);
        // This client cannot be built; always fails with a NullPointerException.
        throw null;
    }

}
