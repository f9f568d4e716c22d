/*
 * Shows the event's award list, read from the scorecard basic data, and lets the user add, edit
 * and delete awards in dialogs and popup menus. loadAwards fills the working awardsArray and
 * either attaches an EventAwardsAdapter or shows an empty message. Add and edit never change that
 * array in place: they copy it through JsonList, change the copy and parse it into a new
 * JSONArray, then attach a new adapter built on it. Delete runs inside the adapter and updates
 * both the adapter's array and this fragment's. AwardsFragment reads the final array through
 * getAwardsArray when the user continues.
 */
package com.briradex.pla4.cricket.CreateEvent.awards;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class EventAwardsFragment extends BaseFragment {

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ExpandableHeightRecycleview awardsList;
    /**
     * The working list of award objects. It is replaced by a new array on each add, edit or
     * delete, so anything holding the old reference must be updated.
     */
    JSONArray awardsArray;
    /**
     * Read only once, in loadAwards, for its event_awards array.
     */
    JSONObject eventData;
    TextView emptyMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_awards, container, false);

        eventData = getDataManager().getScorecardBasicData();

        awardsList = (ExpandableHeightRecycleview) view.findViewById(R.id.event_awards);
        awardsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        awardsList.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(0, 0)
                .build();

        awardsList.addItemDecoration(itemDecoration);

        emptyMessage = (TextView) view.findViewById(R.id.message);

        // Declared final so the anonymous scroll callback below can reach it.
        final FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        loadAwards();

        ObservableScrollView scrollView = (ObservableScrollView)view.findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                if(addButton==null){
                    return;
                }

                // Scrolling up hides the add button and scrolling down shows it again; the isShown
                // checks skip a call when the button is already in that state.
                if(scrollState== ScrollState.UP){
                    if(addButton.isShown()){
                        addButton.hide();
                    }
                }else if (scrollState== ScrollState.DOWN){
                    if(!addButton.isShown()){
                        addButton.show();
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }
        });



        ((AwardsFragment)getParentFragment()).setEventFragmentTag(getTag());

        return view;
    }

    public JSONArray getAwardsArray(){
        return awardsArray;
    }

    public void loadAwards(){
        try {
            // If this throws, awardsArray keeps whatever value it had before.
            awardsArray=eventData.getJSONArray("event_awards");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty array attaches no adapter. It only hides the list and shows the message, which
        // showAddDialog switches back after the first add.
        if(awardsArray.length()==0) {
            emptyMessage.setVisibility(View.VISIBLE);
            awardsList.setVisibility(View.GONE);
        }else {
            adapter = new EventAwardsAdapter(awardsArray);
            awardsList.setAdapter(adapter);
            awardsList.setExpanded(true);
        }
    }


    /**
     * Opens the same add_awards dialog, filled from the award at pos. The values are read with
     * get().toString(), so a missing key throws and no dialog is shown.
     */
    public void showEditDialog(final int pos){
        try{
            final Dialog dialog = new Dialog(getActivity());
            View view=getActivity().getLayoutInflater().inflate(R.layout.add_awards, null);

            final EditText spotField = (EditText) view.findViewById(R.id.award);
            spotField.setText(awardsArray.getJSONObject(pos).get("winner_spot").toString());

            final EditText aliasField = (EditText) view.findViewById(R.id.alias_title);
            aliasField.setText(awardsArray.getJSONObject(pos).get("alias_title").toString());

            final EditText rewardsField = (EditText) view.findViewById(R.id.rewards);
            rewardsField.setText(awardsArray.getJSONObject(pos).get("winner_reward").toString());

            TextView done = (TextView) view.findViewById(R.id.done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only alias and reward are required; the spot field may be left empty.
                    if(aliasField.length()!=0 && rewardsField.length()!=0){
                        try {
                            // A whole new object replaces the old award, so any winner_name or
                            // player_data it held is reset to empty strings.
                            JSONObject newAward=new JSONObject();
                            newAward.put("winner_spot",spotField.getText().toString());
                            newAward.put("alias_title",aliasField.getText().toString());
                            newAward.put("winner_name","");
                            newAward.put("winner_reward",rewardsField.getText().toString());

                            JSONObject playerData=new JSONObject();
                            playerData.put("player_id","");
                            playerData.put("player_name","");

                            newAward.put("player_data",playerData);

                            // JsonList is used to replace the entry at pos in a copy. The copy is
                            // then parsed into a fresh array, and a new adapter is needed because
                            // the old one still refers to the old array.
                            JsonList jsonList= JsonParser.parse(awardsArray.toString());
                            jsonList.set(pos, newAward);
                            awardsArray=new JSONArray(jsonList.toString());

                            adapter = new EventAwardsAdapter(awardsArray);
                            awardsList.setAdapter(adapter);
                            awardsList.setExpanded(true);

                            // The dialog closes only after a successful save; a validation toast
                            // or a JSONException leaves it open.
                            dialog.cancel();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(getActivity(),"Fill all Fields",Toast.LENGTH_SHORT).show();
                    }


                }
            });

            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            // Android requires window features to be requested before the content view is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            // Copies the dialog's current window attributes, then widens it to the full screen
            // width and centres it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Not cancelable, so back and outside touches are ignored and only done or cancel
            // closes the dialog.
            dialog.setCancelable(false);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showAddDialog(){
        final Dialog dialog = new Dialog(getActivity());
        View view=getActivity().getLayoutInflater().inflate(R.layout.add_awards, null);

        final EditText spotField = (EditText) view.findViewById(R.id.award);

        final EditText aliasField = (EditText) view.findViewById(R.id.alias_title);

        final EditText rewardsField = (EditText) view.findViewById(R.id.rewards);

        TextView done = (TextView) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(aliasField.length()!=0 && rewardsField.length()!=0){

                    // The spot must differ from every existing award's spot. Edit does not run
                    // this check.
                    if(isUniqueSpot(spotField.getText().toString())){
                        try {
                            JSONObject newAward=new JSONObject();
                            newAward.put("winner_spot",spotField.getText().toString());
                            newAward.put("alias_title",aliasField.getText().toString());
                            newAward.put("winner_name","");
                            newAward.put("winner_reward",rewardsField.getText().toString());

                            JSONObject playerData=new JSONObject();
                            playerData.put("player_id","");
                            playerData.put("player_name","");

                            newAward.put("player_data",playerData);

                            JsonList jsonList=JsonParser.parse(awardsArray.toString());
                            // New awards are appended, so the awards at positions 0 and 1, which
                            // the popup only allows editing, keep their places.
                            jsonList.add(newAward);
                            awardsArray=new JSONArray(jsonList.toString());

                            adapter = new EventAwardsAdapter(awardsArray);
                            awardsList.setAdapter(adapter);
                            awardsList.setExpanded(true);
                            // Needed when the list was empty at load and therefore hidden by
                            // loadAwards.
                            emptyMessage.setVisibility(View.GONE);
                            awardsList.setVisibility(View.VISIBLE);

                            dialog.cancel();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(getActivity(),"This Award is already added",Toast.LENGTH_LONG).show();
                    }


                }else {
                    Toast.makeText(getActivity(),"Fill all Fields",Toast.LENGTH_SHORT).show();
                }


            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Matches exactly and is case-sensitive. With spots Winner and Runner, "Runner" returns false
     * at i=1, while "runner" or "Best Bowler" return true after both rows are checked.
     */
    public boolean isUniqueSpot(String spot){
        int count=awardsArray.length();
        for(int i=0;i<count;i++) {
            try {
                if(awardsArray.getJSONObject(i).get("winner_spot").toString().equals(spot)){
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Binds each award object to an awards row and opens the row's options popup, which routes
     * edits to showEditDialog and deletes awards itself.
     */
    class EventAwardsAdapter extends RecyclerView.Adapter<EventAwardsAdapter.AwardViewHolder>{

        /**
         * Holds its own reference. After a delete, both this field and the fragment's field point
         * to the same new array.
         */
        private JSONArray awardsArray;

        class AwardViewHolder extends RecyclerView.ViewHolder{

            TextView spotView;
            TextView aliasView;
            TextView rewardsView;
            FrameLayout moreButton;
            ImageView picView;

            AwardViewHolder(View itemView) {
                super(itemView);
                spotView=(TextView)itemView.findViewById(R.id.winning_spot);
                aliasView=(TextView)itemView.findViewById(R.id.alias_title);
                rewardsView=(TextView)itemView.findViewById(R.id.rewards);
                moreButton=(FrameLayout) itemView.findViewById(R.id.more);
                picView=(ImageView)itemView.findViewById(R.id.pic);
            }
        }

        EventAwardsAdapter(JSONArray awardsArray) {
            this.awardsArray = awardsArray;
        }

        @Override
        public AwardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Row views are inflated with the parent for layout params but are not attached, as
            // RecyclerView requires.
            return inflateHolder(viewGroup,i);
        }

        public AwardViewHolder inflateHolder(ViewGroup viewGroup, int i){
            return new AwardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.awards, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(AwardViewHolder awardViewHolder, int pos) {
            bindHolder(awardViewHolder,pos);

        }

        public void bindHolder(final AwardViewHolder holder, final int position){
            try{
                holder.spotView.setText(awardsArray.getJSONObject(position).get("winner_spot").toString());//will be setting the position of the team
                holder.aliasView.setText(awardsArray.getJSONObject(position).get("alias_title").toString());
                // An empty reward string shows "-", so a row with winner_reward "" reads "-" and
                // "500" reads "500".
                if(!awardsArray.getJSONObject(position).get("winner_reward").toString().equals("")) {
                    holder.rewardsView.setText(awardsArray.getJSONObject(position).get("winner_reward").toString());
                }else {
                    holder.rewardsView.setText("-");
                }

                // Only "Winner" and "Runner" set an icon. Any other spot gets the layout's image back.
                switch (awardsArray.getJSONObject(position).get("winner_spot").toString()){
                    case "Winner":{
                        holder.picView.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                        break;
                    }
                    case "Runner":{
                        holder.picView.setImageResource(R.drawable.pla4_icon_tournment_runner);
                        break;
                    }
                    // The yellow_circle image is set explicitly here. Holders are reused, so
                    // without this a row could keep a cup icon from an earlier row.
                    default:{
                        holder.picView.setImageResource(R.drawable.yellow_circle);
                    }
                }

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The first two awards can only be edited, the others can also be deleted
                        if(position!=0 && position!=1){
                            // Rows from index 2 onward get the awards_options menu, which has both
                            // edit and delete.
                            final PopupMenu popupMenu=new PopupMenu(getActivity(),holder.moreButton);
                            popupMenu.getMenuInflater().inflate(R.menu.awards_options,popupMenu.getMenu());
                            popupMenu.setGravity(Gravity.FILL_HORIZONTAL);
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()){
                                        case R.id.edit:{
                                            showEditDialog(position);
                                            popupMenu.dismiss();
                                            break;
                                        }

                                        case R.id.delete:{
                                            // Removing index 2 from four awards leaves three, and
                                            // the former index 3 moves to 2. Because positions 0
                                            // and 1 can't be deleted, this path never empties the
                                            // list.
                                            JsonList jsonList= JsonParser.parse(awardsArray.toString());
                                            try {
                                                jsonList.remove(position);
                                                awardsArray=new JSONArray(jsonList.toString());
                                                EventAwardsFragment.this.awardsArray = awardsArray;

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Rebinds every row, so the position captured in each
                                            // click listener is refreshed after the shift.
                                            notifyDataSetChanged();
                                            popupMenu.dismiss();
                                        }

                                    }
                                    // Every menu click is reported as handled, including ids not
                                    // matched above.
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }else {
                            // Positions 0 and 1 get a menu with only the edit option.
                            final PopupMenu popupMenu=new PopupMenu(getActivity(),holder.moreButton);
                            popupMenu.getMenuInflater().inflate(R.menu.edit,popupMenu.getMenu());
                            popupMenu.setGravity(Gravity.FILL_HORIZONTAL);
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()){
                                        case R.id.edit:{
                                            showEditDialog(position);
                                            popupMenu.dismiss();
                                            break;
                                        }
                                    }
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            // Counts the adapter's own array, which a delete keeps in step with
            // notifyDataSetChanged.
            return awardsArray.length();
        }
    }
}
