/*
 * Reads a device location when constructed and on each updateLocation call, asking the network
 * provider first and using GPS when that yields nothing. Each provider that is enabled is
 * registered for updates, its last known fix is read, and the listener is then removed, so the
 * LocationListener callbacks take no part in the result. The fix and its coordinates are kept in
 * fields that the getters read. When no provider is enabled, permission is missing or a call
 * throws, those fields keep their earlier values.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GpsTracker extends Service implements LocationListener {


    /**
     * updateLocation uses this context for the system service and permission checks, because it
     * already runs from the constructor.
     */
    private final Context context;

    boolean gpsEnabled = false, networkEnabled = false;

    /**
     * providerFound is set once any provider is enabled and is never reset to false.
     */
    boolean locationAvailable = false, providerFound = false;

    Location location;
    /**
     * Coordinates stay 0.0 until a non-null fix has been read.
     */
    double latitude;
    double longitude;

    protected LocationManager locationManager;


    public GpsTracker(Context context) {
        this.context = context;

        // A fix is read immediately, so isLocationAvailable and the getters have values as soon as
        // the object exists.
        updateLocation();
    }


    public Location updateLocation() {

        try {

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                // With both providers off, no listener is registered and the earlier location,
                // possibly null, is returned.
                locationAvailable = false;
            } else {
                this.locationAvailable = true;
                this.providerFound = true;


                if (networkEnabled) {

                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // If neither fine nor coarse permission is granted, the call returns null
                        // before registering; the location field keeps its old value.
                        return null;
                    }
                    // Updates would arrive at most once per 60000 ms (one minute) and only after
                    // 10 metres of movement; the request is removed once the fix is read.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
                    Logger.logInfo("Network","Network");

                    if (locationManager != null) {

                        // getLastKnownLocation returns a cached fix or null; a null leaves
                        // latitude and longitude at their previous values.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // Fall back to GPS when the network provider gave no location
                if (gpsEnabled) {

                    // location keeps its value between calls, so GPS is always queried when the
                    // network provider is off.
                    if (location == null || !networkEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
                        Logger.logInfo("GPS Enabled","GPS Enabled");

                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                // The fix is read; nothing uses later updates, so the listener is removed.
                locationManager.removeUpdates(this);
            }

        } catch (Exception e) {
            // Any exception, such as a SecurityException from a provider call, is printed and the
            // method returns whatever location holds.
            e.printStackTrace();
        }



        return location;
    }

    public double getLatitude() {
        // Refreshes the coordinate from the stored fix if there is one; otherwise it returns the
        // last value, 0.0 if none was ever read.
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }


    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }




    /**
     * True when the last updateLocation found at least one provider enabled; it stays true even
     * when no fix was obtained.
     */
    public boolean isLocationAvailable() {
        return this.locationAvailable;
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
