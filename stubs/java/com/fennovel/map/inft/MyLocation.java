/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): one look-up of where the
 * phone is, from the last location that the system knows. No address service is reachable here,
 * so the address given is empty.
 */
package com.fennovel.map.inft;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fennovel.map.listener.OnLocationListener;

public class MyLocation {

    private final Context mContext;
    private final OnLocationListener mListener;

    public MyLocation(Context context, OnLocationListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Reports the last known location, if any, in the given language. */
    public void onLocation(String language) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    mListener.onLocationResult(new MyLatLng(location.getLatitude(), location.getLongitude()), "");
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission: nothing to report
        }
    }
}
