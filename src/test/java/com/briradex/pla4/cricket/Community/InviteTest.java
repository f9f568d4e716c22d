package com.briradex.pla4.cricket.Community;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briradex.pla4.cricket.Community.invite.ManageInviteFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job: invite playmates from the community's invite screen; accept one join request and ignore another. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void theAdminInvitesAPlaymateAcceptsOneRequestAndIgnoresAnother() throws Exception {
        TestSupport.server();
        JSONObject admin = CommunitySession.register("Invite Admin", "Miraj");
        JSONObject mate = CommunitySession.register("Invited Mate", "Miraj");
        JSONObject asker = CommunitySession.register("Asking Player", "Miraj");
        JSONObject other = CommunitySession.register("Other Asker", "Miraj");
        CommunitySession.call("update_relationship", new JSONObject().put("user_id", admin.getString("_id")).put("friend_id", mate.getString("_id")).put("relationship", "request"));
        CommunitySession.call("update_relationship", new JSONObject().put("user_id", mate.getString("_id")).put("friend_id", admin.getString("_id")).put("relationship", "accept"));
        String id = CommunitySession.community(admin, "Miraj Masters", "public", 10L).getString("_id");
        for (JSONObject user : new JSONObject[]{asker, other}) {
            CommunitySession.call("update_community_relationship", new JSONObject().put("player_id", user.getString("_id"))
                    .put("user_id", user.getString("_id")).put("community_id", id).put("relationship", "REQUESTED"));
        }

        CommunitySession.signIn(admin);
        CommunityActivity activity = CommunitySession.open("fragment", "community_profile", "type", "notifications", "id", id);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.bottom_navigation) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.invite) != null);
        activity.findViewById(R.id.invite).performClick();
        TestSupport.waitUntil(() -> CommunitySession.shown(activity) instanceof ManageInviteFragment && activity.findViewById(R.id.pla4) != null);

        activity.findViewById(R.id.pla4).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_all) != null);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((CheckBox) sheet.findViewById(R.id.select_all)).performClick();
        TestSupport.waitUntil(() -> true);
        sheet.findViewById(R.id.ok).performClick();
        TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.sent)).getText().toString().equals("Sent [1]"));
        JSONObject invites = CommunitySession.call("community_invite/" + id, null).getJSONObject("data");
        assertEquals(mate.getString("_id"), invites.getJSONObject("invites").getJSONArray("pendinginvites").getJSONObject(0).getString("_id"));

        RecyclerView requests = activity.findViewById(R.id.requests);
        TestSupport.waitUntil(() -> requests.getAdapter() != null);
        requests.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        requests.layout(0, 0, 1000, 2000);
        requests.getChildAt(0).findViewById(R.id.accept).performClick();
        requests.getChildAt(1).findViewById(R.id.cancel).performClick();
        TestSupport.waitUntil(() -> CommunitySession.call("community_invite/" + id, null).getJSONObject("data")
                .getJSONObject("requests").getJSONArray("requestsignored").length() == 1);
        JSONObject answered = CommunitySession.call("community_invite/" + id, null).getJSONObject("data").getJSONObject("requests");
        assertEquals(asker.getString("_id"), answered.getJSONArray("requestsaccepted").getJSONObject(0).getString("_id"));
        assertEquals(other.getString("_id"), answered.getJSONArray("requestsignored").getJSONObject(0).getString("_id"));
        assertEquals(1, CommunitySession.call("community_members/" + id, null).getJSONObject("data").getJSONArray("members").length());
    }
}
