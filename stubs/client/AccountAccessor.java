// Stand-in for the Play services account accessor interface (IAccountAccessor): the type
// SignInClient.notifyResult takes.
package client;

public interface AccountAccessor {
}
