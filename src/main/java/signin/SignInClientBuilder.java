package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends w0.a_2.a_3 {

    public final w0.a_2.f_2 c(Context context, Looper looper, y0.d_2 settings, Object obj, w0.e_2.b_2 callbacks, w0.e_2.c_2 failureListener) {
        obj = (SignInOptions)obj;
        return new O0.a_2(context, looper, true, settings, O0.a_2.o0(settings), callbacks, failureListener);
    }

}
