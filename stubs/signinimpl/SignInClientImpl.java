// Stand-in for the Play services sign-in client (SignInClientImpl), which SignInClientBuilder
// builds. Nothing calls its sign-in methods; they do nothing.
package signinimpl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import api.ApiClient;
import client.AccountAccessor;
import client.ClientSettings;
import signin.SignInClient;

public final class SignInClientImpl implements SignInClient {
    /**
     * Every argument is ignored here, unlike Play services, whose client keeps them to connect.
     */
    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings, Bundle options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failureListener) {
    }

    /** The sign-in options bundle for the given settings; ClientSettings carries none here. */
    public static Bundle optionsBundle(ClientSettings settings) {
        return new Bundle();
    }

    @Override
    public void setCallback(SignInCallbacks callback) {
    }

    @Override
    public void clearDefaultAccount() {
    }

    @Override
    public void notifyResult(AccountAccessor accountAccessor, boolean flag) {
    }

    @Override
    public void revokeAccess() {
    }
}
