/*
 * Shows the user's saved draft events as a searchable list, read once in onCreateView from the
 * profile's draft JSON string. The fragment owns the full drafts array, and the inner adapter
 * keeps both the full list and the list currently shown, which the search box's watcher narrows on
 * every keystroke. Tapping a row stores that draft as the current draft and opens
 * CreateEventActivity with type "draft", finishing the host activity. Long-pressing offers open,
 * delete or cancel, where delete rebuilds the drafts array and writes it back through
 * setDraftEvents.
 */
package com.briradex.pla4.cricket.Profile.events;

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

import com.briradex.pla4.cricket.CreateEvent.CreateEventActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class DraftsFragment extends BaseFragment {
    RecyclerView recyclerView;
    /**
     * Both branches of the draft-count check in onCreateView create an adapter, so the search
     * watcher's cast and filter call always find one once the view is shown.
     */
    private RecyclerView.Adapter adapter = null;
    /**
     * Starts as an empty array so that, if the stored string fails to parse, the length check
     * still works and the empty message is shown. A delete replaces it with a new array.
     */
    JSONArray drafts = new JSONArray();
    LinearLayout emptyLayout;
    /**
     * The dialog handler switches on these label strings, so renaming an entry here needs the
     * matching case renamed too.
     */
    final CharSequence[] menuItems = new CharSequence[]{"Go to Event", "Delete Event", "Cancel"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drafts, container, false);
        setElevation(rootView.findViewById(R.id.topbar));
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.msg);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.joined);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(lManager);
        final EditText search = (EditText) rootView.findViewById(R.id.search);
        final FrameLayout searchClear = (FrameLayout) rootView.findViewById(R.id.search_clear);
        final RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        final LinearLayout cardSearch = (LinearLayout) rootView.findViewById(R.id.card_search);
        cardSearch.setVisibility(View.GONE);
        FrameLayout searchBack = (FrameLayout) rootView.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The query text is left in place, so the list stays filtered after the search bar
                // is closed.
                cardSearch.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                DraftsFragment.this.hideKeyboard();
            }
        });
        searchClear.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which hides the clear button and
                // restores the full list through filter.
                search.setText("");
                searchClear.setVisibility(View.GONE);
            }
        });
        ((FrameLayout) rootView.findViewById(R.id.search_icon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cardSearch.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);

            }
        });
        search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
                ((DraftsAdapter) adapter).filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        UserSession userSession = this.getDataManager().getProfile();
        // If parsing fails, drafts keeps its current value, which on a fresh fragment is the empty
        // array from its initializer.
        try {
            this.drafts = new JSONArray(userSession.getDraftEvents());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.drafts.length() != 0) {
            // The adapter is given this same array object, so its full list and the fragment's
            // drafts are one array until a delete replaces both.
            this.adapter = new DraftsAdapter(this.drafts);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // An empty adapter is still attached so the search watcher has something to filter.
            this.adapter = new DraftsAdapter(new JSONArray());
            this.recyclerView.setAdapter(this.adapter);
        }
        this.getDataManager().setCurrentScreen("Drafts");
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DraftsFragment.this.navigateBack();
            }
        });
        return rootView;
    }

    /**
     * Replaces the profile container's content without adding a back-stack entry.
     */
    public void navigateBack() {
        getFragmentManager().beginTransaction().replace(R.id.profile_container, new EventsFragment()).commit();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the fragment leaves the screen so it does not stay open
        // over the next screen.
        hideKeyboard();
        super.onPause();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used, so the keyboard is hidden whichever view holds
        // focus.
        inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Row positions index shownDrafts. allDrafts is the full list that filter searches. Both start
     * as the same array.
     */
    class DraftsAdapter extends RecyclerView.Adapter {
        JSONArray allDrafts;
        private JSONArray shownDrafts;

        class DraftViewHolder extends RecyclerView.ViewHolder {
            /**
             * These lookups run after the super constructor has set itemView, since Java runs
             * field initializers after super().
             */
            TextView date = ((TextView) this.itemView.findViewById(R.id.date));
            TextView eventName = ((TextView) this.itemView.findViewById(R.id.event_name));
            TextView format = ((TextView) this.itemView.findViewById(R.id.format));
            ImageView badge = ((ImageView) this.itemView.findViewById(R.id.badge));
            TextView location = ((TextView) this.itemView.findViewById(R.id.location));
            TextView ownerName = ((TextView) this.itemView.findViewById(R.id.p_profile));
            CircleImageView profileImage = ((CircleImageView) this.itemView.findViewById(R.id.profile_image));
            TextView time = (TextView) this.itemView.findViewById(R.id.time);

            DraftViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindDraft((DraftViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createDraftViewHolder(viewGroup, i);
        }

        DraftsAdapter(JSONArray allDrafts) {
            this.shownDrafts = allDrafts;
            this.allDrafts = this.shownDrafts;
        }

        public DraftViewHolder createDraftViewHolder(ViewGroup parent, int viewType) {
            return new DraftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.draft_layout, parent, false));
        }

        /**
         * Reads the entry's "basicdata" object for the name, event type and match type, then
         * attaches click and long-click listeners. A JSONException at any step stops the rest of
         * the binding, including the listeners.
         */
        public void bindDraft(DraftViewHolder holder, final int position) {
            try {
                String text = this.shownDrafts.getJSONObject(position).getJSONObject("basicdata").get("name").toString();
                // Capitalizes only the first letter. For example, "net practice" becomes "Net
                // practice", and an empty name is left as is.
                holder.eventName.setText(text.length() > 0 ? text.substring(0, 1).toUpperCase() + text.substring(1, text.length()) : text);
                // "public" picks the public icon, "private" the private icon, and any other value
                // the invite-friends icon.
                if (this.shownDrafts.getJSONObject(position).getJSONObject("basicdata").get("event_type").toString().equals("public")) {
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_public);
                } else if (this.shownDrafts.getJSONObject(position).getJSONObject("basicdata").get("event_type").toString().equals("private")) {
                    holder.badge.setImageResource(R.drawable.pla4_icon_event_private);
                } else {
                    holder.badge.setImageResource(R.drawable.pla4_icon_invite_friends);
                }
                holder.format.setText(FormatUtil.capitalize(this.shownDrafts.getJSONObject(position).getJSONObject("basicdata").getString("match_type")));
                // The position is captured at bind time and looked up in shownDrafts at click
                // time. Filter and delete call notifyDataSetChanged, so rows are rebound and the
                // captured position follows the current list.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DraftsFragment.this.getActivity(), CreateEventActivity.class);
                        try {
                            intent.putExtra("type","draft");
                            // The whole draft object is stored as a string on the data manager
                            // before the activity starts. If the lookup throws, the activity still
                            // opens.
                            DraftsFragment.this.getDataManager().setCurrentDraft(DraftsAdapter.this.shownDrafts.getJSONObject(position).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DraftsFragment.this.startActivity(intent);
                        DraftsFragment.this.getActivity().finish();
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        android.support.v7.app.AlertDialog.Builder draftsMenu = new android.support.v7.app.AlertDialog.Builder(DraftsFragment.this.getActivity());
                        draftsMenu.setItems(DraftsFragment.this.menuItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dispatch is by label text, not by index, so it follows the order
                                // of menuItems.
                                switch (DraftsFragment.this.menuItems[i].toString()) {
                                    case "Go to Event": {
                                        dialogInterface.dismiss();
                                        try {
                                            DraftsFragment.this.getDataManager().setCurrentDraft(DraftsAdapter.this.shownDrafts.getJSONObject(position).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(DraftsFragment.this.getActivity(), CreateEventActivity.class);
                                        intent.putExtra("type","draft");
                                        DraftsFragment.this.startActivity(intent);
                                        DraftsFragment.this.getActivity().finish();
                                        break;
                                    }
                                    case "Delete Event": {
                                        // Removal works on a parsed copy of the full list, which
                                        // is then serialized back into a new JSONArray.
                                        JsonList removeFromDrafts = JsonParser.parse(DraftsFragment.this.drafts.toString());
                                        // the shown list may be filtered, so look up the draft's place in the full list
                                        int index = position;
                                        // This lookup by identity works because filter puts the
                                        // same object references into shownDrafts that the full
                                        // drafts array holds. For example, if the filtered list
                                        // shows drafts[2] at position 0, the loop finds k = 2. If
                                        // nothing matches, the shown position is used.
                                        Object selected = DraftsAdapter.this.shownDrafts.opt(position);
                                        for (int k = 0; k < DraftsFragment.this.drafts.length(); k++) {
                                            if (DraftsFragment.this.drafts.opt(k) == selected) {
                                                index = k;
                                                break;
                                            }
                                        }
                                        removeFromDrafts.remove(index);
                                        try {
                                            DraftsFragment.this.drafts = new JSONArray(removeFromDrafts.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Both lists are reset to the new full array, so an active
                                        // filter no longer applies to the list although the search
                                        // text remains.
                                        DraftsAdapter.this.shownDrafts = DraftsFragment.this.drafts;
                                        DraftsAdapter.this.allDrafts = DraftsFragment.this.drafts;
                                        DraftsAdapter.this.notifyDataSetChanged();
                                        // Saves the shortened list to the profile so the delete
                                        // persists.
                                        DraftsFragment.this.getDataManager().setDraftEvents(DraftsFragment.this.drafts.toString());
                                        dialogInterface.dismiss();
                                        break;
                                    }
                                    case "Cancel":
                                        dialogInterface.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        draftsMenu.show();
                        return true;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return this.shownDrafts.length();
        }

        public void filter(String charText) {
            boolean matches;
            // The query is lowercased in the default locale and stripped of all whitespace, the
            // same treatment the names get below.
            charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
            // Each call builds a fresh result from allDrafts, so earlier filtering never narrows a
            // later search.
            this.shownDrafts = new JSONArray();
            if (charText.length() == 0) {
                this.shownDrafts = this.allDrafts;
            } else {
                int length = this.allDrafts.length();
                int i = 0;
                while (i < length) {
                    try {
                        JSONObject draft = this.allDrafts.getJSONObject(i);
                        // Whitespace is stripped from the name and the query. For example,
                        // "Net Practice" becomes "netpractice", so the query "net p" matches.
                        if (draft.getJSONObject("basicdata").get("name").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {
                            matches = true;
                        } else {
                            matches = false;
                        }
                        if (matches) {
                            // The same object is added, not a copy, which the delete lookup relies
                            // on.
                            this.shownDrafts.put(draft);
                        }
                    } catch (JSONException e) {
                        // An entry that is not an object or has no basicdata "name" is skipped, and the rest
                        // are still searched.
                        e.printStackTrace();
                    }
                    i++;
                }
            }
            notifyDataSetChanged();
        }
    }
}
