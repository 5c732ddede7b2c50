package signin;

import android.content.Context;
import android.os.Looper;

final class SignInUnavailableBuilder extends w0.a_2.a_3 {

    public final w0.a_2.f_2 c(Context context, Looper looper, y0.d_2 settings, Object obj, w0.e_2.b_2 callbacks, w0.e_2.c_2 failureListener) {
        androidx.activity.result.d_2.a(obj);
        int i = O0.a_2.M;
        throw null;
    }

}
