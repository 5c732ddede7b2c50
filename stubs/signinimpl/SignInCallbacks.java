// Stand-in for the Play services sign-in callbacks interface (ISignInCallbacks): the type
// SignInClient.setCallback takes.
package signinimpl;

public interface SignInCallbacks {
}
