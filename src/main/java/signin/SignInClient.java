package signin;

import y0.i_2;

public interface SignInClient extends w0.a_2.f_2
{
    void setCallback(O0.f_2 callback);
    void clearDefaultAccount();
    void notifyResult(i_2 ractionEvent, boolean flag);
    void revokeAccess();
}
