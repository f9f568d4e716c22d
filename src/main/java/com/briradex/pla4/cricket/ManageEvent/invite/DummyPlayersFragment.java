/*
 * Lists the event's dummy players and lets the organiser add new ones up to the plan's
 * total_players limit. onCreateView parses the event's players, plan and event JSON from the data
 * manager, then loadDummyPlayers copies the players flagged dummy into newDummyPlayers and builds
 * the adapter. showAddDummyDialog appends to two parallel arrays: newDummyPlayers drives the list,
 * and addedPlayers holds the full records that addPlayersToEvent posts. On a successful post,
 * players is replaced with the server's list, so later limit checks use that list.
 */
package com.briradex.pla4.cricket.ManageEvent.invite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.Views.ExpandableHeightRecycleview;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient;

import io.reactivex.Observable;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DummyPlayersFragment extends BaseFragment{

    /**
     * Shows how many players the event has; updated on load and after every successful post.
     */
    TextView joinedCount;
    /**
     * Current event players, replaced wholesale by the server response in addPlayersToEvent.
     */
    JSONArray players=new JSONArray();
    JSONArray teamPlayers=new JSONArray();
    JSONObject planData=new JSONObject();
    JSONObject event=new JSONObject();
    LinearLayout playersLayout;
    TextView dummyPlayersCount;
    ExpandableHeightRecycleview playersList;
    /**
     * Display-only dummy players (name, gender, city, plus country for new ones); the adapter
     * holds this same array instance.
     */
    JSONArray newDummyPlayers=new JSONArray();
    /**
     * Full player records waiting to be posted; cleared only after the server accepts them.
     */
    JSONArray addedPlayers=new JSONArray();
    /**
     * Null until loadDummyPlayers succeeds; the add dialog casts and uses it, so that load must
     * finish first.
     */
    private RecyclerView.Adapter adapter;
    private BottomSheetDialog bottomSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_dummy_players, container, false);
        setElevation(view.findViewById(R.id.topbar));
        TextView total=(TextView)view.findViewById(R.id.total_players);
        joinedCount=(TextView)view.findViewById(R.id.joined_players);
        getDataManager().setManageScreen("DummyPlayers");

        playersLayout=(LinearLayout)view.findViewById(R.id.players_layout);
        playersList=(ExpandableHeightRecycleview)view.findViewById(R.id.dummy_players);
        dummyPlayersCount=(TextView)view.findViewById(R.id.dummy_players_count);

        playersList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        playersList.setLayoutManager(layoutManager);

        EventData eventData=getDataManager().getMatch();
            try {

                // Fields are assigned in order, so a JSONException part way leaves the earlier
                // ones parsed and the later ones at their empty defaults.
                players=new JSONArray(eventData.getPlayers());
                teamPlayers=new JSONArray(eventData.getPlayers());
                this.planData=new JSONObject(eventData.getPlan());
                this.event=new JSONObject(eventData.getEventJson());

                total.setText(this.planData.get("total_players").toString());
                joinedCount.setText(String.valueOf(players.length()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        Button add=(Button)view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Blocks adding once the event is full, e.g. total_players 11 with 11 players
                    // gives 11<=11 and only a toast; with 10 players the dialog opens.
                    if(Integer.parseInt(planData.get("total_players").toString())<=players.length()){
                        showToast("Sufficient players have already been chosen");
                    }
                    else{
                        showAddDummyDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs once per view creation; each run appends to newDummyPlayers rather than replacing
        // it.
        loadDummyPlayers();

        FrameLayout close=(FrameLayout)view.findViewById(R.id.back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             navigateBack();
            }
        });
       return view;
    }
    /**
     * Posts the pending addedPlayers with the event's _id to "single_players" and takes the
     * returned player list as the new truth.
     */
    private void addPlayersToEvent(){

        showProgressDialog();
         // If event has no _id the body is still posted without event_id, because the exception is
         // only printed.
         JSONObject jsonObject=new JSONObject();
         try {
             jsonObject.put("added_players",addedPlayers);
             jsonObject.put("event_id",event.getString("_id"));
         } catch (JSONException e) {
             e.printStackTrace();
         }

        getConnectionTracker().post("single_players", jsonObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Replaces the local list with the server's, saves it to the data manager and
                    // refreshes the joined count.
                    players=response.getJSONObject("data").getJSONArray("players");
                    // Reset only here, so after an error the pending records remain and are sent
                    // again with the next addition.
                    addedPlayers=new JSONArray();
                    getDataManager().savePlayers(players.toString());
                    joinedCount.setText(String.valueOf(players.length()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showNoInternetError();
                hideProgressDialog();
            }
        });
    }
    /**
     * Returns to whichever screen opened this one: the "from" argument must be present, and
     * "invites" leads to the invite tabs while any other value leads to the joinee screen.
     */
    public void navigateBack(){
        if(getArguments().get("from").toString().equals("invites")){
            getFragmentManager().beginTransaction()
                    .replace(R.id.manage_container, new InviteTabsFragment())
                    .commit();
        }
        else{
            getFragmentManager().beginTransaction()
                    .replace(R.id.manage_container, new JoineeFragment())
                    .commit();
        }
    }
    /**
     * Renders each player object as a row with gender-based avatar, name, city and gender label;
     * its array can be swapped through setPlayers.
     */
    class DummyPlayersAdapter extends RecyclerView.Adapter {

        JSONArray shownPlayers;
        private   JSONArray players;

        DummyPlayersAdapter(JSONArray dataInput){
            this.players=dataInput;
            shownPlayers=this.players;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlayerHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
            bindPlayer((PlayerViewHolder) holder, position);
        }

        public  PlayerViewHolder createPlayerHolder(ViewGroup parent, int viewType) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_dummy_item, parent, false));
        }

        /**
         * Each field is read with get/getString, so a row missing name, city or profile_gender
         * stops binding at that point and the exception is only printed.
         */
        public void bindPlayer(final PlayerViewHolder holder, int position){
            try {
                ProfileImageLoader.loadDummyCircleImage(getActivity(), holder.profileImage, "", players.getJSONObject(position).getString("profile_gender"));
                holder.nameText.setText(players.getJSONObject(position).get("name").toString());
                holder.cityText.setText(players.getJSONObject(position).get("city").toString());

                // Values other than male, female or other leave the gender text as it was.
                switch(players.getJSONObject(position).getString("profile_gender")) {
                    case "male":
                        holder.genderText.setText("Male");
                        break;
                    case "female":
                        holder.genderText.setText("Female");
                        break;
                    case "other":
                        holder.genderText.setText("Other");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            // Row count follows the players array, the same one bindPlayer reads.
            return players.length();
        }


        class PlayerViewHolder extends RecyclerView.ViewHolder {
            /**
             * Field initialisers run after super(itemView) in Java, so itemView is already set
             * when these lookups happen.
             */
            CircleImageView profileImage = itemView.findViewById(R.id.profile_image);
            TextView nameText = itemView.findViewById(R.id.name);
            TextView cityText = itemView.findViewById(R.id.city);
            TextView genderText = itemView.findViewById(R.id.gender);
            PlayerViewHolder(final View itemView) {
                super(itemView);

            }
        }
        /**
         * Replaces the array reference and redraws every row.
         */
        public  void setPlayers(JSONArray newPlayers){
            players=newPlayers;
            notifyDataSetChanged();
        }
    }
    /**
     * Builds the dummy list then installs a fresh adapter, hiding the players section when no
     * dummies exist.
     */
    private void loadDummyPlayers(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer delays buildDummyPlayers until subscription; the emitted empty JSONObject
                // only signals completion, and onSuccess reads newDummyPlayers instead.
                return Observable.defer((Callable<Observable<JSONObject>>) () -> Observable.just(buildDummyPlayers()));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Adapter is created only here, after the scan has filled newDummyPlayers.
                adapter = new DummyPlayersAdapter(newDummyPlayers);
                dummyPlayersCount.setText(String.valueOf(newDummyPlayers.length()));
                if(newDummyPlayers.length()==0){
                    playersLayout.setVisibility(View.GONE);
                }
                else{
                    playersLayout.setVisibility(View.VISIBLE);
                }
                playersList.setAdapter(adapter);
                playersList.setExpanded(true);
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }
    // Collects the dummy players already in the event into newDummyPlayers
    private  JSONObject buildDummyPlayers(){
        // A player without a dummy flag throws, and since the catch is outside the loop the scan
        // stops there, keeping the dummies found so far.
        int count=players.length();
        try {
            JSONObject playerObject=new JSONObject();
            for(int i=0;i<count;i++){
                if(players.getJSONObject(i).getBoolean("dummy")){
                    JSONObject dummyPlayer=new JSONObject();
                    dummyPlayer.put("name",players.getJSONObject(i).getString("name"));
                    dummyPlayer.put("profile_gender",players.getJSONObject(i).getString("profile_gender"));
                    dummyPlayer.put("city",players.getJSONObject(i).getString("city"));
                    newDummyPlayers.put(dummyPlayer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }
    /**
     * Opens a bottom sheet form; a valid submit updates the list immediately and then posts the
     * new player to the server.
     */
    private  void showAddDummyDialog(){
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View v= LayoutInflater.from(getActivity()).inflate(R.layout.add_dummy_players, null);
        setElevation(v.findViewById(R.id.topbar));
        final EditText username = v.findViewById(R.id.name);
        final EditText city = v.findViewById(R.id.city);
        final EditText  country= v.findViewById(R.id.country);
        Button add = v.findViewById(R.id.add);
        RadioButton male=v.findViewById(R.id.male);
        RadioButton female=v.findViewById(R.id.female);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the name is required; city and country may be empty strings.
                if(username.getText().toString().length()==0){
                    showToast("Enter Name");
                }
                else {
                    JSONObject newPlayer=new JSONObject();
                    try {
                        newPlayer.put("name",username.getText().toString());
                        // Unchecked radios fall through to "other", so a player with neither
                        // chosen is stored as other.
                        if(male.isChecked()){
                            newPlayer.put("profile_gender","male");
                        }
                        else if(female.isChecked()){
                            newPlayer.put("profile_gender","female");
                        }
                        else{
                            newPlayer.put("profile_gender","other");
                        }
                        newPlayer.put("city",city.getText().toString());
                        newPlayer.put("country",country.getText().toString());
                        // Goes to the display list before the server call, so the row appears even
                        // if the post later fails.
                        newDummyPlayers.put(newPlayer);

                        JSONObject addedPayer=new JSONObject();
                        // Random 24-character id for the new player
                        addedPayer.put("_id",String.valueOf(UUID.randomUUID()).replaceAll("-","").substring(0,24));
                        addedPayer.put("profile_pic","");
                        addedPayer.put("profile_gender",newPlayer.getString("profile_gender"));
                        addedPayer.put("dummy",true);
                        addedPayer.put("name",newPlayer.getString("name"));
                        addedPayer.put("city",newPlayer.getString("city"));
                        addedPayer.put("player_role","");
                        addedPayer.put("team_role","");
                        addedPayer.put("check_in_status","Waiting");
                        addedPayer.put("country",newPlayer.getString("country"));
                        addedPayer.put("individualrating",0);
                        addedPayer.put("team_num","");
                        addedPayer.put("team_pos",-1);
                        addedPayer.put("team_name","");
                        addedPayer.put("fee_status","not_paid");
                        // The server record carries the dummy flag and starts unassigned: waiting
                        // check-in, team_pos -1, rating 0 and not_paid.
                        addedPlayers.put(addedPayer);
                        ((DummyPlayersAdapter)adapter).setPlayers(newDummyPlayers);
                        if(newDummyPlayers.length()==0){
                            playersLayout.setVisibility(View.GONE);
                        }
                        else{
                            playersLayout.setVisibility(View.VISIBLE);
                        }
                        dummyPlayersCount.setText(String.valueOf(newDummyPlayers.length()));
                        // Closes the sheet before the post so the progress dialog is not covered.
                        bottomSheet.cancel();
                        addPlayersToEvent();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        });
        FrameLayout dismiss = v.findViewById(R.id.back);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bottomSheet.cancel();
            }
        });

        bottomSheet.heightParam(-1);
        bottomSheet.contentView(v).show();
    }

}
