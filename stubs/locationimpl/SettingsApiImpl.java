// Stand-in for the Play services settings implementation behind LocationApis.settingsApi.
package locationimpl;

import location.SettingsApi;

public final class SettingsApiImpl implements SettingsApi {
}
