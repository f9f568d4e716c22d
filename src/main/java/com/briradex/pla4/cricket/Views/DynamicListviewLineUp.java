package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.util.AttributeSet;

import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;

/** The batting line-up in opening order: dragging rows reorders it and stores it (setLineupPlayers). */
public class DynamicListviewLineUp extends DynamicListView {

    public DynamicListviewLineUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerList(JSONArray players) {
        items = players;
    }

    @Override
    void store(CricketRepository data, JSONArray order) {
        data.setLineupPlayers(order);
    }
}
