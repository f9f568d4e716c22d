/*
 * Drives profile editing in ProfileActivity through its drawer header against the test server.
 * openEditor opens the activity, opens the drawer without animation and waits for
 * EditProfileFragment. The tests then change the name and password, the phone number through an
 * OTP, the picture, the birth date and batting style, and a sponsor. pickAndCrop plays both the
 * gallery and the crop screen by handing results back to the host activity. Each result is checked
 * in the server's user record, read as a locked copy by stored, or in uploaded files read by
 * uploaded.
 */
package com.briradex.pla4.cricket.Profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Util.CropImage.CropImage;
import com.briradex.pla4.cricket.Profile.friendsearch.AddSponsorsFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.EditProfileFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.OtpFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PhoneNumberFragment;
import com.msg91.sendotp.library.PhoneNumberUtils;
import com.msg91.sendotp.library.SendOtpVerification;
import com.msg91.sendotp.library.internal.Iso2Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: edit profile (drawer header "change account") and change the phone number with an OTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /**
     * Takes the lock and parses a fresh object from the record's text, so the copy is read whole
     * and later server changes do not alter it.
     */
    private static JSONObject stored(JSONObject user) throws Exception {
        synchronized (TestSupport.server().store()) {
            return new JSONObject(TestSupport.server().store().users.get(user.getString("_id")).toString());
        }
    }

    private static ProfileActivity openEditor() {
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Tapping the menu button only starts the drawer's slide.
        TestSupport.tap(activity.findViewById(R.id.menu));
        // the menu starts the drawer's slide; Robolectric draws no animation frames, so the slide is ended at once
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(android.support.v4.view.GravityCompat.START, false);
        // The header's "change account" entry opens the profile editor.
        TestSupport.tap(drawer.getHeaderView(0).findViewById(R.id.change_account));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof EditProfileFragment);
        return activity;
    }

    @Test
    public void nameAndPasswordChangesAreCheckedAndSaved() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000051");
        ProfileSession.signIn(me);
        ProfileActivity activity = openEditor();

        // The name row opens a dialog whose fields and save button are looked up on that dialog,
        // not on the activity.
        TestSupport.tap(activity.findViewById(R.id.n));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("");
        TestSupport.tap(sheet.findViewById(R.id.save));
        // Read at once with no wait, so the empty name is refused locally.
        assertEquals("Enter name", TestSupport.toast());
        ((EditText) sheet.findViewById(R.id.name)).setText("Asha R Rao");
        TestSupport.tap(sheet.findViewById(R.id.save));
        TestSupport.waitUntil(() -> "Asha R Rao".equals(stored(me).getString("name")));
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // The new name must also reach the drawer header, not only the server record.
        TestSupport.waitUntil(() -> "Asha R Rao".equals(((TextView) drawer.getHeaderView(0).findViewById(R.id.name)).getText().toString()));

        TestSupport.tap(activity.findViewById(R.id.pas));
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.oldpassword)).setText("wrong1");
        ((EditText) password.findViewById(R.id.password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass1");
        TestSupport.tap(password.findViewById(R.id.save));
        // The checks come in this order: old password, then a minimum length of 6, then the
        // repeated password matching. Each toast is read without waiting.
        assertEquals("Invalid old password", TestSupport.toast());
        ((EditText) password.findViewById(R.id.oldpassword)).setText("secret1");
        ((EditText) password.findViewById(R.id.password)).setText("abc");
        ((EditText) password.findViewById(R.id.rpassword)).setText("abc");
        TestSupport.tap(password.findViewById(R.id.save));
        assertEquals("Password should be minimum 6 characters", TestSupport.toast());
        ((EditText) password.findViewById(R.id.password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass2");
        TestSupport.tap(password.findViewById(R.id.save));
        assertEquals("Repeat password should with match new", TestSupport.toast());
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass1");
        TestSupport.tap(password.findViewById(R.id.save));
        // Only the fourth attempt passes every check; the stored password then becomes the new
        // one.
        TestSupport.waitUntil(() -> "newpass1".equals(stored(me).getString("password")));
    }

    @Test
    public void phoneNumberChangesAfterTheOtp() throws Exception {
        TestSupport.server();
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // A ready SIM with the country code "in" gives the OTP library a default country to build
        // the number's key from.
        org.robolectric.Shadows.shadowOf(telephony).setSimCountryIso("in");
        org.robolectric.Shadows.shadowOf(telephony).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000052");
        // A second user owns the first number typed below, so that attempt must be refused.
        ProfileSession.register("Other Owner", "Pune", "9800000053");
        ProfileSession.signIn(me);
        ProfileActivity activity = openEditor();
        TestSupport.tap(activity.findViewById(R.id.m));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PhoneNumberFragment);
        EditText number = (EditText) activity.findViewById(R.id.mobile_number);
        number.setText("9800000053");
        TestSupport.tap(activity.findViewById(R.id.send_otp));
        // The duplicate number is refused after a round trip, so the toast is awaited.
        TestSupport.waitUntil(() -> "This Mobile Number is registered with another account".equals(TestSupport.toast()));

        number.setText("9800000054");
        TestSupport.tap(activity.findViewById(R.id.send_otp));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof OtpFragment);
        // The key is the library's prefix for the device's default country followed by the typed
        // number. It is the same key under which the issued code is then looked up.
        String key = Iso2Phone.getPhone(PhoneNumberUtils.getDefaultCountryIso(RuntimeEnvironment.getApplication())) + "9800000054";
        // The code is issued asynchronously, so the test waits for it before typing it in.
        TestSupport.waitUntil(() -> SendOtpVerification.getIssuedCode(key) != null);
        ((EditText) activity.findViewById(R.id.enter_otp)).setText(SendOtpVerification.getIssuedCode(key));
        TestSupport.tap(activity.findViewById(R.id.verify_otp));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof EditProfileFragment);
        // The number is stored once the OTP is verified and the editor is shown again.
        assertEquals("9800000054", stored(me).getString("phone_number"));
    }

    /** "Choose from Gallery" in the open chooser, a 300x200 picture picked, the crop screen saved; answers the host. */
    private static void pickAndCrop(ProfileActivity activity) throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item position 1 is the gallery choice; the host must then have started a pick-for-result
        // intent.
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A blank 300x200 PNG in the cache dir serves as the picked image, handed back as the pick
        // result's data URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the pick makes the host start the crop screen for a result. That intent is
        // used to build and run CropImage directly.
        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // The crop screen's Save button is found by its text anywhere in the window.
        TestSupport.tap(find((ViewGroup) crop.getWindow().getDecorView(), v -> v instanceof Button && "Save".equals(((Button) v).getText().toString())));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is sent back to the host with the same intent it was started with, which
        // lets the host match the request.
        host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /**
     * Depth-first, in child order: each child is tested before its own children are searched. The
     * first match wins, and null means none; the group passed in is never tested itself.
     */
    private static View find(ViewGroup group, java.util.function.Predicate<View> wanted) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            View found = wanted.test(v) ? v : v instanceof ViewGroup ? find((ViewGroup) v, wanted) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Bitmap uploaded(String key) {
        // Reads the file under the app's files dir at "s3/sample-bucket/" plus the key.
        // BitmapFactory returns null if it is missing or can't be decoded.
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "s3/sample-bucket/" + key).getPath());
    }

    /** Signed in as me, the camera and storage allowed, the editor open and a new picture picked and cropped. */
    private static ProfileActivity editorWithANewPicture(JSONObject me) throws Exception {
        ProfileSession.signIn(me);
        // Permissions are granted before the editor opens, so the change-picture tap can go
        // straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = openEditor();
        TestSupport.tap(activity.findViewById(R.id.change_pic));
        pickAndCrop(activity);
        return activity;
    }

    @Test
    public void pictureIsCroppedSquareUploadedAndSaved() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000055");
        ProfileActivity activity = editorWithANewPicture(me);
        String key = "profiles/" + me.getString("_id") + ".jpg";
        // The stored picture URL is built from the same key as the uploaded file, ending in the
        // user's id and ".jpg".
        TestSupport.waitUntil(() -> ("https://s3.ap-south-1.amazonaws.com/sample-bucket/" + key).equals(stored(me).getString("profile_pic")));
        Bitmap picture = uploaded(key);
        // The 300x200 source must come out square after cropping.
        assertEquals(picture.getWidth(), picture.getHeight());
        // Saving the picture must leave the password unchanged.
        assertEquals("secret1", stored(me).getString("password"));
    }

    /** After a new picture the next edits save their own fields; a profile without a birth date opens the picker. */
    @Test
    public void birthDateAndBattingStyleAfterANewPictureAreSaved() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000057");
        ProfileActivity activity = editorWithANewPicture(me);
        // Waiting for the picture save first keeps it from mixing with the edits below.
        TestSupport.waitUntil(() -> stored(me).getString("profile_pic").endsWith(".jpg"));

        TestSupport.tap(activity.findViewById(R.id.d));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1990, 4, 12) is 12 May 1990. It is stored as
        // day/month/year with no zero padding: "12/5/1990".
        date.updateDate(1990, 4, 12);
        TestSupport.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitUntil(() -> "12/5/1990".equals(stored(me).getString("dob")));

        TestSupport.tap(activity.findViewById(R.id.playing_style_ll));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.tap(sheet.findViewById(R.id.batting_style));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.tap(sheet.findViewById(R.id.save));
        TestSupport.waitUntil(() -> "Left handed".equals(stored(me).getString("batting_style")));
    }

    @Test
    public void sponsorWithAPictureIsAddedThenDeleted() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000056");
        ProfileSession.signIn(me);
        ProfileActivity activity = openEditor();
        TestSupport.tap(activity.findViewById(R.id.add));
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof AddSponsorsFragment);
        ((EditText) activity.findViewById(R.id.name)).setText("Kirti Sports");
        // The sponsor's picture button opens the same chooser that pickAndCrop answers.
        TestSupport.tap(activity.findViewById(R.id.edit_event));
        pickAndCrop(activity);
        TestSupport.tap(activity.findViewById(R.id.save));
        // Both conditions are needed: back on the editor, and exactly one sponsor stored.
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof EditProfileFragment
                && stored(me).getJSONArray("sponsors").length() == 1);
        JSONObject sponsor = stored(me).getJSONArray("sponsors").getJSONObject(0);
        assertEquals("Kirti Sports", sponsor.getString("sponsor_name"));
        Bitmap banner = uploaded("sponsors/" + sponsor.getString("sponsor_id") + ".jpg");
        // The banner must have a 5:2 shape within 0.05; for example, 500 by 200 gives 2.5.
        assertEquals(5f / 2f, (float) banner.getWidth() / banner.getHeight(), 0.05f);
        RecyclerView sponsors = (RecyclerView) activity.findViewById(R.id.sponsors_list);
        // The list is awaited until it has laid out its one row.
        TestSupport.waitUntil(() -> sponsors.getChildCount() == 1);
        assertTrue(TestSupport.texts(sponsors.getChildAt(0)).contains("Kirti Sports"));

        TestSupport.tap(sponsors.getChildAt(0).findViewById(R.id.more));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a group containing it, so both
        // cases are handled.
        ListView items = (ListView) (popup instanceof ListView ? popup : find((ViewGroup) popup, v -> v instanceof ListView));
        assertEquals("Delete", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        // Deleting the only sponsor empties the stored list and hides the sponsors list.
        TestSupport.waitUntil(() -> stored(me).getJSONArray("sponsors").length() == 0 && sponsors.getVisibility() == View.GONE);
    }
}
