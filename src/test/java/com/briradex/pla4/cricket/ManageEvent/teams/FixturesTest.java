/*
 * Opens a stage's match list and exercises its search sheet, its way into a match card, and its
 * export as a spreadsheet. matchList signs in, creates and opens the event, then reopens the
 * activity on the matchlist screen. searchSheet finds the live search dialog among all shown
 * dialogs, and MultiStageTest uses it as well.
 */
package com.briradex.pla4.cricket.ManageEvent.teams;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage match list's search sheet, opening a match card from it, and the export as a spreadsheet. */
@RunWith(RobolectricTestRunner.class)
public class FixturesTest {

    private static EventManagement matchList(TeamsFixture f) throws Exception {
        f.signIn().createEvent().openEvent();
        EventManagement activity = f.reopen("matchlist");
        // A not-started count of 2 shows the matches have loaded. MatchListTest.text gives null
        // while the fragment has no view, so it can be polled.
        TestSupport.waitUntil(() -> "2".equals(MatchListTest.text(TeamsFixture.current(activity), R.id.matches_not_started)));
        return activity;
    }

    /** The search sheet on screen (a progress dialog may have been shown after it). */
    static Dialog searchSheet() {
        // The dialog taken is the first that is still showing and holds a list view. While none
        // does, null is returned, which callers poll on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.list) != null) {
                return dialog;
            }
        }
        return null;
    }

    // Typing a team name keeps only that team's matches; a tap opens the match card for the organiser.
    @Test
    public void searchesAndOpensAMatch() throws Exception {
        EventManagement activity = matchList(new TeamsFixture());
        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.search_icon));
        TestSupport.waitUntil(() -> searchSheet() != null);
        Dialog sheet = searchSheet();
        RecyclerView list = sheet.findViewById(R.id.list);
        assertEquals(2, TeamsFixture.rows(list).size());
        ((EditText) sheet.findViewById(R.id.search)).setText("team 4");
        List<List<String>> rows = TeamsFixture.rows(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Team 3") && rows.get(0).contains("Team 4"));

        // The rows above come from the adapter. A tap needs the filtered row attached as a child
        // of the list, hence the wait.
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        TestSupport.tap(list.getChildAt(0));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("matchlist", card.getStringExtra("wheretogo"));
        assertEquals("Team 4", new JSONObject(card.getStringExtra("match")).getString("team2name"));
    }

    // Share writes the matches into a sheet and sends it through the FileProvider to the app picked.
    @Test
    public void exportsTheMatchesAsASpreadsheet() throws Exception {
        TeamsFixture f = new TeamsFixture();
        EventManagement activity = matchList(f);
        TeamsFixture.sheetsApp(activity);

        TestSupport.tap(TeamsFixture.current(activity).getView().findViewById(R.id.share));
        // The dialog, its list and the list's adapter may each still be null, so all three are
        // checked in that order.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter() != null);
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("[[Sheets]]", TeamsFixture.rows(apps).toString());
        TestSupport.waitUntil(() -> apps.getChildCount() == 1);
        TestSupport.tap(apps.getChildAt(0));

        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file leaves as a content URI under the app's FileProvider authority, not as a file
        // path.
        assertEquals("com.briradex.pla4.cricket.provider", uri.getAuthority());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Spring Cup"));
        // The workbook is looked for in the app's files directory first, then on external storage.
        File file = new File(activity.getFilesDir(), "pla4_cricket.xls");
        if (!file.exists()) {
            file = new File(android.os.Environment.getExternalStorageDirectory(), "pla4_cricket.xls");
        }
        // jxl's getCell takes column then row. (0,0) holds the event name, (1,2) the first
        // pairing, and (2,3) the group cell of the next row, Group-2.
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(file).getSheet(0);
        assertEquals("Spring Cup", sheet.getCell(0, 0).getContents());
        assertEquals("Team 1 vs Team 2", sheet.getCell(1, 2).getContents());
        assertEquals("Group-2", sheet.getCell(2, 3).getContents());
    }
}
