/*
 * Lists teams in seed order for a ListView. Each row shows the 1-based position, the team name,
 * and an initials badge whose background cycles through three circle drawables. The delete button
 * and city views are hidden on every row. The constructor maps each team's JSON text to its index,
 * and the size of that map bounds the positions that get an item id.
 */
package com.briradex.pla4.cricket.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSeedAdapter extends BaseAdapter{

	Activity activity;
	private JSONArray teams;
	
	final int noSelection;
	/**
	 * Recomputed at the start of each getView, so it only holds meaning during that call.
	 */
	int colorIndex;
	LayoutInflater inflater;
	/**
	 * Keyed by the team's full JSON text. Two teams with identical JSON share one key, which keeps
	 * the later index, so the map can be smaller than teams.
	 */
	HashMap <String, Integer> positionByTeam;
	int [] circleDrawables;
	public TeamSeedAdapter(Activity activity, JSONArray teams) {
		noSelection = -1;
		positionByTeam = new HashMap<>();
		circleDrawables = new int[]{R.drawable.green_circle, R.drawable.yellow_circle,
				R.drawable.purplr_circle};
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.teams = teams;
		for(int i =0 ; i < teams.length(); i++){
			try {
				positionByTeam.put(teams.getJSONObject(i).toString(), i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class TeamSeedHolder {
		TextView number, icon, groupName, city;
		CircleImageView profileImage;
		RelativeLayout deleteButton;
	}
	
	@Override
	public int getCount() {
		return teams.length();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Positions inside the map's size return the team object's hashCode, and others return -1.
		// If duplicate JSON texts shrank the map, the last positions fall outside and get -1.
		if(position >= 0 && position < positionByTeam.size()){
		
		JSONObject selectedTeam = null;
		try {
			selectedTeam = teams.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return selectedTeam.hashCode();
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	TeamSeedHolder holder;
		
		if (view == null) {
			holder = new TeamSeedHolder();
			view = inflater.inflate(R.layout.teamseed, null);
			view.setTag(holder);
			holder.icon = (TextView) view.findViewById(R.id.icon);
			holder.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
			holder.groupName = (TextView) view.findViewById(R.id.group_name);
			holder.deleteButton = (RelativeLayout) view.findViewById(R.id.delete);
			holder.number=(TextView)view.findViewById(R.id.no);
			holder.city=(TextView)view.findViewById(R.id.city);
		}else{
			 holder = (TeamSeedHolder) view.getTag();
		}

		try{
			// Hidden on every bind, so recycled rows stay hidden as well.
			holder.deleteButton.setVisibility(View.GONE);
			holder.groupName.setText(teams.getJSONObject(position).get("team_name").toString());
			// Cycles through the three drawables by position, so positions 0, 1, 2, 3, 4 use
			// indexes 0, 1, 2, 0, 1.
			this.colorIndex = position % circleDrawables.length;
			// checking for initials and setting the icon
				String name = teams.getJSONObject(position).getString("team_name");
				String initials = FormatUtil.initials(name);
				
				holder.icon.setText(initials);
				// The seed number shown is the position plus one, so the first team reads "1".
				holder.number.setText(String.valueOf(position+1));
				holder.icon.setBackgroundResource(circleDrawables[colorIndex]);
				holder.city.setVisibility(View.GONE);

			}catch(JSONException e){ e.printStackTrace();}
			
		return view;
	}

}
