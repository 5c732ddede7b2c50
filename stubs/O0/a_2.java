// Stand-in for the Play services sign-in client (SignInClientImpl), obfuscated O0.a_2, which
// SignInClientBuilder builds. Nothing calls its sign-in methods; they do nothing.
package O0;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import api.ApiClient;
import client.ClientSettings;
import signin.SignInClient;
import y0.i_2;

public final class a_2 implements SignInClient {
    public a_2(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings, Bundle options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failureListener) {
    }

    /** The sign-in options bundle for the given settings; ClientSettings carries none here. */
    public static Bundle o0(ClientSettings settings) {
        return new Bundle();
    }

    @Override
    public void setCallback(f_2 callback) {
    }

    @Override
    public void clearDefaultAccount() {
    }

    @Override
    public void notifyResult(i_2 accountAccessor, boolean flag) {
    }

    @Override
    public void revokeAccess() {
    }
}
