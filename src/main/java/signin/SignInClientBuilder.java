package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.ClientSettings;

final class SignInClientBuilder extends Api.ClientBuilder {

    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object obj, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failureListener) {
        obj = (SignInOptions)obj;
        return new O0.a_2(context, looper, true, settings, O0.a_2.o0(settings), callbacks, failureListener);
    }

}
