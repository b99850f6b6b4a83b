/*
 * A location listener that writes each fix's latitude and longitude straight into a DeviceState's
 * package-private fields. It stops network-provider updates when that provider is turned off. The
 * enable and status callbacks do nothing, so updates are not resumed here; startLocationUpdates()
 * must be called again.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener{

    private DeviceState deviceState;

    LocationUpdateListener(DeviceState deviceState) {
        this.deviceState = deviceState;
    }


    @Override
    public void onLocationChanged(Location location) {
        deviceState.gpsLatitude = location.getLatitude();
        deviceState.gpsLongitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {

        if (LocationManager.NETWORK_PROVIDER.equals(provider))
        {

            // Null means the updates were already removed, so a repeated disable event returns
            // early.
            if (deviceState.locationListener == null) {
                return;
            }

            LocationManager lm = (LocationManager) deviceState.context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                deviceState.logger.warn("Unable to retrieve reference to LocationManager. Can't unregister location listener.");
                return;
            }


            synchronized (lm) {
                lm.removeUpdates(deviceState.locationListener);
                // Clearing the field under the same lock lets later disable events see that
                // removal has already happened.
                deviceState.locationListener = null;
            }

        }

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
