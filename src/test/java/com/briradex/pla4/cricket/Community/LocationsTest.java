/*
 * Robolectric tests for the location picker on the community create form. They cover picking a map
 * point, naming it on the profile screen, listing added grounds, and deleting one through its
 * popup menu and a confirmation dialog. They also cover editing stored and added grounds in place,
 * and a map point that yields no address. Every test starts the test server, sets the device
 * location, registers and signs in a user, then calls openLocationPicker. Results are checked both
 * in the visible views and in what CricketRepository holds afterwards. Popup rows are chosen by
 * position, so the constants below must follow the menu order.
 */
package com.briradex.pla4.cricket.Community;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.location.LocationListFragment;
import com.briradex.pla4.cricket.Community.location.LocationPickerFragment;
import com.briradex.pla4.cricket.Community.location.LocationProfileFragment;
import com.briradex.pla4.cricket.Community.location.StoredLocationListFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;
import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: pick a ground on the map (reverse geocode), name it, see it in the list and delete it; from the create screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /** "Delete" in menu/loation_options. */
    private static final int DELETE_POSITION = 1;
    /** "View" in menu/loation_options. */
    private static final int ADDED_VIEW_POSITION = 0;
    /** "View" in menu/store_location_options. */
    private static final int VIEW_POSITION = 2;

    /**
     * Walks one ground through its whole life: the address shown must contain the registered city,
     * a save without a name is refused, and after deletion the community draft holds no locations.
     */
    @Test
    public void aPointOnTheMapBecomesANamedGroundThatCanBeListedAndDeleted() throws Exception {
        // Every test does its setup in this order: server, device location, register and sign in,
        // then open the activity.
        TestSupport.server();
        CommunitySession.allowLocation(18.5308, 73.8475);
        CommunitySession.signIn(CommunitySession.register("Ground Finder", "Pune"));
        CommunityActivity activity = openLocationPicker();

        TestSupport.tap(activity.findViewById(R.id.mapclick));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationProfileFragment);
        assertTrue(((TextView) activity.findViewById(R.id.address)).getText().toString().contains("Pune"));
        // The name field is still empty here, so the expected toast is the refusal; the name is
        // then typed into the same profile screen.
        TestSupport.tap(activity.findViewById(R.id.save));
        assertEquals("Please give location name", TestSupport.toast());
        ((EditText) activity.findViewById(R.id.name)).setText("Deccan Ground");
        TestSupport.tap(activity.findViewById(R.id.save));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationPickerFragment);
        // Back on the picker, the counter reads "1" after one successful save.
        assertEquals("1", ((TextView) activity.findViewById(R.id.count)).getText().toString());

        TestSupport.tap(activity.findViewById(R.id.addedLocs));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationListFragment);
        RecyclerView list = activity.findViewById(R.id.locations);
        // A RecyclerView creates its row views only when laid out, so it is measured and laid out
        // at an exact 1000x2000 size before its texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).contains("Deccan Ground"));
        // Reads the texts of the row holding the count view; the label and a count of 1 must be
        // its only texts.
        assertEquals("[Single Location Event - , 1]", TestSupport.texts((View) activity.findViewById(R.id.noofloc).getParent()).toString());
        TestSupport.tap(list.findViewById(R.id.more));
        // The MORE tap opens a popup window whose content is a ListView with one row per menu
        // item, so the test waits until a popup exists.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is clicked with no view, and with DELETE_POSITION given as both the position
        // and the id.
        items.performItemClick(null, DELETE_POSITION, DELETE_POSITION);
        TestSupport.waitUntil(() -> TestSupport.dialogTexts().contains("Are you sure, do you want to delete this location"));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The count must drop to "0" on screen; the next lines then check that the deletion also
        // reached the stored draft.
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.noofloc)).getText().toString().equals("0"));
        JSONObject draft = new CricketRepository().getCommunity();
        assertEquals(0, draft.getJSONArray("locations").length());
    }

    /**
     * Two grounds are stored in the profile before the picker opens; the second one is opened with
     * View and renamed, and it must stay in second place.
     */
    @Test
    public void aStoredGroundViewedAndUpdatedKeepsItsPlaceInTheStoredList() throws Exception {
        TestSupport.server();
        CommunitySession.allowLocation(18.5308, 73.8475);
        CommunitySession.signIn(CommunitySession.register("Ground Keeper", "Pune"));
        // Both grounds share these two objects, with every facility and security key set to "no".
        JSONObject facilities = new JSONObject(), security = new JSONObject();
        for (String key : "gates seating foodcourt restroom locker shower dressingroom wheelchair".split(" ")) {
            facilities.put(key, "no");
        }
        for (String key : "security cctv carparking bikeparking".split(" ")) {
            security.put(key, "no");
        }
        JSONArray stored = new JSONArray();
        for (String name : new String[]{"Deccan Ground", "Maharashtra Cricket Association Stadium Gahunje"}) {
            JSONObject ground = new JSONObject().put("name", name).put("facilities", facilities).put("security", security)
                    .put("pitch", "CURED").put("practicenets", "YES");
            // The remaining text fields are empty, and the address is the name plus " Road", e.g.
            // "Deccan Ground Road".
            for (String key : "landmark city state country pincode busstation railwaystation groundtype".split(" ")) {
                ground.put(key, "");
            }
            stored.put(ground.put("address", name + " Road"));
        }
        // Written as a JSON string before the activity starts, so the stored list finds both
        // grounds when it opens.
        new CricketRepository().setStoredLocations(stored.toString());
        CommunityActivity activity = openLocationPicker();
        TestSupport.tap(activity.findViewById(R.id.fab2));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof StoredLocationListFragment);
        RecyclerView list = activity.findViewById(R.id.locations);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        // a long name wraps within its width: the row keeps its MORE on screen
        assertTrue(list.getChildAt(1).findViewById(R.id.more).getRight() <= list.getWidth());
        TestSupport.tap(list.getChildAt(1).findViewById(R.id.more));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // VIEW_POSITION (2) belongs to the stored-location menu; the added-location menu uses
        // ADDED_VIEW_POSITION (0).
        items.performItemClick(null, VIEW_POSITION, VIEW_POSITION);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationProfileFragment);
        // The save button reading "Update Location" shows that the profile opened in edit mode,
        // not create mode.
        assertEquals("Update Location", ((TextView) activity.findViewById(R.id.save)).getText().toString());
        ((EditText) activity.findViewById(R.id.name)).setText("Nehru Stadium East");
        TestSupport.tap(activity.findViewById(R.id.save));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationPickerFragment);
        // Stored grounds are read back from the profile, not from the community draft: the count
        // stays 2 and only the second name changes.
        JSONArray saved = new JSONArray(new CricketRepository().getProfile().getStoredLocations());
        assertEquals(2, saved.length());
        assertEquals("Deccan Ground", saved.getJSONObject(0).getString("name"));
        assertEquals("Nehru Stadium East", saved.getJSONObject(1).getString("name"));
    }

    /** Editing the second of two added grounds changes that one and leaves the first as it was. */
    @Test
    public void anAddedGroundUpdatedKeepsItsPlaceInTheAddedList() throws Exception {
        TestSupport.server();
        CommunitySession.allowLocation(18.5308, 73.8475);
        CommunitySession.signIn(CommunitySession.register("Ground Editor", "Pune"));
        CommunityActivity activity = openLocationPicker();
        // Adds two grounds through the map, one after another; each pass waits to return to the
        // picker before tapping the map again.
        for (String name : new String[]{"Deccan Ground", "Nehru Stadium"}) {
            TestSupport.tap(activity.findViewById(R.id.mapclick));
            TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationProfileFragment);
            ((EditText) activity.findViewById(R.id.name)).setText(name);
            TestSupport.tap(activity.findViewById(R.id.save));
            TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationPickerFragment);
        }
        TestSupport.tap(activity.findViewById(R.id.addedLocs));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationListFragment);
        RecyclerView list = activity.findViewById(R.id.locations);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        TestSupport.tap(list.getChildAt(1).findViewById(R.id.more));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, ADDED_VIEW_POSITION, ADDED_VIEW_POSITION);
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationProfileFragment);
        ((EditText) activity.findViewById(R.id.name)).setText("Nehru Stadium East");
        TestSupport.tap(activity.findViewById(R.id.save));
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationPickerFragment);
        // Added grounds live in the community draft's "locations" array, in the order they were
        // added.
        JSONArray saved = new CricketRepository().getCommunity().getJSONArray("locations");
        assertEquals(2, saved.length());
        assertEquals("Deccan Ground", saved.getJSONObject(0).getString("name"));
        assertEquals("Nehru Stadium East", saved.getJSONObject(1).getString("name"));
    }

    /** A tap on a map point that has no address tells so instead of looking it up again and again; the picker stays. */
    @Test
    public void aMapPointWithoutAnAddressIsReported() throws Exception {
        TestSupport.server();
        // The test relies on these coordinates yielding no address, so the save screen never
        // opens.
        CommunitySession.allowLocation(15.0, 65.0);
        CommunitySession.signIn(CommunitySession.register("Sea Finder", "Pune"));
        CommunityActivity activity = openLocationPicker();

        TestSupport.tap(activity.findViewById(R.id.mapclick));
        TestSupport.waitUntil(() -> "No address found for this location".equals(TestSupport.toast()));
        // After the toast, the picker is still the fragment shown.
        assertTrue(CommunitySession.shown(activity) instanceof LocationPickerFragment);
    }

    /** From the communities landing, the create form's location picker, once the map has loaded. */
    private static CommunityActivity openLocationPicker() {
        // The form may not have built its add-location view yet, so the test waits for it before
        // tapping.
        CommunityActivity activity = CommunitySession.openCreateForm();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.add_location) != null);
        TestSupport.tap(activity.findViewById(R.id.add_location));
        // Waits for both the picker fragment and the hidden white cover, so callers can tap the
        // map as soon as this returns.
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof LocationPickerFragment
                && activity.findViewById(R.id.whiteview).getVisibility() == View.GONE);
        return activity;
    }
}
