// Stand-in for Google Play services location for running under Robolectric (there is no Play services
// app): hands out a FusedLocationProviderClient that reads android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
