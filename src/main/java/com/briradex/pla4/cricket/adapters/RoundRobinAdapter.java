/*
 * Feeds a ListView where each row is one round of a round-robin schedule. rounds is a JSON array
 * of rounds, and each round is an array of team entries taken in pairs: entries i and i+1 form one
 * match. getView writes a "Round n" header, then adds one match box per pair. The number of pairs
 * comes from teamCount, not from the length of the round's array.
 */
package com.briradex.pla4.cricket.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.VerticalLabelView;

import org.json.JSONArray;
import org.json.JSONException;

public class RoundRobinAdapter extends BaseAdapter {
    private Context context;
    private JSONArray rounds;
    /**
     * Decides how many matches each round row draws.
     */
    private int teamCount;
    private LayoutInflater inflater;
    /**
     * Display density, used to turn the header's dp size into pixels.
     */
    private float density;
    public RoundRobinAdapter(Context context, JSONArray matches, int teams) {
        this.context = context;
        this.rounds = matches;
        this.teamCount = teams;
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rounds.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class RoundRobinHolder
    {
        LinearLayout roundContainer;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundRobinHolder  holder;
        if (convertView == null)
        {
            holder = new RoundRobinHolder();
            // The holder is stored as the tag so a recycled row skips the view lookup.
            convertView = inflater.inflate(R.layout.roundrobin_row, null);
            convertView.setTag(holder);
            holder.roundContainer = (LinearLayout) convertView.findViewById(R.id.round_inside);

        }
        else
        {
            holder = (RoundRobinHolder) convertView.getTag();

        }
        // A recycled row still holds the previous round's header and boxes, so they are cleared
        // before the new ones are added.
        holder.roundContainer.removeAllViews();
        JSONArray matches = null;
        try {
            matches = rounds.getJSONArray(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int matchesPerRound = 0;
        int bMatches=0;
        // With an even count every team plays, so 6 teams give 3 matches. With an odd count one
        // team sits out, so 5 teams give 2. bMatches is the number of entries those matches use (6
        // and 4), and the loop reads that many from the round.
        if (teamCount % 2 == 0) {
            matchesPerRound = (teamCount / 2);
            bMatches = (matchesPerRound * 2);
        } else {
            matchesPerRound = (teamCount - 1) / 2;
            bMatches = (matchesPerRound * 2);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rt = inflater.inflate(R.layout.textview, null);
        TextView sr = (TextView) rt.findViewById(R.id.textview4);
        sr.setText("Round  " + (position + 1));
        sr.setGravity(Gravity.CENTER);
        // The header is 140 x 40 dp; at density 2.0 that is 280 x 80 pixels.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(140*density),(int)(40*density));
        sr.setLayoutParams(lp);
        holder.roundContainer.addView(rt);
        // Steps by two over the entries. For 3 matches, i takes 0, 2 and 4, and each step reads
        // entries i and i+1.
        for (int i = 0; i < bMatches; i = i + 2) {
            View view = inflater.inflate(R.layout.box_r, null);
            TextView tut1 = (TextView) view.findViewById(R.id.textview1);
            TextView tut2 = (TextView) view.findViewById(R.id.textview2);
            TextView t1 = (TextView) view.findViewById(R.id.t1);
            TextView t2 = (TextView) view.findViewById(R.id.t2);
            VerticalLabelView ru = (VerticalLabelView) view.findViewById(R.id.textview4);
            try {
                // The match number is read from the first entry of the pair only. That entry fills
                // the second slot (textview2, t2), and entry i+1 fills the first slot (textview1,
                // t1).
                ru.setText("Match " + matches.getJSONObject(i).getString("matchnum"));
                tut2.setText(matches.getJSONObject(i).getString("teamname").toString());
                t2.setText(FormatUtil.initials(matches.getJSONObject(i).getString("teamname").toString()));
                tut1.setText(matches.getJSONObject(i + 1).getString("teamname").toString());
                t1.setText(FormatUtil.initials(matches.getJSONObject(i + 1).getString("teamname").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.roundContainer.addView(view);
        }
        return convertView;
    }

}
