// Stand-in for the Play services OAuth Scope: SignInApi names its "profile" and "email" scopes.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
