/*
 * Creates the location service entry points once, as static singletons shared by all callers.
 */
package location;

import api.Api;
import locationimpl.FusedLocationApiImpl;
import locationimpl.LocationSettingsCheckerImpl;
import locationimpl.SettingsApiImpl;

/*
객체 : 위치 정보를 제공
부모 : 없음
자식 : 없음
포함 : 없음
 */
public abstract class LocationApis {
    private static final Api.ClientKey clientKey = new Api.ClientKey();
    private static final Api.ClientBuilder clientFactory = new LocationClientBuilder();

    /**
     * Registers LocationClientBuilder, whose createClient returns a LocationServiceClient, under
     * clientKey.
     */
    public static final Api locationApi = new Api("LocationServices.API", clientFactory, clientKey);

    public static final FusedLocationApi fusedLocationApi = new FusedLocationApiImpl();
    public static final SettingsApi settingsApi = new SettingsApiImpl();
    public static final LocationSettingsChecker settingsChecker = new LocationSettingsCheckerImpl();
}
