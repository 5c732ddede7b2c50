// Stand-in for the Play services account accessor interface (IAccountAccessor), obfuscated y0.i_2:
// the type SignInClient.notifyResult takes.
package y0;

public interface i_2 {
}
