/*
 * Sign-in options whose constructor ignores every argument and sets each field to null or false.
 * As a result, every instance matches DEFAULT in content.
 */
package signin;

import java.util.Objects;

import api.Api;

public final class SignInOptions implements Api.ApiOptions {
    public static final SignInOptions DEFAULT;
    private final String accountName;
    private final String clientId;
    private final boolean forceAccountPicker;
    private final boolean forceCodeFlag;
    private final boolean hostedDomainFlag;
    private final Long sessionExpiry;
    private final String serverAuthCode;
    private final boolean requestIdToken;
    private final Long tokenExpiry;

    static {
        SignInOptions signInOptions = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
        DEFAULT = signInOptions;
    }

    /**
     * All ten parameters are discarded.
     */
    SignInOptions(boolean flag, boolean flag1, String s, boolean flag2, String s1, String s2, boolean flag3, Long long1, Long long2, ConstructorTag tag) {
        forceCodeFlag = false;
        requestIdToken = false;
        accountName = null;
        forceAccountPicker = false;
        hostedDomainFlag = false;
        clientId = null;
        serverAuthCode = null;
        tokenExpiry = null;
        sessionExpiry = null;
    }

    /**
     * The Objects.equals calls all compare null with null, and forceCodeFlag is always false, so
     * any two SignInOptions are equal.
     */
    public final boolean equals(Object obj) {
        boolean flag = true;
        if(obj == this)
            return flag;
        if(!(obj instanceof SignInOptions))
            return false;
        if(Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null)) {
            if(forceCodeFlag == ((SignInOptions) (obj)).forceCodeFlag)
                return flag;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Hashes a fixed array of false and null values, so every instance has the same hash,
     * consistent with equals.
     */
    public final int hashCode() {
        Object aobj[] = new Object[9];
        Boolean boolean1 = Boolean.FALSE;
        aobj[0] = boolean1;
        aobj[1] = boolean1;
        aobj[2] = null;
        aobj[3] = boolean1;
        aobj[4] = boolean1;
        aobj[5] = null;
        aobj[6] = null;
        aobj[7] = null;
        aobj[8] = null;
        return Objects.hash(aobj);
    }
}
