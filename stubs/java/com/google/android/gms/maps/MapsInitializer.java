// Stand-in for com.google.android.gms.maps.MapsInitializer (Maps SDK): readies the Maps SDK. The
// stand-in map needs nothing, so it always answers ConnectionResult.SUCCESS (0).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
