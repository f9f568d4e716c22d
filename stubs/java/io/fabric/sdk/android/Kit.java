// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the type Fabric.with takes. Fabric and
// Crashlytics are served only by Fabric's own repository, not Maven Central, and report to
// Fabric's servers; the stand-ins log to android.util.Log instead.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
