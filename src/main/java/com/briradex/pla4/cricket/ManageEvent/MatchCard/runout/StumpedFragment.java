/*
 * Records a stumping dismissal inside the match scoring screen. The striker is shown from team1,
 * and a keeper is taken from team2. When the view is created, it reads the teams and the striker,
 * runner and bowler indices from its arguments. It then runs loadKeeper, which preselects a keeper
 * through findKeeper. The user can change that keeper in a bottom sheet, where KeeperAdapter
 * writes the shared keeperIndex field. Done requires a keeper, marks the striker on the
 * InningsFragment and calls submitStumped. Based on how many batsmen are out, submitStumped either
 * applies the stumping directly or swaps in a NextBatsmanFragment.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.runout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.InningsFragment;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring.NextBatsmanFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StumpedFragment extends BaseFragment {
    TextView bowlerNameView;
    TextView batsmanNameView;
    CircleImageView batsmanPic;
    CircleImageView bowlerPic;
    Button selectBowlerButton;
    /**
     * team1 is indexed by strikerIndex to show the dismissed batsman. team2 is the list searched
     * by findKeeper and shown row by row in KeeperAdapter, so keeperIndex is always a position in
     * team2.
     */
    JSONArray team1;
    JSONArray team2;
    /**
     * -1 means no keeper is chosen, and both the main Done button and the sheet's done button
     * refuse to proceed while it holds. It is written by findKeeper, by a row being checked in
     * KeeperAdapter, and reset to -1 when the checked row is unchecked.
     */
    int keeperIndex=-1;
    int strikerIndex;
    int runnerIndex;
    int bowlerIndex;
    TextView extrasTextView;
    TextView extraTypeView;
    /**
     * Holds the "wide" argument. The value "no" means an ordinary delivery, and any other value is
     * treated as a wide when choosing extras visibility, the applyStumped run value and the
     * widerun bundle entry.
     */
    String wideType;
    /**
     * Parsed in submitStumped just before the request is subscribed, and read later by
     * computeResult. It keeps its previous value, 0 at first, if the plan JSON lacks
     * players_per_team.
     */
    int playersPerTeam;
    private BottomSheetDialog keeperDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.caught_out,container,false);
        batsmanNameView=(TextView)view.findViewById(R.id.bp1_name);
        bowlerNameView=view.findViewById(R.id.bowler_name);
        extrasTextView=view.findViewById(R.id.extras_text);
        extraTypeView=view.findViewById(R.id.extra_type);
        batsmanPic=(CircleImageView)view.findViewById(R.id.bp1_pic);
        bowlerPic=(CircleImageView) view.findViewById(R.id.bowler_pic);
        selectBowlerButton=(Button)view.findViewById(R.id.select_bowler);
        TextView heading=(TextView)view.findViewById(R.id.wicket_type);
        heading.setText("Stumped");
        extraTypeView.setVisibility(View.VISIBLE);
        extrasTextView.setVisibility(View.VISIBLE);
        batsmanNameView=(TextView)view.findViewById(R.id.bp1_name);
        bowlerNameView=view.findViewById(R.id.bowler_name);
        batsmanPic=(CircleImageView)view.findViewById(R.id.bp1_pic);
        bowlerPic=(CircleImageView) view.findViewById(R.id.bowler_pic);
        selectBowlerButton=(Button)view.findViewById(R.id.select_bowler);
        // The bowler name, picture and button views from the shared caught_out layout are reused
        // to show and pick the keeper.
        selectBowlerButton.setText("Change Keeper");
        // A stumping names one fielder, shown in the bowler slot, so the second person row is
        // removed from the layout.
        RelativeLayout secondperson=(RelativeLayout)view.findViewById(R.id.p2);
        secondperson.setVisibility(View.GONE);
        // All indices and both team arrays come from the getArguments() JSON. A JSONException leaves the
        // remaining fields at their defaults.
        try {
            if (getArguments()!=null) {
                team1 = new JSONArray(getArguments().get("team1").toString());
                team2 = new JSONArray(getArguments().get("team2").toString());
                strikerIndex=getArguments().getInt("striker_index");
                runnerIndex=getArguments().getInt("runner_index");
                bowlerIndex=getArguments().getInt("bowler_index");
                // The striker's name and picture are looked up in team1 by the striker_index
                // argument. An out-of-range index throws JSONException, which leaves wideType and
                // the later fields unset.
                batsmanNameView.setText(team1.getJSONObject(strikerIndex).get("name").toString());
                ProfileImageLoader.loadImageWithFallback(getHostActivity(),batsmanPic,team1.getJSONObject(strikerIndex).get("profile_pic").toString(), R.drawable.male);
                wideType=getArguments().getString("wide");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectBowlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             showKeeperPicker();
            }
        });
        LinearLayout extraslayout=(LinearLayout)view.findViewById(R.id.extraslayout);
        TextView extraType=(TextView)view.findViewById(R.id.extra_type);
        TextView extrasText=(TextView)view.findViewById(R.id.extras_text);
        TextView extraType1=(TextView)view.findViewById(R.id.extra_type1);
        TextView extrasText1=(TextView)view.findViewById(R.id.extras_text1);
        // A wide shows both extras label/value pairs and labels the first one "wide", while "no"
        // hides all four. The enclosing extraslayout is set GONE right after either way, so this
        // only decides the children's own visibility.
        if(wideType.equals("no")) {
            extraType.setVisibility(View.GONE);
            extrasText.setVisibility(View.GONE);
            extraType1.setVisibility(View.GONE);
            extrasText1.setVisibility(View.GONE);
        }
        else {
            extraType.setText("wide");
            extraType.setVisibility(View.VISIBLE);
            extrasText.setVisibility(View.VISIBLE);
            extraType1.setVisibility(View.VISIBLE);
            extrasText1.setVisibility(View.VISIBLE);
        }
        extraslayout.setVisibility(View.GONE);
        Button doneButton=(Button)view.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keeperIndex comes from findKeeper or from the picker sheet; without one, the
                // dismissal cannot be submitted and only a toast is shown.
                if(keeperIndex!=-1) {
                    try {
                        // The scoring fragment is looked up by container id. A missing fragment is
                        // skipped through the null check, and one of another type is skipped
                        // through the caught ClassCastException, so the submit still happens.
                        InningsFragment match = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                        if (match != null) {
                            // The striker is passed to markBatting before submitStumped runs, so
                            // computeResult later reads the batsmen list as InningsFragment holds
                            // it after this call.
                            match.markBatting(getArguments().getInt("striker_index"));
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    submitStumped();
                }else
                    Toast.makeText(getHostActivity(),"select keeper",Toast.LENGTH_LONG).show();
            }
        });
        // Started last, after every view field is bound, because the keeper callback writes into
        // bowlerPic, bowlerNameView and selectBowlerButton.
        loadKeeper();
        return  view;
    }
    /**
     * The players-per-team limit is resolved first, then computeResult runs through the request
     * manager, and the response's result flag picks the next step.
     */
    private void submitStumped() {
        try {
            EventData data=getDataManager().getMatch();
            JSONObject event=new JSONObject(data.getPlan());
            // This must be set before subscribeJson, because the deferred computeResult reads
            // playersPerTeam when the observable is subscribed.
            playersPerTeam=Integer.parseInt(event.get("players_per_team").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is hidden on both the success and error paths.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                try {
                    // A true result means the count in computeResult hit the limit, so the
                    // stumping is applied directly on InningsFragment without choosing a next
                    // batsman. A false result opens NextBatsmanFragment.
                    if(response.getBoolean("result")){
                        try {
                            InningsFragment match = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                            if (match != null) {
                                if (!wideType.equals("no")) {
                                    // The third argument carries the run for a wide: 1 when
                                    // wideType is anything but "no", otherwise 0. It matches the
                                    // widerun value put in the bundle on the other branch.
                                    match.applyStumped("",keeperIndex,1,"yes",-1);
                                }else {
                                    match.applyStumped("",keeperIndex,0,"yes",-1);
                                }
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The bundle carries everything NextBatsmanFragment needs to finish the
                        // dismissal: the type "stumped", the keeper's name and team2 position, the
                        // wide run, both batsman indices and the "dialog" flag.
                        Fragment next=new NextBatsmanFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("type","stumped");
                        try {
                            // If the keeper lookup throws, the name and position keys are both
                            // left out, but the bundle is still sent.
                            bundle.putString("wicketkeepername",team2.getJSONObject(keeperIndex).get("name").toString());
                            bundle.putInt("wickerkeeperposition",keeperIndex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!wideType.equals("no")) {
                            bundle.putInt("widerun", 1);
                        }else {
                            bundle.putInt("widerun", 0);
                        }
                        bundle.putInt("striker_index",strikerIndex);
                        bundle.putInt("runner_index",runnerIndex);
                        bundle.putString("dialog","yes");
                        next.setArguments(bundle);
                        // Whatever occupies wicketcontainer is replaced, and nothing is added to
                        // the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.wicketcontainer,next).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure, a generic error is shown and no dismissal is applied or passed on.
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // With defer, computeResult runs each time the observable is subscribed, not when
                // getObservable is called, so it sees the batsmen list and playersPerTeam as they
                // are then.
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(computeResult());
                    }
                });
            }
        });
    }
    /**
     * Builds a response of the form {"result": bool}. Any failure to read the batsmen or their
     * p_batting objects leaves result false.
     */
    private JSONObject computeResult() {
        boolean result=false;
        try {
            JSONArray batsmen = new JSONArray();
            try {
                // If no InningsFragment is found, batsmen stays an empty array, so count remains
                // 1.
                InningsFragment match = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                if (match != null) {
                    batsmen = match.getBatsmen();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            // Count starts at 1 and adds every batsman already out
            int count=1;
            for (int i=0;i<batsmen.length();i++){
               getLogger();
                Logger.logInfo("array",batsmen.getJSONObject(i).getJSONObject("p_batting").toString());
               if (batsmen.getJSONObject(i).getJSONObject("p_batting").get("out").toString().equals("yes")){
                   count=count+1;
               }
            }
            // Worked example: with playersPerTeam 11, the target is 10. Nine entries with out
            // "yes" give count 1 + 9 = 10, so result is true, while eight entries give 9 and a
            // false result. If playersPerTeam stayed 0, the target is -1, which count (at least 1)
            // never equals.
            if(count==(playersPerTeam-1)){
                result=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject reply=new JSONObject();
        try {
            reply.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }
    /**
     * Runs findKeeper through the request manager and shows the keeper it returns. The progress
     * dialog is hidden on both the success and error paths.
     */
    private void loadKeeper() {
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // An empty object means findKeeper matched no player in team2. keeperIndex
                    // then stays -1, and the button text asks the user to choose a keeper.
                    if(response.length()!=0) {
                        ProfileImageLoader.loadImageWithFallback(getHostActivity(), bowlerPic, response.get("profile_pic").toString(), R.drawable.male);
                        bowlerNameView.setText(response.get("name").toString());
                    }else {
                        selectBowlerButton.setText("Choose Keeper");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() {
                        return Observable.just(findKeeper());
                    }
                });
            }
        });
    }
    /**
     * The loop does not stop at the first match, so if several team2 players have the role
     * "wicket_Keeper" (exact case), the last one wins. Both the returned object and keeperIndex
     * point at that player.
     */
    private JSONObject findKeeper() {
        JSONObject keeper=new JSONObject();
        for (int i=0;i<team2.length();i++){
            try {
                // A player without a player_role throws here. The exception is caught per player,
                // so the scan continues with the next one.
                if(team2.getJSONObject(i).get("player_role").toString().equals("wicket_Keeper")){
                    keeper=team2.getJSONObject(i);
                    keeperIndex=i;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keeper;
    }
    @Override
    public void onStart() {
        super.onStart();
        try {
            InningsFragment match = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
            if (match != null) {
                match.setStatusText("Stumped");
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    /**
     * A new sheet and adapter over team2 are built on every call, and keeperDialog is overwritten
     * so the listeners below cancel the current sheet. The rows read and write keeperIndex
     * directly.
     */
    public void showKeeperPicker(){
        keeperDialog= new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View menuLayout = LayoutInflater.from(getHostActivity()).inflate(R.layout.batsmen, null);
        ListView playerList=(ListView)menuLayout.findViewById(R.id.select_players);
        KeeperAdapter playerAdapter=new KeeperAdapter(getHostActivity(),team2);
        playerList.setAdapter(playerAdapter);
        TextView title=(TextView)menuLayout.findViewById(R.id.title);
        title.setText("Select Keeper");
        Button done=(Button)menuLayout.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The header views are refreshed from team2 at keeperIndex, and the sheet
                    // closes only when a keeper is checked; otherwise the sheet stays open with a
                    // toast.
                    if (keeperIndex!=-1) {
                        ProfileImageLoader.loadImageWithFallback(getHostActivity(), bowlerPic, team2.getJSONObject(keeperIndex).get("profile_pic").toString(), R.drawable.male);
                        bowlerNameView.setText(team2.getJSONObject(keeperIndex).get("name").toString());
                        keeperDialog.cancel();
                    }else {
                        Toast.makeText(getHostActivity(),"select keeper",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        FrameLayout back=(FrameLayout)menuLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the sheet, and any keeperIndex change made by checking rows is
                // kept.
                keeperDialog.cancel();
            }
        });
        keeperDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        keeperDialog.contentView(menuLayout).show();
    }
    /**
     * A single-choice list over the given players. Selection lives in the outer keeperIndex field,
     * not in the rows, so each row's radio state is recomputed from it in getView.
     */
    public class KeeperAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private JSONArray players;

        KeeperAdapter(Context context, JSONArray players) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.players = players;
        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View vi = convertView;
            // Recycled rows reuse the holder stored in the view's tag, and new rows inflate
            // checkin_layout and store their holder there.
            if (vi == null) {
                viewHolder = new ViewHolder();
                vi = inflater.inflate(R.layout.checkin_layout,null);
                vi.setTag(viewHolder);
                viewHolder.profileImage = (CircleImageView) vi.findViewById(R.id.profile_image);
                viewHolder.nameView = (TextView) vi.findViewById(R.id.player);
                viewHolder.selectIcon = (ImageView) vi.findViewById(R.id.select);
                viewHolder.teamRoleIcon = (ImageView) vi.findViewById(R.id.team_role);
                viewHolder.playerRoleIcon = (ImageView) vi.findViewById(R.id.player_role);
            } else {
                viewHolder = (ViewHolder) vi.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), viewHolder.profileImage, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                viewHolder.nameView.setText(players.getJSONObject(position).get("name").toString());
                // An empty team_role hides the icon. The three listed roles each set their
                // drawable on a visible icon.
                if (!players.getJSONObject(position).getString("team_role").equals("")) {
                    viewHolder.teamRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            viewHolder.teamRoleIcon.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else
                    viewHolder.teamRoleIcon.setVisibility(View.GONE);
                // Same scheme as team roles. "wicket_Keeper" and "all_Rounder" must match this
                // exact case to get their drawables.
                if (!players.getJSONObject(position).getString("player_role").equals("")) {
                    viewHolder.playerRoleIcon.setVisibility(View.VISIBLE);
                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "batsman":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "wicket_Keeper":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                        case "all_Rounder":
                            viewHolder.playerRoleIcon.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else
                    viewHolder.playerRoleIcon.setVisibility(View.GONE);
                // The tag marks the row's state for the click handler: "atnir" means checked and
                // "rinta" means unchecked. It is reset from keeperIndex on every bind, so recycled
                // views never keep another row's state.
                if (keeperIndex == position) {
                    viewHolder.selectIcon.setTag("atnir");
                    viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                } else {
                    viewHolder.selectIcon.setTag("rinta");
                    viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                }
                viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.selectIcon.getTag().equals("rinta")) {
                            viewHolder.selectIcon.setTag("atnir");
                            viewHolder.selectIcon.setImageResource(R.drawable.radi_button_checked);
                            // After checking a row, notifyDataSetChanged rebinds every visible
                            // row, which unchecks the row that was selected before, so only one
                            // row shows as checked.
                            keeperIndex=position;
                            notifyDataSetChanged();
                        }
                        else if(viewHolder.selectIcon.getTag().equals("atnir")){
                            viewHolder.selectIcon.setTag("rinta");
                            viewHolder.selectIcon.setImageResource(R.drawable.radio_button_unchecked);
                            // Unchecking clears the selection without a rebind, because no other
                            // row can be checked at that point.
                            keeperIndex = -1;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vi;
        }

        public class ViewHolder {
            CircleImageView profileImage;
            TextView nameView;
            ImageView selectIcon;
            ImageView teamRoleIcon;
            ImageView playerRoleIcon;
        }
    }
}
