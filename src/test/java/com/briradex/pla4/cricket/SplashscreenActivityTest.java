/*
 * Starts SplashscreenActivity under Robolectric three ways and checks which dialog it ends on:
 * with the test server, with a version code set as a system property, and with no active network.
 * resetVersion clears that property after every test so it can't reach later tests in the same
 * JVM.
 */
package com.briradex.pla4.cricket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: base key, version check, licence check (always refused here), offline. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    @After
    public void resetVersion() {
        System.clearProperty("pla4.version_code");
    }

    @Test
    public void startEndsOnTheNotLicencedDialog() {
        TestSupport.server();
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().toString().contains("not licenced"));
        // The activity stays open behind the dialog.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void newerServerVersionShowsUpdateAndStops() {
        TestSupport.server();
        System.setProperty("pla4.version_code", "65");
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Update Available"));
        // Idles the looper once more so that a licence dialog would have had a chance to show
        // before the check below.
        TestSupport.waitUntil(() -> true);
        assertFalse(TestSupport.dialogTexts().toString().contains("not licenced"));
    }

    @Test
    public void offlineShowsNoInternetAndOkClosesTheApp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and no test server started. The dialog is already up when setup
        // returns, so no wait is needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        assertTrue(TestSupport.dialogTexts().contains("No Internet found"));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button finishes the splash, which may take looper passes.
        TestSupport.waitUntil(splash::isFinishing);
    }
}
