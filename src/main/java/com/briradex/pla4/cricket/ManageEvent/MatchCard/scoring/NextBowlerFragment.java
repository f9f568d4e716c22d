/*
 * Lets the scorer choose the bowler for the next over. onCreateView reads matchtype, bowler_index
 * and a team JSON string from the arguments and lists the players through BowlerAdapter. OK passes
 * the chosen row index to advanceOver on the InningsFragment held in match_container. The choice
 * lives in selectedIndex, where -1 means none. The adapter draws each row's radio button from
 * selectedIndex and refuses players who have reached their over limit or who bowled the previous
 * over.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class NextBowlerFragment extends BaseFragment {
/**
 * Position in players of the chosen bowler, or -1 when none is chosen; reset each time the view is
 * created.
 */
int selectedIndex=-1;
    /**
     * Position of the bowler who bowled the over just finished; that row cannot be selected.
     */
    int bowlerIndex;
    /**
     * Sets the over cap: above 20 allows 10 overs per bowler, 20 or fewer allows 4.
     */
    int matchtype;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_next_bowler,container,false);
        JSONArray players=new JSONArray();
        matchtype=getArguments().getInt("matchtype");
        bowlerIndex=getArguments().getInt("bowler_index");
        try {
            // If the team string does not parse, players stays empty and the list shows no rows.
            players= new JSONArray(getArguments().get("team").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedIndex=-1;
        ListView playerList=(ListView)v.findViewById(R.id.player_list);
        BowlerAdapter adapter = new BowlerAdapter(getHostActivity(),players);
        playerList.setAdapter(adapter);
        View topbar=v.findViewById(R.id.topbar);
        setElevation(topbar);
        FrameLayout ok=(FrameLayout)v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing reaches the innings until a bowler is chosen. If match_container holds
                // another fragment type, the cast fails and is only logged; if it holds none, the
                // tap does nothing.
                if(selectedIndex != -1){

                    try {
                        InningsFragment curr=(InningsFragment)getFragmentManager().findFragmentById(R.id.match_container);
                        if(curr != null){
                            curr.advanceOver(selectedIndex);
                        }
                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(getHostActivity(),"Select Bowler",Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    /**
     * getItem and getItemId return 0 for every row, so rows are identified by position alone,
     * matching selectedIndex.
     */
    private class BowlerAdapter extends BaseAdapter{

        public class ViewHolder{
            CircleImageView profileImage;
            TextView bowledCountText,nameText;
            ImageView selectImage,teamRoleImage,playerRoleImage;
        }
        Context context;
        LayoutInflater inflater;
        private JSONArray players;

        BowlerAdapter(Context context, JSONArray playerList){
            this.context=context;
            inflater=LayoutInflater.from(this.context);
            this.players=playerList;

        }

        @Override
        public int getCount() {
            return players.length();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            // Recycled rows reuse the holder kept in the view tag, so each bind must redraw the
            // radio state and the role icons.
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.next_bowler_layout, null);
                view.setTag(holder);
                holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
                holder.bowledCountText=(TextView)view.findViewById(R.id.bowled_count);
                holder.nameText = (TextView) view.findViewById(R.id.player_invite_name);
                holder.selectImage = (ImageView) view.findViewById(R.id.select);
                holder.teamRoleImage = (ImageView) view.findViewById(R.id.team_role);
                holder.playerRoleImage = (ImageView) view.findViewById(R.id.player_role);


            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                ProfileImageLoader.loadImageWithFallback(getHostActivity(), holder.profileImage, players
                                .getJSONObject(i).getString("profile_pic"),
                        R.drawable.male);
                holder.nameText.setText(players.getJSONObject(i).get("name").toString());


                // The radio is redrawn from selectedIndex on every bind, with tag "arimon" for
                // checked and "nomira" for unchecked, which the click listener below reads.
                if(selectedIndex == i){
                    holder.selectImage.setImageResource(R.drawable.radi_button_checked);
                    holder.selectImage.setTag("arimon");

                }else{
                    holder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectImage.setTag("nomira");

                }
                // An empty team_role hides the icon. Only captain, substitute and vice_captain set
                // an image in this switch.
                if (!players.getJSONObject(i).getString("team_role").equals("")) {
                    holder.teamRoleImage.setVisibility(View.VISIBLE);

                    switch (players.getJSONObject(i).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleImage.setImageResource(R.drawable.ic_captain);

                            break;
                        case "substitute":
                            holder.teamRoleImage.setImageResource(R.drawable.substitute);

                            break;
                        case "vice_captain":
                            holder.teamRoleImage.setImageResource(R.drawable.ic_vice_captain);

                            break;

                        default:
                    }
                } else {

                    holder.teamRoleImage.setVisibility(View.GONE);

                }
                // Role strings are matched case-sensitively, for example "wicket_Keeper" with a
                // capital K.
                if (!players.getJSONObject(i).getString("player_role").equals("")) {

                    holder.playerRoleImage.setVisibility(View.VISIBLE);

                    switch (players.getJSONObject(i).get("player_role").toString()) {
                        case "batsman":
                            holder.playerRoleImage.setImageResource(R.drawable.ic_batsmen);

                            break;
                        case "bowler":
                            holder.playerRoleImage.setImageResource(R.drawable.icon_cricket_ball);

                            break;
                        case "wicket_Keeper":

                            holder.playerRoleImage.setImageResource(R.drawable.ic_wicket_keeper);

                            break;
                        case "all_Rounder":
                            holder.playerRoleImage.setImageResource(R.drawable.ic_all_rounder);
                            break;
                    }
                } else {
                    holder.playerRoleImage.setVisibility(View.GONE);
                }
                // the select image's tag tells whether this bowler is currently checked
                holder.selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(holder.selectImage.getTag().equals("nomira")){

                                // Example: with matchtype 50, a player with 10 overs is refused.
                                // With matchtype 20, 4 overs are refused, while 3 overs pass
                                // unless the row is bowlerIndex.
                                int bowledOvers=players.getJSONObject(i).getJSONObject("p_bowling").getInt("no_of_overs");
                                if((matchtype>20 && bowledOvers>=10) || (matchtype<=20 && bowledOvers>=4)){
                                    Toast.makeText(getHostActivity(),"Bowler has already bowled his maximum overs",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(i==bowlerIndex){
                                    Toast.makeText(getHostActivity(),"Bowler has just completed the previous over",Toast.LENGTH_SHORT).show();
                                }else {
                                    selectedIndex = i;
                                    holder.selectImage.setImageResource(R.drawable.radi_button_checked);
                                    holder.selectImage.setTag("arimon");
                                    // The full redraw unchecks any previously checked row, because
                                    // only the row at selectedIndex is drawn checked.
                                    notifyDataSetChanged();
                                }
                            }else if(holder.selectImage.getTag().equals("arimon")){
                                // Unchecking clears the selection, so OK shows "Select Bowler"
                                // until another row is picked.
                                selectedIndex = -1;
                                holder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                                holder.selectImage.setTag("nomira");
                            }
                        }catch(JSONException e){e.printStackTrace();}
                    }
                });
                // A row without p_bowling throws here; the exception is only logged, and the row
                // keeps the name, icons and listener set above.
                holder.bowledCountText.setText(players.getJSONObject(i).getJSONObject("p_bowling").get("no_of_overs").toString());

            }catch (JSONException e){
                e.printStackTrace();
            }
            return view;
        }
    }
}
