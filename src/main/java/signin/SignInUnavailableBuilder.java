/*
 * Client builder behind SignInApi.INTERNAL_SIGN_IN_API.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.ClientSettings;

final class SignInUnavailableBuilder extends Api.ClientBuilder {

    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object obj, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failureListener) {
        // Always throws, so building a client for that descriptor always fails.
        throw new UnsupportedOperationException();
    }

}
