/*
 * Shows the players from the JSON array in the "team" argument as a single-choice list for picking
 * the next bowler. Each row shows the player's picture, name, overs bowled and role icons, plus a
 * radio image. Tapping the radio image checks the over cap set by "matchtype" and rejects the
 * player at "bowler_index". The chosen row position is kept in selectedIndex, which the adapter
 * writes and the OK button reads. OK hands that position to the InningsFragment in
 * R.id.match_container through advanceOverOnWicket.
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

public class NextBowlerFragment2 extends BaseFragment {
    /**
     * selectedIndex is -1 while nothing is chosen, otherwise a position in players. bowlerIndex is
     * compared directly with list positions, so it must index the same team array order.
     */
    int selectedIndex = -1, matchType, bowlerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_next_bowler, container, false);
        // This starts as an empty array. If the "team" text cannot be parsed as a JSON array, it
        // stays empty and the list shows no rows.
        JSONArray players = new JSONArray();
        matchType = getArguments().getInt("matchtype");
        bowlerIndex = getArguments().getInt("bowler_index");

        try {
            players = new JSONArray(getArguments().get("team").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is reset on every view creation, so a choice made in an earlier view does not carry
        // over.
        selectedIndex = -1;

        setElevation(rootview.findViewById(R.id.topbar));
        ListView playersList = rootview.findViewById(R.id.player_list);

        playersList.setAdapter(new BowlerAdapter(getActivity(), players));

        final FrameLayout ok = rootview.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedIndex != -1) {
                    try {
                        // findFragmentById returns whatever fragment sits in match_container. A
                        // null result skips the call, and a fragment of another class throws
                        // ClassCastException, which is caught, so OK does nothing.
                        InningsFragment fragment = (InningsFragment) getFragmentManager().findFragmentById(R.id.match_container);
                        if (fragment != null) {
                            // This passes the list position, an index into the team array this
                            // fragment was given, not a player id.
                            fragment.advanceOverOnWicket(selectedIndex);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        //Current Fragment is not the innings fragment
                    }
                } else {
                    Toast.makeText(getActivity(), "Select Bowler", Toast.LENGTH_LONG).show();
                }

            }
        });

        return rootview;
    }

    /**
     * Binds each row by position straight from the shared players array. Selection state lives in
     * the outer selectedIndex, not in the adapter.
     */
    private class BowlerAdapter extends BaseAdapter {


        private JSONArray players;
        Context context;
        LayoutInflater inflater;

        BowlerAdapter(Context context, JSONArray players) {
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
            final ViewHolder holder;
            // Rows are recycled. The holder is built once per inflated view and stored as its tag,
            // so every field below must be set on each call to clear values from the row's
            // previous position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.next_bowler_layout2, null);
                convertView.setTag(holder);
                holder.profileImage = convertView.findViewById(R.id.profile_image);
                holder.oversText = convertView.findViewById(R.id.bowled_count);
                holder.nameText = convertView.findViewById(R.id.player_invite_name);
                holder.selectImage = convertView.findViewById(R.id.select);
                holder.teamRoleImage = convertView.findViewById(R.id.team_role);
                holder.playerRoleImage = convertView.findViewById(R.id.player_role);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                // This uses profile_pic, falling back to R.drawable.male.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, players.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(players.getJSONObject(position).get("name").toString());

                // The radio state comes from selectedIndex, not from the recycled view's old tag,
                // so a reused view shows the right state for its new position.
                if (selectedIndex == position) {
                    holder.selectImage.setImageResource(R.drawable.radi_button_checked);
                    holder.selectImage.setTag("anila");
                } else {
                    holder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                    holder.selectImage.setTag("alina");
                }

                // An empty team_role hides the icon. A non-empty value outside the three cases
                // leaves the icon visible without setting a new image.
                if (!players.getJSONObject(position).getString("team_role").equals("")) {
                    holder.teamRoleImage.setVisibility(View.VISIBLE);

                    switch (players.getJSONObject(position).get("team_role").toString()) {
                        case "captain":
                            holder.teamRoleImage.setImageResource(R.drawable.ic_captain);
                            break;
                        case "vice_captain":
                            holder.teamRoleImage.setImageResource(R.drawable.ic_vice_captain);
                            break;
                        case "substitute":
                            holder.teamRoleImage.setImageResource(R.drawable.substitute);
                            break;
                    }
                } else {
                    holder.teamRoleImage.setVisibility(View.GONE);
                }

                // Role strings are matched exactly and case-sensitively; for example "all_Rounder"
                // matches but "all_rounder" does not.
                if (!players.getJSONObject(position).getString("player_role").equals("")) {
                    holder.playerRoleImage.setVisibility(View.VISIBLE);

                    switch (players.getJSONObject(position).get("player_role").toString()) {
                        case "batsman":
                            holder.playerRoleImage.setImageResource(R.drawable.ic_batsmen);
                            break;
                        case "bowler":
                            holder.playerRoleImage.setImageResource(R.drawable.icon_cricket_ball);
                            break;
                        case "all_Rounder":
                            holder.playerRoleImage.setImageResource(R.drawable.ic_all_rounder);
                            break;
                        case "wicket_Keeper":
                            holder.playerRoleImage.setImageResource(R.drawable.ic_wicket_keeper);
                            break;
                    }
                } else {
                    holder.playerRoleImage.setVisibility(View.GONE);
                }

                // A new listener is attached on every bind, so it captures this call's position
                // and holder, replacing the one from the view's earlier position.
                holder.selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The tag set during binding tells an unchecked row ("alina") from a
                            // checked one ("anila").
                            if (holder.selectImage.getTag().equals("alina")) {
                                // The over limit depends on matchType. Above 20 it is 10 overs,
                                // otherwise 4. For example, with matchType 20 a bowler on 3 overs
                                // can be chosen but one on 4 cannot; with matchType 50 the cutoff
                                // is 10.
                                if ((matchType > 20 && players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") < 10) || (matchType <= 20 && players.getJSONObject(position).getJSONObject("p_bowling").getInt("no_of_overs") < 4)) {
                                    // The player who just finished the previous over cannot take
                                    // the next one, even with overs left.
                                    if (bowlerIndex == position) {

                                        Toast.makeText(getActivity(), "Bowler has just completed the previous over", Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedIndex = position;
                                        holder.selectImage.setImageResource(R.drawable.radi_button_checked);
                                        holder.selectImage.setTag("anila");
                                        // Redrawing all rows moves the check mark. For example,
                                        // with row 2 checked and row 5 then tapped, selectedIndex
                                        // becomes 5, and rebinding sets row 2 back to unchecked
                                        // with tag "alina".
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Bowler has already bowled his maximum overs", Toast.LENGTH_SHORT).show();
                                }
                            } else if (holder.selectImage.getTag().equals("anila")) {
                                // Only this row was checked, so clearing it needs no redraw of the
                                // other rows.
                                selectedIndex = -1;
                                holder.selectImage.setImageResource(R.drawable.radio_button_unchecked);
                                holder.selectImage.setTag("alina");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The overs column shows p_bowling.no_of_overs, the same value the cap above
                // tests.
                holder.oversText.setText(players.getJSONObject(position).getJSONObject("p_bowling").get("no_of_overs").toString());


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * This caches the row's child views so findViewById runs only when a row is first
         * inflated.
         */
        public class ViewHolder {
            CircleImageView profileImage;
            TextView oversText;
            TextView nameText;
            ImageView selectImage, teamRoleImage, playerRoleImage;
        }
    }

}
