/*
 * Static setup creates two client keys, two client builders, the profile and email scopes, and two
 * Api descriptors pairing each builder with its key. SIGN_IN_API builds real clients;
 * INTERNAL_SIGN_IN_API uses a builder that always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import api.Api;

public abstract class SignInApi
{
    static final Api.ClientBuilder INTERNAL_CLIENT_BUILDER;
    public static final Api.ClientKey INTERNAL_CLIENT_KEY;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final Api.ClientKey CLIENT_KEY;
    public static final Api.ClientBuilder SIGN_IN_CLIENT_BUILDER;
    public final static Api SIGN_IN_API;
    public final static Api INTERNAL_SIGN_IN_API;

    static {
        CLIENT_KEY = new Api.ClientKey();
        INTERNAL_CLIENT_KEY = new Api.ClientKey();
        SIGN_IN_CLIENT_BUILDER = new SignInClientBuilder();
        INTERNAL_CLIENT_BUILDER = new SignInUnavailableBuilder();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        // Each Api pairs its name with its own builder and key, so clients from the two
        // descriptors do not share a key.
        SIGN_IN_API = new Api("SignIn.API", SIGN_IN_CLIENT_BUILDER, CLIENT_KEY);
        INTERNAL_SIGN_IN_API = new Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
