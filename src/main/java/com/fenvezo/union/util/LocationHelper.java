/*
 * Process-wide singleton that reads the device's last known location from the preferred enabled
 * provider. getInstance keeps the first context it receives. The constructor calls
 * getLastLocation, which assigns locationManager and provider as side effects, so removeListener
 * has a manager to use afterwards. The listener unregisters itself after its first fix.
 */
package com.fenvezo.union.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
    private Context context;
    private static LocationHelper instance;
    private LocationManager locationManager;

    String provider = null;

    private LocationHelper(Context context) {
        this.context = context;
        if (getLastLocation() == null) {
            if (provider != null && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 仅做检查，不请求位置更新
            }
        }
    }

    /**
     * Double-checked creation under the class lock; once the instance exists, later calls ignore
     * their context argument.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Chooses GPS when it is enabled and otherwise network. Returns null when neither is enabled,
     * when both fine and coarse permissions are missing, when no fix is cached, or when the lookup
     * throws; either permission alone is enough. The manager is fetched again on every call.
     */
    public Location getLastLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List locationManagerProviders = locationManager.getProviders(true);
        Location currentLocation = null;
        if (locationManagerProviders.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManagerProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else return null;

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Logger.verbose("位置权限已获取");
            currentLocation = locationManager.getLastKnownLocation(provider);
            if (currentLocation == null) return null;
            else return currentLocation;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Stops updates for itself on the first location it receives; the other callbacks do nothing.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onLocationChanged(Location location) {
            removeListener();
        }
    };


    public void removeListener() {
        locationManager.removeUpdates(locationListener);
    }
}
