// Stand-in for Google Play services location for running under Robolectric (there is no Play services
// app): it hands on to android.location.LocationManager. requestLocationUpdates posts, on the given
// looper (or the calling thread's when null), the last known fix of the GPS provider, else of the
// network provider, to the callback as a LocationResult, and repeats that every request interval;
// while no fix is known nothing is delivered. removeLocationUpdates stops it. As the real client does,
// requestLocationUpdates throws SecurityException when the app holds neither ACCESS_FINE_LOCATION nor
// ACCESS_COARSE_LOCATION. A run sets the fix with Robolectric's ShadowLocationManager
// (setLastKnownLocation / simulateLocation).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, Update> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
        }
        removeLocationUpdates(callback);
        Update update = new Update(new Handler(looper != null ? looper : Looper.myLooper()), callback,
                request.intervalMillis);
        updates.put(callback, update);
        update.handler.post(update);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Update update = updates.remove(callback);
        if (update != null) {
            update.handler.removeCallbacks(update);
        }
    }

    private class Update implements Runnable {

        final Handler handler;
        final LocationCallback callback;
        final long intervalMillis;

        Update(Handler handler, LocationCallback callback, long intervalMillis) {
            this.handler = handler;
            this.callback = callback;
            this.intervalMillis = intervalMillis;
        }

        @Override
        public void run() {
            Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (fix != null) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(fix)));
            }
            if (updates.get(callback) == this) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    }
}
