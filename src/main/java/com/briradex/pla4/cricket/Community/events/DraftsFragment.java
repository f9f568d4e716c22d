/*
 * Shows the community drafts, stored as a JSON string in the data manager, in a RecyclerView with
 * a search box that narrows the list by name. onCreateView parses the stored string into drafts
 * and hands it to DraftsAdapter. The search field's TextWatcher drives the adapter's filter.
 * Tapping a row opens CreateEventActivity with the draft in an intent extra and finishes the host
 * activity. A long press can do the same through setCurrentDraft, or delete the draft from drafts
 * and write the shorter array back to storage. The back button swaps EventLandingFragment into
 * R.id.community_container.
 */
package com.briradex.pla4.cricket.Community.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Community.landing.EventLandingFragment;
import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the saved drafts held as a JSON array in the data manager under getCommunityDraftEvents(), filters
 * them by name, opens a tapped draft in CreateEventActivity and offers a long-press menu.
 */
public class DraftsFragment extends BaseFragment {

    RecyclerView eventsList;
    LinearLayout messageLayout;
    private RecyclerView.Adapter adapter = null;
    /**
     * Full list of drafts. It starts empty, so a failed parse leaves a zero-length array, and each
     * delete replaces it with a freshly parsed array.
     */
    JSONArray drafts = new JSONArray();

    /**
     * Labels for the long-press dialog. The click handler switches on these exact strings, so
     * changing a label also needs the matching case changed.
     */
    final CharSequence[] menuItems = {"Go to Event", "Delete Event", "Cancel"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drafts, container, false);
        setElevation(view.findViewById(R.id.topbar));
        messageLayout = (LinearLayout) view.findViewById(R.id.msg);
        eventsList = (RecyclerView) view.findViewById(R.id.joined);
        eventsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(layoutManager);

        final EditText text = (EditText) view.findViewById(R.id.search);
        final FrameLayout clearButton = (FrameLayout) view.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        final LinearLayout searchCard = (LinearLayout) view.findViewById(R.id.card_search);
        // The search card starts hidden. The search icon swaps it in for the toolbar, and the back
        // arrow reverses that.
        searchCard.setVisibility(View.GONE);
        FrameLayout back = (FrameLayout) view.findViewById(R.id.search_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Closing search also dismisses the soft keyboard that the search field may have
                // opened.
                hideKeyboard();
            }
        });
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list through filter.
                text.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        FrameLayout search_icon = (FrameLayout) view.findViewById(R.id.search_icon);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCard.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);

            }
        });
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The clear button shows only while there is query text; for example, typing "a"
                // shows it and deleting that "a" hides it again.
                if (s.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                ((DraftsAdapter) adapter).filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        try {
            // If the stored string does not parse, the exception is printed and drafts keeps its
            // empty initial value, so the no-drafts branch below runs.
            drafts = new JSONArray(getDataManager().getCommunityDraftEvents());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches set an adapter, because the TextWatcher casts adapter and calls filter on
        // it. With no drafts, the adapter gets a separate empty array and the message layout
        // replaces the list.
        if (drafts.length() != 0) {
            adapter = new DraftsAdapter(drafts);
            eventsList.setAdapter(adapter);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            eventsList.setVisibility(View.GONE);
            adapter = new DraftsAdapter(new JSONArray());
            eventsList.setAdapter(adapter);
        }
        // Records this screen's name as the back screen in the data manager.
        getDataManager().setBackScreen("DraftsCommunity");
        FrameLayout backButton = (FrameLayout) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCommunity();
            }
        });
        return view;
    }

    public void openCommunity() {
        // Because replace removes this fragment from community_container, its view is destroyed,
        // which runs hideKeyboard.
        getFragmentManager().beginTransaction().replace(R.id.community_container, new EventLandingFragment()).commit();
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view in the window
        // holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

    }

    /**
     * Keeps two references. originalJson is the full array given at construction, and filteredJson
     * holds the rows on screen. filter rebuilds filteredJson from originalJson and never changes
     * originalJson.
     */
    class DraftsAdapter extends RecyclerView.Adapter<DraftsAdapter.DraftViewHolder> {

        private JSONArray filteredJson;
        JSONArray originalJson;

        /**
         * Both fields start as the same array object, so with no query the rows shown are the
         * passed array itself.
         */
        DraftsAdapter(JSONArray filteredAdapter) {
            this.filteredJson = filteredAdapter;
            originalJson = this.filteredJson;
        }

        @Override
        public DraftViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new DraftViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.draft_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final DraftViewHolder holder, final int position) {

            try {
                // Any missing key here or below throws and jumps to the catch at the end. The rest
                // of the row, including its click listeners, is then left unset.
                String sub = filteredJson.getJSONObject(position).getJSONObject("basicdata").get("name").toString();
                // Upper-cases only the first character, so "sunday league" shows as "Sunday
                // league"; an empty name is left as it is.
                if (sub.length() > 0) sub = sub.substring(0, 1).toUpperCase() + sub.substring(1, sub.length());
                holder.eventName.setText(sub);
                // An event_type of "public" or "private" picks its own badge; any other value gets
                // the invite-friends icon.
                if (filteredJson.getJSONObject(position).getJSONObject("basicdata").get("event_type").toString().equals("public")) {
                    holder.badgeIcon.setImageResource(R.drawable.pla4_icon_event_public);
                } else if (filteredJson.getJSONObject(position).getJSONObject("basicdata").get("event_type").toString().equals("private")) {
                    holder.badgeIcon.setImageResource(R.drawable.pla4_icon_event_private);
                } else {
                    holder.badgeIcon.setImageResource(R.drawable.pla4_icon_invite_friends);
                }
                holder.formatText.setText(FormatUtil.capitalize(filteredJson.getJSONObject(position).getString("match_type")));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                        try {
                            intent.putExtra("type", "draft_community");
                            // The whole draft object goes along as a string under "event", with
                            // "type" telling CreateEventActivity it is a community draft.
                            intent.putExtra("event", filteredJson.getJSONObject(position).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DraftsFragment.this.startActivity(intent);
                        getActivity().finish();
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                getActivity());
                        builder.setItems(menuItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        switch (menuItems[item].toString()) {
                                            case "Cancel":
                                                dialog.dismiss();
                                                break;
                                            // Unlike a plain tap, this path hands the draft over
                                            // through setCurrentDraft rather than an intent extra.
                                            case "Go to Event":
                                                dialog.dismiss();
                                                Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                                                intent.putExtra("type", "draft_community");
                                                try {
                                                    // If this draft cannot be read, the activity still
                                                    // starts, with no current draft set here.
                                                    getDataManager().setCurrentDraft(filteredJson.getJSONObject(position).toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                DraftsFragment.this.startActivity(intent);
                                                getActivity().finish();

                                                break;
                                            case "Delete Event":
                                                // Round-trips drafts through the scionoftech.json
                                                // list type so that one entry can be removed by
                                                // index, then parses the result back into a
                                                // JSONArray.
                                                scionoftech.json.JsonList draftList = scionoftech.json.JsonParser.parse(drafts.toString());
                                                int index = position;
                                                // Finds the tapped draft in the full list by
                                                // reference. This works because filter adds the very
                                                // objects of originalJson, and originalJson is
                                                // drafts. For example, with drafts [A, B, C] and the
                                                // filter showing [C], position 0 maps to index 2. If
                                                // nothing matches, position is used as it is.
                                                for (int i = 0; i < drafts.length(); i++) {
                                                    if (drafts.opt(i) == filteredJson.opt(position)) {
                                                        index = i;
                                                        break;
                                                    }
                                                }
                                                draftList.remove(index);
                                                try {

                                                    // If the reparse fails, drafts keeps its earlier
                                                    // contents and the deleted entry stays.
                                                    drafts = new JSONArray(draftList.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // The shown and full lists are pointed at the updated drafts
                                                // before the refresh, and the result is written back
                                                // to the same key read on creation.
                                                filteredJson = drafts;
                                                originalJson = drafts;
                                               // filteredJson now holds the full list, so every
                                               // remaining draft is shown even while search text is
                                               // still in the box, until that text changes.
                                               notifyDataSetChanged();
                                                getDataManager().setCommunityDraftEvents(drafts.toString());
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });

                        builder.show();
                        return true;
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows filteredJson, so it shrinks and grows with the filter.
            return filteredJson.length();
        }

        /**
         * Looks up every field of draft_layout once per holder, though onBindViewHolder fills only
         * eventName, badgeIcon and formatText.
         */
        class DraftViewHolder extends RecyclerView.ViewHolder {

            CircleImageView profileImage;
            TextView eventName;
            TextView organizerName;
            TextView dateText;
            TextView locationText;
            ImageView badgeIcon;
            TextView timeText;
            TextView formatText;

            DraftViewHolder(View itemView) {
                super(itemView);

                profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
                eventName = (TextView) itemView.findViewById(R.id.event_name);
                organizerName = (TextView) itemView.findViewById(R.id.p_profile);
                dateText = (TextView) itemView.findViewById(R.id.date);
                locationText = (TextView) itemView.findViewById(R.id.location);
                badgeIcon = (ImageView) itemView.findViewById(R.id.badge);
                timeText = (TextView) itemView.findViewById(R.id.time);
                formatText = (TextView) itemView.findViewById(R.id.format);
            }
        }


        /**
         * Keeps drafts whose basicdata "name" (the name each row shows), lower-cased with all whitespace removed, contains
         * the lower-cased query. For example, "Sunday League" becomes "sundayleague", which
         * matches "dayle" and "day le", because spaces are removed from the query too.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            filteredJson = new JSONArray();
            // An empty query, including one made only of spaces, shows originalJson itself rather
            // than a copy.
            if (charText.length() == 0) {
                filteredJson = originalJson;
            } else {
                for (int i = 0; i < originalJson.length(); i++)
                    try {
                        JSONObject jsonObject = originalJson.getJSONObject(i);
                        if (jsonObject.getJSONObject("basicdata").get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            // Matching objects are added by reference, not copied, and the delete
                            // handler relies on this to find them in drafts.
                            filteredJson.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        // Entries without a basicdata "name" are skipped, not shown.
                        e.printStackTrace();
                    }
            }
            // Refreshes the whole list, since any number of rows may have come or gone.
            notifyDataSetChanged();
        }
    }
}
