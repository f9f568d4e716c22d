/*
 * Shows the teams of one seeding stage in a list and posts that seeding to the server.
 * onCreateView reads the teams JSON and the "team_seed" key from the fragment arguments, shares
 * the team array with the data manager and hands it to the list view. The Next button reads the
 * array back from the data manager, tags it with the stage named by the seed key and passes it to
 * submitSeeding. A successful post replaces this screen with StageSeedingFragment, which is also
 * where Back goes, without posting.
 */
package com.briradex.pla4.cricket.ManageEvent.seeding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.DynamicListView;
import com.briradex.pla4.cricket.adapters.TeamSeedAdapter;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedTeamsFragment extends BaseFragment
{
    JSONObject stageData;
    /**
     * Holds the array from the arguments at first, then the data manager's copy when Next is
     * tapped, and finally the server's copy after a successful post.
     */
    JSONArray teams;
    /**
     * Seed key from the arguments, such as "team_seed_two". It picks the stage fields on Next and
     * is also handed to the list view.
     */
    String teamSeed = "";
    DynamicListView listView;
    String teamLabel;
    JSONObject cachedData = new JSONObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_seedteams, container, false);

        RelativeLayout top = v.findViewById(R.id.topbar);
        setElevation(top);

        listView = v.findViewById(R.id.teamview);

        EventData dm = getDataManager().getMatch();

        // Each step can throw JSONException. Fields assigned after the failing step keep their
        // earlier values, and the setup below still runs.
        try
        {
            teams = new JSONArray(getArguments().getString("teams"));
            cachedData = new JSONObject(dm.getPlan());
            stageData = new JSONObject(dm.getPlan());
            teamSeed = getArguments().getString("team_seed");
            teamLabel = "Team";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // set the players
        getDataManager().setTeamData(teams);

        // set the list view to accept a single selection.
        TeamSeedAdapter adapter = new TeamSeedAdapter(getActivity(), teams);
        // The list view gets the teams and the seed key before the adapter is attached.
        listView.setTeamData(teams, teamSeed);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });

        RelativeLayout next = (RelativeLayout) v.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // get list of all players
                teams = getDataManager().getTeamData();

                try
                {
                    JSONObject data = new JSONObject();
                    data.put("teams", teams);

                    // Maps the seed key to the stage fields. For example, "team_seed_three" adds
                    // stage_name "stage_three" and stage "3". Any other key adds neither field, so
                    // only teams and type are sent.
                    switch (teamSeed)
                    {
                        case "team_seed_one":
                            data.put("stage_name", "stage_one");
                            data.put("stage", "1");
                            break;
                        case "team_seed_two":
                            data.put("stage_name", "stage_two");
                            data.put("stage", "2");
                            break;
                        case "team_seed_three":
                            data.put("stage_name", "stage_three");
                            data.put("stage", "3");
                            break;
                        case "team_seed_four":
                            data.put("stage_name", "stage_four");
                            data.put("stage", "4");
                            break;
                        default:
                            // do nothing..
                    }

                    // The payload is cached as match teams before the network call, so the data
                    // manager holds the local order even if the post later fails.
                    data.put("type", "seeding");

                    // cache data as well
                    getDataManager().setMatchTeams(teams.toString());

                    // submit it now
                    submitSeeding(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Records this screen's name in the shared data manager.
        getDataManager().setManageScreen("seedteams");

        return v;
    }

    /**
     * When online, posts the payload under "seedteams" and keeps a progress dialog up until the
     * callback. When offline, it shows an error and sends nothing.
     */
    public void submitSeeding(final JSONObject data)
    {
        if (isConnected())
        {
            showProgressDialog();

            getConnectionTracker().post("seedteams", data, new ApiClient.ApiCallback()
            {
                @Override
                public void onSuccess(JSONObject json)
                {
                    try
                    {
                        // The server's teams overwrite both the cached match teams and the field,
                        // so the next screen sees the response order.
                        JSONObject data = json.getJSONObject("data");
                        getDataManager().setMatchTeams(data.getJSONArray("teams").toString());
                        teams = json.getJSONObject("data").getJSONArray("teams");

                        // Allowing state loss lets the swap complete even when the callback
                        // arrives after the activity has saved its state, where a plain commit
                        // would throw.
                        getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageSeedingFragment()).commitAllowingStateLoss();

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Also reached after a JSONException, in which case the dialog closes but the
                    // screen stays put.
                    hideProgressDialog();
                }

                @Override
                public void onError(String err)
                {
                    // On a failed request the screen stays, so the user can tap Next again to
                    // retry with the same cached teams.
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        }
        else
        {
            showNoInternetError();
        }
    }

    public void goBack()
    {
        getFragmentManager().beginTransaction().replace(R.id.manage_container, new StageSeedingFragment()).commit();
    }
}
