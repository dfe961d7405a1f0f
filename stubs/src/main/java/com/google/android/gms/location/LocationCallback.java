// Stand-in for Google Play services location for running under Robolectric: receives location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
