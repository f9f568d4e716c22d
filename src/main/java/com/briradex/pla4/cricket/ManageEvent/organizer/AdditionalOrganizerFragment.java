/*
 * Shows who runs an event: the organiser plus each distinct scorer and umpire named across its
 * matches, with a tap on a row opening that person's profile. onCreateView parses the event's
 * matches and event JSON from the data manager and then calls loadOrganizers. loadOrganizers runs
 * buildOrganizerList inside a deferred Observable handed to the request manager, and that method
 * fills the shared organizers array and addedIds list. On success, OrganizerAdapter is shown over
 * organizers, or the msg text appears if no rows were built. The back button goes to
 * ManageTabsFragment or JoineeTabsFragment depending on the event mode.
 */
package com.briradex.pla4.cricket.ManageEvent.organizer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.additionalmatches.JoineeTabsFragment;
import com.briradex.pla4.cricket.ManageEvent.info.ManageTabsFragment;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.DividerDecoration;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.Views.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalOrganizerFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Parsed from the event's matches string. Each element must carry scorer, umpire1 and umpire2
     * id, pic and name keys for buildOrganizerList.
     */
    JSONArray matches;
    /**
     * The event JSON, from which the organiser_id, organiser_pic and organiser_name keys are read.
     */
    JSONObject organizer;
    /**
     * Ids already placed in organizers. contains() compares with String equals, so an id found
     * under a second role is skipped and keeps the first role it was found with.
     */
    List addedIds = new ArrayList();
    RelativeLayout root_layout;
    TextView msg;

    /**
     * The rows that OrganizerAdapter shows, in insertion order, with the organiser first.
     */
    JSONArray organizers =  new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_jadditional_organizer, container, false);
        setElevation(view.findViewById(R.id.topbar));

        msg = (TextView) view.findViewById(R.id.msg);
        // Hidden until onSuccess finds that no rows were built.
        msg.setVisibility(View.GONE);
        root_layout = (RelativeLayout) view.findViewById(R.id.layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.matches);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setConstantMargins(30, 30)
                .build();
        recyclerView.addItemDecoration(divider);

        // Starts as an empty array, so if the matches string fails to parse, the loop in
        // buildOrganizerList runs zero times.
        matches = new JSONArray();

        EventData eventData = getDataManager().getMatch();

        try {

            // Both parses share one try, so an exception on the matches string also skips parsing
            // the event JSON.
            matches = new JSONArray(eventData.getMatches());
            organizer = new JSONObject(eventData.getEventJson());

        } catch (JSONException e) {
            e.printStackTrace();

        }

        loadOrganizers();

        FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        getDataManager().setManageScreen("JAdditionalOrganizer");
        getDataManager().setManageScreen("JAdditionalOrganizer");

        return view;
    }

    private void loadOrganizers() {
        // The progress dialog is shown before the request. Both onSuccess and onError hide it, so
        // it closes whichever way the request ends.
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response object is not read. The rows come from organizers, which
                // buildOrganizerList filled while the Observable was producing its value.
                if (organizers.length() != 0) recyclerView.setAdapter(new OrganizerAdapter(organizers));
                else msg.setVisibility(View.VISIBLE);
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                showGenericError();
                hideProgressDialog();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                // Observable.defer postpones calling buildOrganizerList until something
                // subscribes, rather than building the list when getObservable is called.
                return Observable.defer(new Callable() {
                @Override
                public Object call(){
                    return createSource();
                }

                public ObservableSource<? extends JSONObject> createSource() {
                    return Observable.just(buildOrganizerList());
                }
            });}
            });};


    /**
     * Adds the organiser row, then walks the matches in order, checking scorer_id, umpire1_id and
     * umpire2_id in each one. Empty ids and ids already in addedIds are skipped. Example: with
     * organiser o and matches [{scorer a, umpire1 b, umpire2 ""}, {scorer b, umpire1 c, umpire2
     * a}], the rows are o Organiser, a Additional Scorer 1, b Additional Referee 1, and c
     * Additional Referee 1. Returns a new empty JSONObject, which is the value the Observable
     * emits.
     */
    private JSONObject buildOrganizerList() {

        try {
           int len = matches.length();
            JSONObject joinee = new JSONObject();

            // The organiser id goes into addedIds first, so a scorer or umpire with the same id is
            // never listed a second time.
            addedIds.add(organizer.getString("organizer_id"));

            joinee.put("profile_pic", organizer.getString("organizer_pic"));
            joinee.put("_id",organizer.getString("organizer_id"));
            joinee.put("name",organizer.getString("organizer_name"));
            joinee.put("type","Organiser");

            organizers.put(joinee);

            for(int i =0 ; i < len ; i++){

                // getString throws JSONException when a key is missing, which ends the loop. Rows
                // added before that point stay in organizers.
                if (!matches.getJSONObject(i).getString("scorer_id").equals("")) {
                    if (!addedIds.contains(matches.getJSONObject(i).getString("scorer_id"))) {
                        JSONObject scorer = new JSONObject();
                        addedIds.add(matches.getJSONObject(i).getString("scorer_id"));
                        scorer.put("_id", matches.getJSONObject(i).getString("scorer_id"));
                        scorer.put("profile_pic", matches.getJSONObject(i).getString("scorer_pic"));
                        scorer.put("name", matches.getJSONObject(i).getString("scorer_name"));
                        scorer.put("type", "Additional Scorer 1");

                        organizers.put(scorer);
                    }
                }

                if (!matches.getJSONObject(i).getString("umpire1_id").equals("")) {
                    if(!addedIds.contains(matches.getJSONObject(i).getString("umpire1_id"))){
                    JSONObject scorer = new JSONObject();
                    addedIds.add(matches.getJSONObject(i).getString("umpire1_id"));
                    scorer.put("_id", matches.getJSONObject(i).getString("umpire1_id"));
                    scorer.put("profile_pic", matches.getJSONObject(i).getString("umpire1_pic"));
                    scorer.put("name", matches.getJSONObject(i).getString("umpire1_name"));
                    scorer.put("type", "Additional Referee 1");
                    organizers.put(scorer);}
                }

                if (!matches.getJSONObject(i).getString("umpire2_id").equals("")) {
                    if(!addedIds.contains(matches.getJSONObject(i).getString("umpire2_id"))){
                    JSONObject scorer = new JSONObject();
                    addedIds.add(matches.getJSONObject(i).getString("umpire2_id"));
                    scorer.put("_id", matches.getJSONObject(i).getString("umpire2_id"));
                    scorer.put("profile_pic", matches.getJSONObject(i).getString("umpire2_pic"));
                    scorer.put("name", matches.getJSONObject(i).getString("umpire2_name"));
                    scorer.put("type", "Additional Referee 2");
                    organizers.put(scorer);}
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return new JSONObject();
    }


    /**
     * An event mode of exactly "org" returns to ManageTabsFragment, and any other mode returns to
     * JoineeTabsFragment. Neither transaction is added to the back stack.
     */
    public void goBack(){

        if(getDataManager().getEventMode().equals("org")) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.manage_container, new ManageTabsFragment())
                    .commit();
        }else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.manage_container, new JoineeTabsFragment())
                    .commit();
        }

    }

    class OrganizerAdapter extends RecyclerView.Adapter<OrganizerAdapter.OrganizerViewHolder> {

        private JSONArray items;

        // Constructor
        OrganizerAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public OrganizerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.joinee_org, parent, false);
            return new OrganizerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final OrganizerViewHolder holder, final int position) {
            try {
                // Passes R.drawable.male to the project's image loader as the fallback for the
                // profile_pic value.
                ProfileImageLoader.loadImageWithFallback(getActivity(), holder.profileImage, items.getJSONObject(position).getString("profile_pic"), R.drawable.male);
                holder.nameText.setText(items.getJSONObject(position).get("name").toString());

                // "Additional" matches the scorer and referee rows but not "Organiser", so only
                // the organiser row takes the else branch.
                if(items.getJSONObject(position).getString("type").contains("Additional")){
                    holder.additionalIcon.setImageResource(R.drawable.pla4_icon_organiser_additional);
                } else {
                    // defaultIcon is the drawable the layout had when the holder was created.
                    // Restoring it matters because a recycled holder that last showed an
                    // additional row would otherwise keep that icon on the organiser row.
                    holder.additionalIcon.setImageDrawable(holder.defaultIcon);
                }


                // The listener captures the position it was bound with and reads that row's _id
                // when it is clicked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The profile id and the source name are stored in the data manager
                            // before the transaction, so both are in place before
                            // PlaymateProfileFragment replaces this screen.
                            getDataManager().setProfileId(items.getJSONObject(position).getString("_id"));
                            getDataManager().setProfileSource("JAdditionalOrganizer");
                            getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlaymateProfileFragment()).commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return items.length();
        }


        /**
         * Finds the row views once per holder and records the layout's initial icon as defaultIcon
         * for later rebinds.
         */
        class OrganizerViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView nameText,typeText;
            ImageView additionalIcon;
            Drawable defaultIcon;

            OrganizerViewHolder(View itemView) {
                super(itemView);
                profileImage= (CircleImageView) itemView.findViewById(R.id.profile_image);
                nameText=(TextView) itemView.findViewById(R.id.player_invite_name);
                typeText=(TextView) itemView.findViewById(R.id.type);
                additionalIcon=(ImageView)itemView.findViewById(R.id.additional);
                defaultIcon=additionalIcon.getDrawable();
            }
        }
    }

}
