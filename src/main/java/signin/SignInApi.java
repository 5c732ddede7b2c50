package signin;

import com.google.android.gms.common.api.Scope;

public abstract class SignInApi
{
    static final w0.a_2.a_3 INTERNAL_CLIENT_BUILDER;
    public static final w0.a_2.g_2 INTERNAL_CLIENT_KEY;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final w0.a_2.g_2 CLIENT_KEY;
    public static final w0.a_2.a_3 SIGN_IN_CLIENT_BUILDER;
    public final static w0.a_2 SIGN_IN_API;
    public final static w0.a_2 INTERNAL_SIGN_IN_API;

    static {
        CLIENT_KEY = new w0.a_2.g_2();
        INTERNAL_CLIENT_KEY = new w0.a_2.g_2();
        SIGN_IN_CLIENT_BUILDER = new SignInClientBuilder();
        INTERNAL_CLIENT_BUILDER = new SignInUnavailableBuilder();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        SIGN_IN_API = new w0.a_2("SignIn.API", SIGN_IN_CLIENT_BUILDER, CLIENT_KEY);
        INTERNAL_SIGN_IN_API = new w0.a_2("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
