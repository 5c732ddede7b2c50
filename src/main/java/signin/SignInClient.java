/*
 * Client contract for the sign-in Api: callback registration, default-account clearing, result
 * notification and access revocation.
 */
package signin;

import api.Api;
import client.AccountAccessor;
import signinimpl.SignInCallbacks;

public interface SignInClient extends Api.Client
{
    void setCallback(SignInCallbacks callback);
    void clearDefaultAccount();
    void notifyResult(AccountAccessor accountAccessor, boolean flag);
    void revokeAccess();
}
