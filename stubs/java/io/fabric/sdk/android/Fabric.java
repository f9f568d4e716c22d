// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by Maven Central; it reports
// to Fabric's servers). with() starts nothing: the kits log to android.util.Log by themselves.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "Initializing " + kit.getClass().getSimpleName() + " (logs to logcat)");
            }
        }
        return singleton;
    }
}
