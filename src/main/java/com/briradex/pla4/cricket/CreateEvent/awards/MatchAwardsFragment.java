/*
 * Shows and edits the awards for one match inside a parent awards screen. Awards are read from the
 * scorecard's "match_awards" array into the awards field and shown through the inner adapter in a
 * list that expands to full height. Add, edit and delete each build a new JSONArray by
 * round-tripping the current one through a JsonList. Add and edit then install a fresh adapter,
 * while delete notifies the existing one. The add and edit dialogs share one layout, and each
 * award they build carries a spot, alias title, reward, empty winner name and empty player data.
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

import scionoftech.json.JsonParser;
import scionoftech.json.JsonList;

/**
 * Must be hosted as a child of AwardsFragment, because onCreateView casts the parent fragment to
 * that type and hands it this fragment's tag; any other parent throws a ClassCastException.
 */
public class MatchAwardsFragment extends BaseFragment {

    private ExpandableHeightRecycleview awardsList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Current award list. Add, edit and delete replace it with a new array instead of changing it
     * in place, so a caller holding an older reference does not see later changes.
     */
    JSONArray awards;
    TextView messageView;
    /**
     * Scorecard data from the data manager. loadAwards reads its "match_awards" array, so this
     * must be set before loadAwards runs.
     */
    JSONObject matchInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_match_awards, container, false);
        // Fetched before loadAwards is called further down, since loadAwards depends on it.
        matchInfo=getDataManager().getScorecardBasicData();

        awardsList =view.findViewById(R.id.match_awards);
        awardsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        awardsList.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(0,0)
                .build();
        awardsList.addItemDecoration(itemDecoration);

        messageView=view.findViewById(R.id.message);
        // Final so the click listener and the scroll callback below can both reach it.
        final FloatingActionButton fab = view.findViewById(R.id.add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        // Called only after messageView and the list are found, because loadAwards toggles their
        // visibility.
        loadAwards();

        ObservableScrollView mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.scroll);

        // Only the up-or-cancel callback does any work, so only the direction reported when a
        // gesture ends moves the add button.
        mObservableScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent()
            {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState)
            {

        if (fab == null) {
            return;
        }

    // Hide the add button while scrolling up, show it again when scrolling down
    if (scrollState == ScrollState.UP) {
            // The isShown checks make a repeated gesture in the same direction do nothing.
            if (fab.isShown()) {
                fab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!fab.isShown()) {
                fab.show();
            }
        }


            }
        });

        ((AwardsFragment)getParentFragment()).setMatchFragmentTag(getTag());

        return view;
    }

    /**
     * Returns the current array reference, which is swapped out after every add, edit or delete.
     * Fetch it again after a change.
     */
    public JSONArray getAwards()
    {
        return awards;
    }

    /**
     * A missing or non-array "match_awards" value ends in an empty list instead of an error. With
     * at least one award the adapter is installed and the list is expanded. With none, the list is
     * hidden, the message is shown, and no adapter is set until the first add.
     */
    public void loadAwards()
    {
        try {
            awards = matchInfo.getJSONArray("match_awards");
        } catch (JSONException e) {
            e.printStackTrace();
            awards = new JSONArray();
        }

        if(awards.length() != 0)
        {
            adapter = new AwardsAdapter(awards);
            awardsList.setAdapter(adapter);
            awardsList.setExpanded(true);
        }
        else
        {
            messageView.setVisibility(View.VISIBLE);
            awardsList.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the shared award dialog, pre-filled from the award at position. If that award lacks
     * "winner_spot", "alias_title" or "winner_reward", get throws, the outer catch logs it and no
     * dialog appears. Saving replaces the whole entry, so any winner name or player data stored at
     * that position is reset to empty strings.
     */
    public void editAward(final int position)
    {
        try {
            final Dialog dialog=new Dialog(getActivity());
            LayoutInflater inflater= getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.add_awards, null);
            final EditText awardEdit = view.findViewById(R.id.award);
            awardEdit.setText(awards.getJSONObject(position).get("winner_spot").toString());
            final EditText aliasEdit = view.findViewById(R.id.alias_title);
            aliasEdit.setText(awards.getJSONObject(position).get("alias_title").toString());
            final EditText rewardsEdit = view.findViewById(R.id.rewards);
            rewardsEdit.setText(awards.getJSONObject(position).get("winner_reward").toString());

            TextView  doneButton=view.findViewById(R.id.done);
             doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // Only the alias and reward fields are required. The spot may be empty, and
                    // this path does not call isSpotFree.
                    if (aliasEdit.length() != 0 && rewardsEdit.length() != 0)
                    {
                        try {
                            JSONObject newAward = new JSONObject();
                            newAward.put("winner_spot", awardEdit.getText().toString());
                            newAward.put("alias_title", aliasEdit.getText().toString());
                            newAward.put("winner_name", "");
                            newAward.put("winner_reward", rewardsEdit.getText().toString());
                            JSONObject playerData = new JSONObject();
                            playerData.put("player_id", "");
                            playerData.put("player_name", "");
                            newAward.put("player_data", playerData);

                            // Swaps the entry at position through a JsonList round trip, then
                            // parses the result back into a new array. The adapter is rebuilt
                            // because the old one still holds the previous array.
                            JsonList editedList = JsonParser.parse(awards.toString());
                            editedList.set(position,newAward);
                            awards = new JSONArray(editedList.toString());
                            adapter=new AwardsAdapter(awards);
                            awardsList.setAdapter(adapter);
                            awardsList.setExpanded(true);

                            // The dialog closes only on success; after a JSONException it stays
                            // open.
                            dialog.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            TextView cancelButton=view.findViewById(R.id.cancel);
             cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // requestWindowFeature has to come before setContentView, or Android throws an
            // AndroidRuntimeException.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(view);

            // Starts from the window's current attributes, then widens the dialog to full width
            // and lets its height follow the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);
            // Back presses and outside touches do not close the dialog; only the done and cancel
            // buttons do.
            dialog.setCancelable(false);
            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same dialog as editAward, but empty, and appends the new award at the end. Saving
     * needs a non-empty alias and reward and a spot not already taken. Example: with awards for
     * "Winner" and "Runner", entering "Runner" shows the duplicate toast, while "runner" is
     * accepted because the comparison is case-sensitive.
     */
    public void showAddDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater= getActivity().getLayoutInflater();
        View view= inflater.inflate(R.layout.add_awards, null);

        final EditText awardEdit = view.findViewById(R.id.award);
        final EditText aliasEdit = view.findViewById(R.id.alias_title);
        final EditText rewardsEdit = view.findViewById(R.id.rewards);

        TextView  doneButton=view.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (aliasEdit.length() != 0 && rewardsEdit.length() != 0)
                {
                    if(isSpotFree(awardEdit.getText().toString()))
                    {
                        try {
                            JSONObject newAward = new JSONObject();
                            newAward.put("winner_spot", awardEdit.getText().toString());
                            newAward.put("alias_title", aliasEdit.getText().toString());
                            newAward.put("winner_name", "");
                            newAward.put("winner_reward", rewardsEdit.getText().toString());
                            JSONObject playerData = new JSONObject();
                            playerData.put("player_id", "");
                            playerData.put("player_name", "");
                            newAward.put("player_data",playerData);
                            JsonList newList = JsonParser.parse(awards.toString());

                            newList.add(newAward);
                            awards=new JSONArray(newList.toString());

                            // Reverses the empty state that loadAwards may have set, since this
                            // can be the first award.
                            messageView.setVisibility(View.GONE);
                            awardsList.setVisibility(View.VISIBLE);
                            adapter=new AwardsAdapter(awards);
                            awardsList.setAdapter(adapter);
                            awardsList.setExpanded(true);

                            dialog.cancel();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "This awards already given", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView cancelButton=view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Linear scan using exact, case-sensitive equality against each award's "winner_spot". An
     * entry without that key throws inside the loop and is logged and skipped, so it never blocks
     * a spot. An empty list returns true.
     */
    public boolean isSpotFree(String spot)
    {
        for(int i=0;i<awards.length();i++)
        {
            try {
                if(awards.getJSONObject(i).get("winner_spot").toString().equals(spot))
                {
                    return  false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Binds each award to a row showing spot, alias, reward and a medal icon, with a menu on each
     * row. It keeps its own array reference, which is why add and edit create a new adapter
     * instead of notifying this one.
     */
    class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardViewHolder> {

        private JSONArray awards;

        AwardsAdapter(JSONArray awardList)
        {
            awards=awardList;
        }

        @Override
        public AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.awards, parent, false);

            return new AwardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AwardViewHolder holder, final  int position)
        {
           try {
                holder.spotText.setText(awards.getJSONObject(position).get("winner_spot").toString());
                holder.aliasText.setText(awards.getJSONObject(position).get("alias_title").toString());

                // An empty reward string shows as "-". A missing key throws and is caught at the
                // end of this method, so the rest of the row is not bound on that pass.
                if(!awards.getJSONObject(position).get("winner_reward").toString().equals(""))
                {
                    holder.rewardText.setText(awards.getJSONObject(position).get("winner_reward").toString());
                }
                else
                {
                    holder.rewardText.setText("-");
                }
                // Only the exact strings "Winner" and "Runner" choose a specific icon. This
                // comparison is case-sensitive; any other spot gets the layout's image back.
                switch (awards.getJSONObject(position).get("winner_spot").toString())
                {
                    case "Winner":holder.medalImage.setImageResource(R.drawable.pla4_icon_cricket_winner_cup);
                        break;
                    case "Runner":holder.medalImage.setImageResource(R.drawable.pla4_icon_tournment_runner);
                        break;
                    default:holder.medalImage.setImageResource(R.drawable.yellow_circle);
                        break;
                }

                // The position is captured when the row is bound. After a delete,
                // notifyDataSetChanged rebinds every row, so each listener gets its current index.
                holder.moreButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The first two awards can only be edited, not deleted
                        if (position == 0 ||position ==1)
                        {
                            final PopupMenu popupMenu = new PopupMenu(getActivity(), holder.moreButton);
                            popupMenu.getMenuInflater().inflate(R.menu.edit,popupMenu.getMenu());
                            popupMenu.setGravity(Gravity.FILL_HORIZONTAL);
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                            {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    if(item.getItemId() == R.id.edit)
                                    {
                                        editAward(position);
                                        popupMenu.dismiss();

                                    }
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }
                        else
                            {
                            // Rows from index two on get a menu with both edit and delete items.
                            final PopupMenu popupMenu = new PopupMenu(getActivity(), holder.moreButton);
                            popupMenu.getMenuInflater().inflate(R.menu.awards_options,popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    switch (item.getItemId())
                                    {
                                        case R.id.edit: editAward(position);
                                            popupMenu.dismiss();
                                            break;
                                        case R.id.delete:
                                            // Removes the entry through a JsonList round trip,
                                            // then points both this adapter's array and the
                                            // fragment's field at the same new array. This lets
                                            // getAwards and isSpotFree see the deletion.
                                            JsonList howList = JsonParser.parse(awards.toString());

                                            try {
                                                howList.remove(position);
                                                awards= new JSONArray(howList.toString());
                                                MatchAwardsFragment.this.awards=awards;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Runs even if rebuilding the array failed; in that
                                            // case the list simply redraws the unchanged data.
                                            notifyDataSetChanged();
                                            popupMenu.dismiss();
                                            break;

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
        public int getItemCount()
        {
            // Counts the adapter's own array, which matches the fragment's list only while both
            // point at the same instance.
            return awards.length();
        }

        /**
         * Looks up the row's views once, so binding does not repeat findViewById calls.
         */
        class AwardViewHolder extends RecyclerView.ViewHolder
        {
            TextView spotText;
            TextView aliasText;
            TextView rewardText;
            FrameLayout moreButton;
            ImageView medalImage;

            AwardViewHolder(View view)
            {
                super(view);
                spotText = view.findViewById(R.id.winning_spot);
                aliasText = view.findViewById(R.id.alias_title);
                rewardText = view.findViewById(R.id.rewards);
                moreButton=view.findViewById(R.id.more);
                medalImage=view.findViewById(R.id.pic);
            }
        }
    }
}
