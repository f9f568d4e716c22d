package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.briradex.pla4.cricket.data.CricketRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list whose rows are put in a new order by long-pressing one and dragging it over the others.
 * The rows are the objects of a JSON array; each time a dragged row passes another the two change
 * places in the array, and when the finger lifts the array is stored (teams being seeded:
 * setTeamData). A null long-click listener turns dragging off.
 */
public class DynamicListView extends ListView {

    JSONArray items;
    /** Field the rows swap along with their places (the seed being edited), or null. */
    String swapKey;
    private int dragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                return true;
            }
        });
    }

    /** The teams shown, and the seed field ("team_seed_one" ...) whose values follow the new order. */
    public void setTeamData(JSONArray teams, String teamSeed) {
        items = teams;
        swapKey = teamSeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION || items == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int over = pointToPosition((int) event.getX(), (int) event.getY());
                if (over != INVALID_POSITION && over != dragPosition) {
                    swap(dragPosition, over);
                    dragPosition = over;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                store(new CricketRepository(), items);
                return true;
            default:
                return true;
        }
    }

    private void swap(int from, int to) {
        try {
            JSONObject moved = items.getJSONObject(from);
            JSONObject other = items.getJSONObject(to);
            if (swapKey != null && moved.has(swapKey) && other.has(swapKey)) {
                Object value = moved.get(swapKey);
                moved.put(swapKey, other.get(swapKey));
                other.put(swapKey, value);
            }
            items.put(from, other);
            items.put(to, moved);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** Keeps the new order where the screen reads it back. */
    void store(CricketRepository data, JSONArray order) {
        data.setTeamData(order);
    }
}
