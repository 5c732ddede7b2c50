// Stand-in for the Play services GoogleApiClient: holds the context and one
// client per added API, built through each Api's ClientBuilder.
package api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import client.ClientSettings;

public final class ApiClient {
    private final Context context;
    private final Map<Api.ClientKey, Api.Client> clients = new HashMap<>();

    private ApiClient(Context context, List<Api> apis) {
        this.context = context;
        for (Api api : apis) {
            // No options, connection callbacks or failure listener are ever added here.
            clients.put(api.getClientKey(), api.getClientBuilder().createClient(context, context.getMainLooper(), new ClientSettings(), null, null, null));
        }
    }

    /**
     * The clients are local objects, ready once built, so there is nothing to connect to.
     */
    public void connect() {
    }

    public Context getContext() {
        return context;
    }

    public interface ConnectionCallbacks {
    }

    public interface ConnectionFailedListener {
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * With no API added this builds anyway; the library throws.
         */
        public ApiClient build() {
            return new ApiClient(context, apis);
        }
    }
}
