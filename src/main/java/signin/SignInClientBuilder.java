/*
 * Client builder behind SignInApi.SIGN_IN_API. It always returns a SignInClientImpl built with the
 * flag true and an options bundle derived from settings.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.ClientSettings;
import signinimpl.SignInClientImpl;

final class SignInClientBuilder extends Api.ClientBuilder {

    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object obj, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failureListener) {
        // A non-null options object of another type throws ClassCastException here.
        obj = (SignInOptions)obj;
        return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.optionsBundle(settings), callbacks, failureListener);
    }

}
