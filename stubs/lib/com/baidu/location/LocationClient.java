/*
 * Stand-in for the Baidu location SDK's LocationClient: start() hands the phone's last known fix
 * from Android's LocationManager (GPS provider, else network) to the listeners on the main thread,
 * with its coordinates unchanged. With no fix, nothing is delivered. stop() drops a fix not yet
 * delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads a fix Android already holds instead of locating anew, as the SDK's client does through
     * its own location service.
     */
    public void start() {
        mainHandler.post(() -> {
            Location fix = lastFix();
            if (fix == null) {
                return;
            }
            BDLocation location = new BDLocation();
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    private Location lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // no location permission: no fix
            return null;
        }
    }
}
