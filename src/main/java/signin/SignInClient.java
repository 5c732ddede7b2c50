package signin;

import api.Api;
import y0.i_2;

public interface SignInClient extends Api.Client
{
    void setCallback(O0.f_2 callback);
    void clearDefaultAccount();
    void notifyResult(i_2 ractionEvent, boolean flag);
    void revokeAccess();
}
