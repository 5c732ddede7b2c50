// Stand-in for the Play services sign-in callbacks interface (ISignInCallbacks), obfuscated O0.f_2:
// the type SignInClient.setCallback takes.
package O0;

public interface f_2 {
}
