// Stand-in for the Play services ClientSettings: passed to client builders;
// it carries nothing here.
package client;

public final class ClientSettings {
}
