// Stand-in for the Play services API descriptor: an API's name, client builder
// and client key, as LocationApis and SignInApi declare them.
package api;

import android.content.Context;
import android.os.Looper;

import client.ClientSettings;

public final class Api {
    private final ClientBuilder clientBuilder;
    private final ClientKey clientKey;

    /**
     * The name only labels the API; nothing here reads it.
     */
    public Api(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public ClientBuilder getClientBuilder() {
        return clientBuilder;
    }

    public ClientKey getClientKey() {
        return clientKey;
    }

    /** Identifies the client of one API inside an ApiClient. */
    public static final class ClientKey {
    }

    public static abstract class ClientBuilder {
        public abstract Client createClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener);
    }

    /** A client built for one API. */
    public interface Client {
    }

    /** Options an API takes when its client is built. */
    public interface ApiOptions {
    }
}
