/*
 * Resolves the device's location for a caller and hands it to a LocationResponse delegate.
 * getLocation answers at once from the location saved in SharedPreferences under the "Location"
 * prefix. When forceRefresh is set or nothing is saved, it first checks the runtime permissions on
 * API 23+ and then asks the system. getLocationFromSystem picks a provider and uses its last known
 * fix, or requests a single update with a 5-second timeout; every outcome goes through
 * respondeLocation. getLocation must run first, because it stores the delegate, context and
 * settings that the permission and listener callbacks later use, and singleUpdateResponded is
 * shared between those callbacks and the timeout.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationProvider implements LocationListener, PermissionResponse {

    /**
     * While false, a non-null last known fix is answered directly, and only a missing fix leads to
     * a single-update request.
     */
    final boolean forceSingleUpdateIfGetLocation = false;

    LocationResponse mLocationDelegate;

    Context mContext;
    Activity mActivity;
    SharedPreferences mSettings;

    /**
     * Holds the location loaded for the current request; it stays null whenever a system lookup or
     * a permission request is under way.
     */
    LocationWithName currentLocation;

    public void getLocation(LocationResponse locationDelegate, Activity activity, Context context, PermissionRequester permissionRequester,SharedPreferences settings, boolean forceRefresh) {
        mLocationDelegate = locationDelegate;
        mContext = context;
        mActivity = activity;
        mSettings = settings;

        // Dropping the saved value forces a system lookup even when a location was saved earlier.
        if (forceRefresh)
            currentLocation = null;
        else
            currentLocation = LocationWithName.loadLocation(settings,"Location");
        if (currentLocation == null) {
            // Runtime permissions exist only from API 23 (M); on older versions they are granted
            // at install, so the lookup proceeds directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Both permissions must be granted; if either is missing, both are requested, and
                // the answer arrives later through onRequestPermissionsResult with this object as
                // the callback.
                if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    permissionRequester.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION, this);
                } else {
                    getLocationFromSystem();
                }
            } else {
                getLocationFromSystem();
            }
        } else {
            // A loaded location is answered without being saved again.
            respondeLocation(currentLocation, false);
        }
    }

    /**
     * This request code is passed to requestPermissions and matched in the callback; any other
     * code is ignored.
     */
    final int PERMISSION_LOCATION = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0], the coarse permission in request order, decides the outcome. A
            // denial answers with currentLocation, which is null here because permission is
            // requested only when nothing was loaded.
            case PERMISSION_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationFromSystem();
                } else {
                    respondeLocation(currentLocation, false);
                }
            }
        }
    }

    /**
     * Every answer leaves through here. save is true only for a fresh non-null fix, which is then
     * reused by later getLocation calls without forceRefresh. With no delegate, the answer is
     * dropped.
     */
    private void respondeLocation(LocationWithName newLocation, boolean save) {
        if (save)
            newLocation.saveLocation(mSettings,"Location");

        if (mLocationDelegate != null)
            mLocationDelegate.locationResponse(newLocation);
    }

    private void getLocationFromSystem() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria crta = new Criteria();
        crta.setAccuracy(Criteria.ACCURACY_COARSE);
        crta.setPowerRequirement(Criteria.POWER_LOW);
        crta.setCostAllowed(false);
        String provider;

        // Providers are tried in this order: network (only while Tools.isInternetConnected reports
        // a connection), then GPS, then passive. The last resort is getBestProvider for coarse,
        // low-power, no-cost criteria, which may return null.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && Tools.isInternetConnected(mContext)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    provider = LocationManager.PASSIVE_PROVIDER;
                } else {
                    provider = locationManager.getBestProvider(crta, true);
                }
            }
        }

        if (provider != null) {
            // The last known fix can be old; it is accepted as it is, geocoded and saved.
            Location location = locationManager.getLastKnownLocation(provider);
            if ((location != null) && !forceSingleUpdateIfGetLocation) {
                respondeLocation(new LocationWithName(location, getLocality(location, mContext)), true);
            } else{
                Log.d("SwA", "Request location");
                // The flag is reset before the timeout is scheduled, so a flag left over from an
                // earlier request cannot silence this one.
                singleUpdateResponded = false;
                final LocationProvider locationListener = this;

                // Give up after 5 seconds if no single update arrived
                Handler handler = new Handler();
                // The Handler runs on the calling thread's looper. After 5000 ms without an
                // update, it answers null and removes the listener, so a late fix cannot answer a
                // second time.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!singleUpdateResponded) {
                            respondeLocation(null, false);
                            locationManager.removeUpdates(locationListener);
                        }
                    }
                }, 5000);

                // With a null Looper, the update is delivered on the calling thread's looper, the
                // same one that runs the timeout.
                locationManager.requestSingleUpdate(provider, locationListener, null);
            }
        } else {
            // No usable provider means an immediate null answer, with no timeout involved.
            respondeLocation(null, false);
        }

    }

    /**
     * Reverse-geocodes to at most one address in English, and an IOException just leaves the list
     * empty. When no locality is found, it falls back to the raw coordinates: latitude 48.137 and
     * longitude 11.575 give "48.137000 11.575000" in a locale that uses a dot as decimal
     * separator.
     */
    public static String getLocality(Location location, Context context) {
        Geocoder geoCoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> listAddress = null;

        try {
            listAddress = geoCoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
        } catch (IOException e) { }
        String locality = "";
        if (listAddress != null && listAddress.size() > 0) {
            // Address.getLocality may return null, which the check below also covers.
            locality = listAddress.get(0).getLocality();
        }
        if (locality == null || locality.isEmpty())
            locality = String.format("%f %f",location.getLatitude(),location.getLongitude());
        return locality;
    }

    /**
     * Set true by onLocationChanged or onProviderDisabled, and read by the timeout runnable to
     * decide whether it still has to answer.
     */
    boolean singleUpdateResponded;
    @Override
    public void onLocationChanged(Location location) {
        // The flag is set before responding, so the pending timeout stays silent.
        singleUpdateResponded = true;
        respondeLocation(new LocationWithName(location,getLocality(location, mContext)), true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("","onStatusChanged: onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("","onStatusChanged: onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("","onStatusChanged: onProviderDisabled");
        // A disabled provider ends the request with a null response and suppresses the timeout.
        // The request is removed too, so a later fix does not answer a second time.
        singleUpdateResponded = true;
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        respondeLocation(null, false);
    }

}
