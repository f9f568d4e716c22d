package com.briradex.pla4.cricket.Profile;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.Profile.friendsearch.EditProfileFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.OtpFragment;
import com.briradex.pla4.cricket.Profile.friendsearch.PhoneNumberFragment;
import com.msg91.sendotp.library.PhoneNumberUtils;
import com.msg91.sendotp.library.SendOtpVerification;
import com.msg91.sendotp.library.internal.Iso2Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Jobs: edit profile (drawer header "change account") and change the phone number with an OTP. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private static JSONObject stored(JSONObject user) throws Exception {
        synchronized (TestSupport.server().store()) {
            return new JSONObject(TestSupport.server().store().users.get(user.getString("_id")).toString());
        }
    }

    private static ProfileActivity openEditor() {
        ProfileActivity activity = ProfileSession.open("sportcenter", null);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.change_account).performClick();
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof EditProfileFragment);
        return activity;
    }

    @Test
    public void nameAndPasswordChangesAreCheckedAndSaved() throws Exception {
        TestSupport.server();
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000051");
        ProfileSession.signIn(me);
        ProfileActivity activity = openEditor();

        activity.findViewById(R.id.n).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.name)).setText("");
        sheet.findViewById(R.id.save).performClick();
        assertEquals("Enter name", TestSupport.toast());
        ((EditText) sheet.findViewById(R.id.name)).setText("Asha R Rao");
        sheet.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> "Asha R Rao".equals(stored(me).getString("name")));
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        TestSupport.waitUntil(() -> "Asha R Rao".equals(((TextView) drawer.getHeaderView(0).findViewById(R.id.name)).getText().toString()));

        activity.findViewById(R.id.pas).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.oldpassword)).setText("wrong1");
        ((EditText) password.findViewById(R.id.password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass1");
        password.findViewById(R.id.save).performClick();
        assertEquals("Invalid old password", TestSupport.toast());
        ((EditText) password.findViewById(R.id.oldpassword)).setText("secret1");
        ((EditText) password.findViewById(R.id.password)).setText("abc");
        ((EditText) password.findViewById(R.id.rpassword)).setText("abc");
        password.findViewById(R.id.save).performClick();
        assertEquals("Password should be minimum 6 characters", TestSupport.toast());
        ((EditText) password.findViewById(R.id.password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass2");
        password.findViewById(R.id.save).performClick();
        assertEquals("Repeat password should with match new", TestSupport.toast());
        ((EditText) password.findViewById(R.id.rpassword)).setText("newpass1");
        password.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> "newpass1".equals(stored(me).getString("password")));
    }

    @Test
    public void phoneNumberChangesAfterTheOtp() throws Exception {
        TestSupport.server();
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(telephony).setSimCountryIso("in");
        org.robolectric.Shadows.shadowOf(telephony).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        JSONObject me = ProfileSession.register("Asha Rao", "Pune", "9800000052");
        ProfileSession.register("Other Owner", "Pune", "9800000053");
        ProfileSession.signIn(me);
        ProfileActivity activity = openEditor();
        activity.findViewById(R.id.m).performClick();
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof PhoneNumberFragment);
        EditText number = (EditText) activity.findViewById(R.id.mobile_number);
        number.setText("9800000053");
        activity.findViewById(R.id.send_otp).performClick();
        TestSupport.waitUntil(() -> "This Mobile Number is registered with another account".equals(TestSupport.toast()));

        number.setText("9800000054");
        activity.findViewById(R.id.send_otp).performClick();
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof OtpFragment);
        String key = Iso2Phone.getPhone(PhoneNumberUtils.getDefaultCountryIso(RuntimeEnvironment.getApplication())) + "9800000054";
        TestSupport.waitUntil(() -> SendOtpVerification.getIssuedCode(key) != null);
        ((EditText) activity.findViewById(R.id.enter_otp)).setText(SendOtpVerification.getIssuedCode(key));
        activity.findViewById(R.id.verify_otp).performClick();
        TestSupport.waitUntil(() -> ProfileSession.shown(activity) instanceof EditProfileFragment);
        assertEquals("9800000054", stored(me).getString("phone_number"));
    }
}
