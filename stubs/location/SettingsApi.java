// Stand-in for the Play services SettingsApi: type of LocationApis.settingsApi, which nothing calls.
package location;

public interface SettingsApi {
}
