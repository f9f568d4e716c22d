/*
 * Drives RegistrationActivity through Robolectric against a StubServer by typing into its fields
 * and tapping its buttons. It then checks toasts, the fragment in register_container, the next
 * started activity, the server's store and the local Realm store. setUp clears every Realm table
 * these flows write, so each test starts with no signed-in profile and the countProfiles checks
 * can expect exactly one. Accounts a test needs beforehand are posted straight to the registration
 * route, and server records are read or edited only while holding the store's monitor. The private
 * helpers chain the screens in order: intro, social choice, email and password, mobile number,
 * OTP, city and country, referral.
 */
package com.briradex.pla4.cricket.LoginRegistration;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.IntroFragment;
import com.briradex.pla4.cricket.NewDeviceWarning;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SplashscreenActivity;
import com.briradex.pla4.cricket.Util.TokenStore;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.AppConfig;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.data.model.Player;
import com.briradex.pla4.cricket.data.model.Scorecard;
import com.briradex.pla4.cricket.data.model.Squad;
import com.briradex.pla4.cricket.data.model.Stats;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.msg91.sendotp.library.SendOtpVerification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.realm.Realm;
import io.realm.RealmObject;

import stubserver.StubServer;

import static com.briradex.pla4.cricket.TestSupport.post;
import static com.briradex.pla4.cricket.TestSupport.server;
import static com.briradex.pla4.cricket.TestSupport.tap;
import static com.briradex.pla4.cricket.TestSupport.toast;
import static com.briradex.pla4.cricket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up and sign-in, started as the splash starts RegistrationActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

    /**
     * Used by the helpers that read the server's users, wallets and devices maps.
     */
    private StubServer server;
    /**
     * Set by start() and replaced each time a helper opens the flow again, so later view lookups
     * and shadows use the newest instance.
     */
    private RegistrationActivity activity;

    @Before
    public void setUp() {
        server = server();
        // The phone's SIM is a US one: numbers are checked and dialled as US numbers (+1).
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // Nobody is signed in on this device yet.
        Realm realm = Realm.getDefaultInstance();
        // One transaction deletes every row of the eight model tables, so no session, profile or
        // cached data is left over from another test.
        realm.executeTransaction(r -> {
            for (Class<? extends RealmObject> table : Arrays.asList(UserSession.class, EventData.class, InningsStore.class,
                    AppConfig.class, Player.class, Scorecard.class, Squad.class, Stats.class)) {
                r.where(table).findAll().deleteAllFromRealm();
            }
        });
    }

    @Test
    public void introSlidesLeadToTheSignInChoice() {
        start();
        assertTrue(shown() instanceof IntroFragment);
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        // The intro has five slides with one dot each, so four Next taps move from the first slide
        // to the last.
        assertEquals(5, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_next);
        }
        // On the last slide Next reads Start and Skip is hidden; the fifth tap leaves the intro.
        assertEquals("Start", ((TextView) activity.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_skip).getVisibility());
        click(R.id.btn_next);
        waitUntil(() -> shown() instanceof SocialLoginFragment);
    }

    @Test
    public void registerByEmailStoresTheAccountWithTheSignUpCredit() throws Exception {
        // An account that already owns this email and number, so both duplicate checks below find
        // a match.
        register("taken@example.com", "2015550100", "secret1", "");
        start();
        click(R.id.btn_skip);
        waitUntil(() -> shown() instanceof SocialLoginFragment);
        click(R.id.signup);
        waitUntil(() -> shown() instanceof EmailPasswordFragment);
        type(R.id.email, "taken@example.com");
        type(R.id.password, "secret1");
        type(R.id.rpassword, "secret1");
        click(R.id.next);
        waitUntil(() -> "This email id is already registered".equals(toast()));
        // Only the email changes; the password fields keep their text, so the retry passes
        // validation.
        type(R.id.email, "new.player@example.com");
        click(R.id.next);
        waitUntil(() -> shown() instanceof MobileNumberFragment);

        type(R.id.mobile_number, "2015550100");
        click(R.id.send_otp);
        waitUntil(() -> "This Mobile Number is already registered with other account".equals(toast()));
        type(R.id.mobile_number, "2015550101");
        click(R.id.send_otp);
        waitUntil(() -> shown() instanceof OtpFragment);
        // Any text that differs from the issued code is refused with a toast, and the OTP screen
        // stays.
        type(R.id.enter_otp, "wrong");
        click(R.id.verify_otp);
        waitUntil(() -> "Invalid OTP.Please Recheck".equals(toast()));
        // The code is issued for the number with the prefix 1, the US code from the SIM country
        // set in setUp.
        verifyOtp("12015550101");

        fillCityCountry("New Player");
        // Skipping the referral step ends sign-up with the plain credit.
        click(R.id.skip);
        waitUntil(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briradex.pla4.cricket.Profile.ProfileActivity", next.getComponent().getClassName());
        assertEquals("sportcenter", next.getStringExtra("fragment"));
        JSONObject user = user("new.player@example.com");
        // 100 is the plain sign-up credit, which registrationCreditTransactions also checks.
        assertEquals("100", user.getString("wallet_points"));
        assertEquals("2015550101", user.getString("phone_number"));
        assertEquals("New Player", user.getString("name"));
        assertEquals(1, new CricketRepository().countProfiles());
        // The profile stored locally is the server's new record, matched by _id.
        assertEquals(user.getString("_id"), new JSONObject(new CricketRepository().getProfile().getUserJson()).getString("_id"));
    }

    @Test
    public void signUpWithAReferralCodeCreditsBothAccounts() throws Exception {
        // The referrer's code is FRIEND, and its _id is the key used to read its server record at
        // the end.
        String friend = register("referrer@example.com", "2015550110", "secret1", "FRIEND").getString("_id");
        signUpUntilReferral("referred@example.com", "2015550111");
        type(R.id.referral, "NOSUCH");
        click(R.id.end);
        waitUntil(() -> "Invalid referral code".equals(toast()));
        // A refused code leaves the new account unsaved on the server.
        assertNull(userOrNull("referred@example.com"));

        // Typed in lower case against the stored FRIEND, so this step passes only if the code is
        // accepted regardless of case.
        type(R.id.referral, "friend");
        click(R.id.end);
        waitUntil(() -> activity.isFinishing());
        assertEquals("com.briradex.pla4.cricket.Profile.ProfileActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = user("referred@example.com");
        // The referred user gets 120; the referrer also ends at 120, and its referral count rises
        // from 0 to 1.
        assertEquals("120", user.getString("wallet_points"));
        synchronized (server.store()) {
            assertEquals("120", server.store().users.get(friend).getString("wallet_points"));
            assertEquals(1, server.store().users.get(friend).getJSONObject("referral").getInt("count"));
        }
    }

    /** Rule: the credit transactions the client builds for a referred sign-up and for a plain one. */
    @Test
    public void registrationCreditTransactions() throws Exception {
        register("inviter@example.com", "2015550120", "secret1", "INVITE");
        signUpUntilReferral("invited@example.com", "2015550121");
        type(R.id.referral, "INVITE");
        click(R.id.end);
        waitUntil(() -> activity.isFinishing());
        // history() returns each wallet's latest entry, so these are the two credits made by this
        // sign-up.
        JSONObject mine = history("invited@example.com");
        JSONObject friends = history("inviter@example.com");
        assertTransaction(mine, "120", "sku_referral_new_registration");
        assertTransaction(friends, "20", "sku_referral");
        // Each credit carries its own order id, and the two made by one sign-up must differ.
        assertTrue(!mine.getJSONObject("purchase_info").getString("orderId")
                .equals(friends.getJSONObject("purchase_info").getString("orderId")));

        // A second sign-up in the same test, without a code, gets the plain credit instead.
        signUpUntilReferral("plain@example.com", "2015550122");
        click(R.id.skip);
        waitUntil(() -> activity.isFinishing());
        assertTransaction(history("plain@example.com"), "100", "sku_new_registration");
    }

    @Test
    public void signInWithEmailOrMobileNumberAndPassword() throws Exception {
        register("member@example.com", "2015550130", "secret1", "");
        openSignIn();
        type(R.id.email, "nobody@example.com");
        type(R.id.password, "secret1");
        click(R.id.login);
        // An unknown identifier is reported without judging the password.
        waitUntil(() -> "Email or Mobile Number does not exists".equals(toast()));
        type(R.id.email, "member@example.com");
        type(R.id.password, "wrong1");
        click(R.id.login);
        waitUntil(() -> "Wrong password".equals(toast()));
        // The bare number, without the +1 prefix, signs in the same account as its email.
        type(R.id.email, "2015550130");
        type(R.id.password, "secret1");
        click(R.id.login);
        waitUntil(() -> activity.isFinishing());

        assertEquals(SplashscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = user("member@example.com");
        // The token saved on the phone must equal both the server's device token for the account
        // and the one in the activity's user data.
        assertEquals(user.getString("device_token_cricket"), TokenStore.getToken(activity));
        assertEquals(activity.getUserData().getString("device_token_cricket"), TokenStore.getToken(activity));
        assertEquals(1, new CricketRepository().countProfiles());
    }

    /** Rule: the sign-in form checks the identifier (email, or digits as a phone number) before the password. */
    @Test
    public void signInFormChecks() {
        openSignIn();
        String[][] cases = {
                {"12", "secret1", "Enter valid Email ID or Mobile Number"},
                {"not-an-email", "secret1", "Enter valid Email ID or Mobile Number"},
                {"123", "secret1", "Enter valid Email ID or Mobile Number"},
                {"someone@example.com", "", "Enter valid password"},
                {"2015550199", "", "Enter valid password"},
        };
        for (String[] c : cases) {
            // Clears earlier toasts so toast() returns only the one raised by this case.
            ShadowToast.reset();
            type(R.id.email, c[0]);
            type(R.id.password, c[1]);
            click(R.id.login);
            // The identifier is used as the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], toast());
        }
    }

    @Test
    public void googleLoginRegistersANewUserAndSignsInAKnownOne() throws Exception {
        // Granting GET_ACCOUNTS up front lets the Google flow read accounts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        openSocialLogin();
        googleSignIn();
        waitUntil(() -> shown() instanceof MobileNumberFragment);
        // Each screen has its own heading: the number screen shows one title and the OTP screen
        // another.
        assertEquals("Pla4 Registration", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        type(R.id.mobile_number, "2015550140");
        click(R.id.send_otp);
        waitUntil(() -> shown() instanceof OtpFragment);
        assertEquals("SportsApp Registration", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        verifyOtp("12015550140");
        fillCityCountry("Test Player");
        click(R.id.skip);
        waitUntil(() -> activity.isFinishing());
        // The email and social id come from the Google result; no field typed here supplies them.
        JSONObject user = user("test.player@example.com");
        assertEquals("100000000000000000001", user.getString("social_id"));
        assertEquals("google+", user.getString("loggedin_via"));

        // Opening the flow again with the same Google identity finds the account and goes straight
        // to the splash, skipping every sign-up screen.
        openSocialLogin();
        googleSignIn();
        waitUntil(() -> activity.isFinishing());
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user("test.player@example.com").getString("device_token_cricket"), TokenStore.getToken(activity));
    }

    @Test
    public void facebookLoginSignsInAKnownUser() throws Exception {
        register("fbfan@example.com", "2015550170", "secret1", "");
        synchronized (server.store()) { // the account was made by a Facebook sign-up of the stand-in's test identity
            user("fbfan@example.com").put("social_id", "tfb-10000000001");
        }
        openSocialLogin();
        click(R.id.authButton);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // Returning RESULT_OK with an empty intent completes the Facebook activity; the known
        // account then signs in and the activity finishes.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> activity.isFinishing());
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user("fbfan@example.com").getString("device_token_cricket"), TokenStore.getToken(activity));
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        register("forgetful@example.com", "2015550150", "secret1", "");
        openSignIn();
        click(R.id.forgotpassword_layout);
        waitUntil(() -> shown() instanceof MobileNumberFragment);
        // A number with no account is refused before any code is sent.
        type(R.id.mobile_number, "2015550159");
        click(R.id.send_otp);
        waitUntil(() -> "This Mobile Number is not registered with any account".equals(toast()));
        type(R.id.mobile_number, "2015550150");
        click(R.id.send_otp);
        waitUntil(() -> shown() instanceof OtpFragment);
        verifyOtp("12015550150");
        waitUntil(() -> shown() instanceof ChangePasswordFragment);
        type(R.id.password, "newpass1");
        type(R.id.rpassword, "newpass1");
        click(R.id.change);
        waitUntil(() -> "Password Changed Successfully".equals(toast()));
        waitUntil(() -> shown() instanceof SocialLoginFragment);
        // The server record now holds the new password exactly as typed.
        assertEquals("newpass1", user("forgetful@example.com").getString("password"));
    }

    @Test
    public void newDeviceWarningLogsOutAndClearsTheSession() throws Exception {
        register("moved@example.com", "2015550160", "secret1", "");
        openSignIn();
        type(R.id.email, "moved@example.com");
        type(R.id.password, "secret1");
        click(R.id.login);
        waitUntil(() -> activity.isFinishing());
        String id = user("moved@example.com").getString("_id");

        // Built on its own after the sign-in has left one stored profile and a device entry on the
        // server.
        NewDeviceWarning warning = Robolectric.buildActivity(NewDeviceWarning.class).setup().get();
        tap(warning.findViewById(R.id.login));
        waitUntil(warning::isFinishing);
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(warning).getNextStartedActivity().getComponent().getClassName());
        // Tapping its login button removed the local profile and the server's device entry for the
        // account, then restarted at the splash.
        assertEquals(0, new CricketRepository().countProfiles());
        synchronized (server.store()) {
            assertTrue(!server.store().devices.containsKey(id));
        }
    }

    // ------------------------------------------------------------------ helpers

    private void start() {
        // Builds a fresh activity through its whole life cycle, then waits until its first
        // fragment is attached.
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        waitUntil(() -> shown() != null);
    }

    /**
     * Skips the intro slides to reach the screen offering sign-in, sign-up and the social buttons.
     */
    private void openSocialLogin() {
        start();
        click(R.id.btn_skip);
        waitUntil(() -> shown() instanceof SocialLoginFragment);
    }

    private void openSignIn() {
        openSocialLogin();
        click(R.id.signin);
        waitUntil(() -> shown() instanceof LoginFragment);
    }

    private void googleSignIn() {
        click(R.id.sign_in_button);
        // The Google sign-in intent is handed back as its own result data, so the identity it
        // carries becomes the result.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
    }

    /**
     * Runs sign-up up to the referral screen and leaves the caller to skip or enter a code; every
     * account made here uses the password secret1.
     */
    private void signUpUntilReferral(String email, String number) {
        openSocialLogin();
        click(R.id.signup);
        waitUntil(() -> shown() instanceof EmailPasswordFragment);
        type(R.id.email, email);
        type(R.id.password, "secret1");
        type(R.id.rpassword, "secret1");
        click(R.id.next);
        waitUntil(() -> shown() instanceof MobileNumberFragment);
        type(R.id.mobile_number, number);
        click(R.id.send_otp);
        waitUntil(() -> shown() instanceof OtpFragment);
        verifyOtp("1" + number);
        fillCityCountry("Player " + number);
    }

    /**
     * Waits until a code has been issued for the full number, then enters it. It returns once any
     * other fragment replaces the OTP screen.
     */
    private void verifyOtp(String number) {
        waitUntil(() -> SendOtpVerification.getIssuedCode(number) != null);
        type(R.id.enter_otp, SendOtpVerification.getIssuedCode(number));
        click(R.id.verify_otp);
        waitUntil(() -> !(shown() instanceof OtpFragment));
    }

    /**
     * Fills the profile fields and submits, returning only once the referral screen is shown.
     */
    private void fillCityCountry(String name) {
        waitUntil(() -> shown() instanceof CityCountryFragment);
        type(R.id.name, name);
        type(R.id.dob, "1/1/1990");
        type(R.id.city, "Bengaluru");
        type(R.id.state, "Karnataka");
        click(R.id.submit);
        waitUntil(() -> shown() instanceof ReferralCodeFragment);
    }

    /**
     * The fragment currently in register_container, or null before any is attached.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.register_container);
    }

    /**
     * Taps the view, then calls waitUntil with a condition that already holds.
     */
    private void click(int id) {
        tap(activity.findViewById(id));
        waitUntil(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Checks the fields every credit shares: the sku appears both as transaction_via and as
     * productId, the purchase state is 0 and the credit goes to pla4_cricket.
     */
    private static void assertTransaction(JSONObject t, String points, String sku) throws Exception {
        assertEquals("credit", t.getString("transaction_type"));
        assertEquals(points, t.getString("points_used"));
        assertEquals(sku, t.getString("transaction_via"));
        assertEquals(sku, t.getJSONObject("purchase_info").getString("productId"));
        assertEquals("0", t.getJSONObject("purchase_info").getString("purchaseState"));
        assertEquals("pla4_cricket", t.getJSONObject("credited_to").getString("id"));
    }

    /** A user registered through the server's own route, as an earlier sign-up would have. */
    private JSONObject register(String email, String number, String password, String code) throws Exception {
        // The name is the part of the email before @, the referral count starts at 0 and the code
        // may be empty.
        JSONObject profile = new JSONObject().put("email", email).put("phone_number", number).put("password", password)
                .put("name", email.split("@")[0]).put("social_id", "").put("wallet_points", 0)
                .put("referral", new JSONObject().put("code", code).put("count", 0));
        JSONObject body = new JSONObject().put("profile", profile).put("referral", "").put("sport", "cricket")
                .put("transaction_details", new JSONObject().put("transaction_type", "credit").put("points_used", "100"));
        // Returns the profile object nested under data in the server's reply.
        return post("registration", body).getJSONObject("data").getJSONObject("profile");
    }

    /**
     * Scans all users in turn under the store's monitor and returns the first with that email, or
     * null.
     */
    private JSONObject userOrNull(String email) {
        synchronized (server.store()) {
            for (JSONObject u : server.store().users.values()) {
                if (email.equals(u.optString("email"))) {
                    return u;
                }
            }
        }
        return null;
    }

    private JSONObject user(String email) {
        JSONObject u = userOrNull(email);
        assertTrue("no user " + email, u != null);
        return u;
    }

    private JSONObject history(String email) throws Exception {
        synchronized (server.store()) {
            // Wallets are keyed by the user's _id, and only the last history entry is returned. An
            // empty history makes getJSONObject(-1) throw a JSONException.
            JSONArray h = server.store().wallets.get(user(email).getString("_id")).getJSONArray("history");
            return h.getJSONObject(h.length() - 1);
        }
    }
}
