package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.util.AttributeSet;

import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;

/** A team's check-in line-up: dragging rows reorders it and stores it as team 1's or team 2's line-up. */
public class DynamicListviewLineUpCheckin extends DynamicListView {

    private String team;

    public DynamicListviewLineUpCheckin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line-up and whose it is: "team1" or "team2". */
    public void setLineup(JSONArray lineup, String team) {
        items = lineup;
        this.team = team;
    }

    @Override
    void store(CricketRepository data, JSONArray order) {
        if ("team2".equals(team)) {
            data.setTeam2Lineup(order);
        } else {
            data.setTeam1Lineup(order);
        }
    }
}
