/*
 * Builds the Drive API client the same way DriveClientBuilder does, but first passes the options
 * to i.c_2.a. The client itself receives a fresh empty Bundle, not the options.
 */
package drive.parcel;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class DriveClientBuilderWithOptions extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener
    ) {
        // Runs before construction, so if it throws, no client is created and the exception
        // reaches whoever called buildClient.
        i.c_2.a(options);

        return new com.google.android.gms.internal.drive.e_2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener, new Bundle());
    }

}
