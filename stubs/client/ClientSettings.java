// Stand-in for the Play services ClientSettings (obfuscated y0.d_2): passed to client builders;
// it carries nothing here.
package client;

public final class ClientSettings {
}
