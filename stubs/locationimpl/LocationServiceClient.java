// Stand-in for the Play services location-service client that LocationClientBuilder builds; it
// holds no connection, the settings check reads the device itself (LocationSettingsCheckerImpl).
package locationimpl;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.ClientSettings;

public final class LocationServiceClient implements Api.Client {
    public LocationServiceClient(Context context, Looper looper, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener, String tag, ClientSettings settings) {
    }
}
