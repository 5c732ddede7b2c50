// Stand-in for the Play services location-settings check: reads the device's LocationManager
// instead of asking Play services. A high-accuracy request (priority 100) needs GPS on, any other is
// met by GPS or network; a met request gives SUCCESS, otherwise RESOLUTION_REQUIRED with a
// PendingIntent to the system location settings.
package locationimpl;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;

import api.ApiClient;
import api.PendingResult;
import location.LocationSettingsChecker;
import location.LocationSettingsRequest;
import location.LocationSettingsResult;
import location.LocationSettingsStates;
import safeparcel.SafeParcelReader;

public final class LocationSettingsCheckerImpl implements LocationSettingsChecker {
    /**
     * The device is read when the callback is set; the callback runs later on the main looper.
     */
    @Override
    public PendingResult checkSettings(ApiClient client, LocationSettingsRequest locationSettingsRequest) {
        Context context = client.getContext();
        // Each setResultCallback runs a fresh check; the library allows one callback per result
        // and throws on a second.
        return callback -> {
            LocationSettingsResult result = check(context, needsGps(locationSettingsRequest));
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        };
    }

    /** Play services gets the request as a parcel: reads its requests (field 1) back for a priority of 100. */
    private static boolean needsGps(LocationSettingsRequest request) {
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean highAccuracy = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
                continue;
            }
            for (LocationRequest r : SafeParcelReader.createTypedList(parcel, header, LocationRequest.CREATOR)) {
                highAccuracy |= r.getPriority() == 100;
            }
        }
        parcel.recycle();
        return highAccuracy;
    }

    private static LocationSettingsResult check(Context context, boolean needsGps) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        List<String> providers = manager.getAllProviders();
        boolean gpsUsable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean blePresent = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LocationSettingsStates states = new LocationSettingsStates(blePresent, providers.contains(LocationManager.GPS_PROVIDER),
                providers.contains(LocationManager.NETWORK_PROVIDER), gpsUsable, networkUsable, blePresent && adapter != null && adapter.isEnabled());
        if (gpsUsable || (networkUsable && !needsGps)) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), states);
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, settings), states);
    }
}
