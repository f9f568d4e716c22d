/*
 * Shows a per-over summary list for one innings of a match, built from the score JSON held by the
 * data manager. onCreateView reads the match data, sets up the RecyclerView and calls loadOvers.
 * loadOvers gives the request manager a deferred Observable that runs buildOverSummaries and, on
 * success, passes the rows to OverAdapter. buildOverSummaries also sets the innings, overIndex and
 * both per-innings summary fields, and the adapter is built from those fields, so it can only be
 * created after a build has run. Tapping a recorded or current over opens InningsFragment at that
 * over, and the back button picks the previous screen from the "from" argument.
 */
package com.briradex.pla4.cricket.ManageEvent.MatchCard.scoring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.ManageEvent.scoreboard.LiveScoreFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverListFragment extends BaseFragment {
    /**
     * Score JSON from the data manager, set in onCreateView. buildOverSummaries expects "innings1"
     * and "innings2" objects, each with a "summary" array, "over_index" and "innings_overs". The
     * adapter also reads each innings' "status" from it.
     */
    public JSONObject matchJson = new JSONObject();
    int totalOvers = 0;
    /**
     * Zero-based position of the current over in the chosen innings, copied from its "over_index"
     * during buildOverSummaries and compared against row positions by the adapter.
     */
    int overIndex = 0;
    RecyclerView list;
    JSONObject matchDetails;
    InningsStore inningsStore;
    /**
     * Innings name read from the arguments. buildOverSummaries treats every value other than
     * "innings1" as the second innings. goBack forwards it to whichever screen it opens.
     */
    public String innings="";
    /**
     * Per-innings ball data: one inner array per over, each holding one JSON object per ball. Both
     * fields are replaced from matchJson on every build.
     */
    JSONArray innings1Summary = new JSONArray();
    JSONArray innings2Summary = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_recycle, null);
        setElevation(view.findViewById(R.id.topbar));
        TextView headertitle=(TextView)view.findViewById(R.id.title);
        headertitle.setText("Overs");
        try {
            EventData matchForm = getDataManager().getMatch();
            inningsStore=getDataManager().getInningsStore();
            matchJson=getDataManager().getScoreJson();
            try {
                matchDetails = new JSONObject(matchForm.getEventJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The scheduled "overs" of the match is kept in totalOvers, while the number of list
            // rows comes from the innings' own "innings_overs" in buildOverSummaries.
            totalOvers = matchDetails.getInt("overs");
        }catch(JSONException e){
            e.printStackTrace();
        }
        list=(RecyclerView)view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        list.setLayoutManager(llm);
        // This call has to come after matchJson is assigned and the layout manager is set, because
        // the deferred build reads matchJson and onSuccess sets the adapter on list.
        loadOvers();
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        getDataManager().setCurrentFragment("OverList");
        return view ;
    }
    /**
     * Picks the screen to return to from the "from" value. Each target gets the current innings
     * name. Nothing happens when getArguments() returns null.
     */
    public void goBack(){
        if(getArguments()!=null) {
            // "from" is compared exactly, and any value other than these two names leads to
            // SetupScoreFragment.
            if(getArguments().getString("from").equals("org_scoring")){
                Fragment inningsFragment=new InningsFragment();
                Bundle bundle=new Bundle();
                bundle.putString("innings",innings);
                inningsFragment.setArguments(bundle);
                // replace is used without addToBackStack, so this list is not kept on the fragment
                // back stack.
                getFragmentManager().beginTransaction()
                        .replace(R.id.match_container,inningsFragment)
                        .commit();
            }else if(getArguments().getString("from").equals("join_scoring")){
                Fragment liveScoreFragment=new LiveScoreFragment();
                Bundle bundle=new Bundle();
                bundle.putString("innings",innings);
                liveScoreFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.match_container,liveScoreFragment)
                        .commit();
            }else {
                Fragment scoreFragment = new SetupScoreFragment();
                Bundle bundle=new Bundle();
                bundle.putString("innings",innings);
                scoreFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.match_container, scoreFragment)
                        .commit();
            }
        }
    }
    /**
     * Wraps the rows under the key "result", which onSuccess in loadOvers reads back. If the put
     * fails, an empty object is returned and onSuccess then finds no "result", so no adapter is
     * set.
     */
    private JSONObject buildResultJson() {
        JSONArray overSummaries = buildOverSummaries();
        JSONObject result = new JSONObject();
        try {
            result.put("result", overSummaries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the progress dialog, then lets the request manager subscribe to an Observable that
     * builds the rows. Both callbacks hide the dialog again: onSuccess after setting the adapter,
     * onError after showing a generic error.
     */
    private void loadOvers(){
        showProgressDialog();
        getRequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override public Observable<JSONObject> getObservable() {
                // Observable.defer holds back buildResultJson until subscription. The rows
                // therefore reflect matchJson as it is when the request manager subscribes, and
                // each further subscription builds them again.
                return Observable.defer( new Callable() {
                    @Override public Object call() {
                        return resultSource();
                    }


                    public ObservableSource<? extends JSONObject> resultSource() {
                        return Observable.just(buildResultJson());
                    }
                });
            }

            @Override public void onSuccess(JSONObject json) {
                try {
                    // The adapter is given the fields buildOverSummaries has just set: overIndex,
                    // the two summaries and innings. It keeps the last argument as its current
                    // over and takes matchJson whole for the status checks.
                    list.setAdapter(new OverAdapter(matchJson,json.getJSONArray("result"),overIndex,innings1Summary,innings2Summary,innings,overIndex));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }
            // The list keeps no adapter in this case; only the error message and hiding the dialog
            // happen.
            @Override public void onError(String error) {
                showGenericError();
                hideProgressDialog();
            }
        });
    }
    /**
     * Builds one row per scheduled over of the chosen innings, in order. The row count is that
     * innings' "innings_overs". The first rows, up to the number of inner arrays in its "summary",
     * hold totals over the balls recorded for that over. The remaining rows are zero rows numbered
     * j+1. Every value is put as a string. Example: innings_overs 5 with two recorded overs gives
     * two computed rows and three zero rows numbered 3 to 5. A JSONException ends the build and
     * returns the rows added so far.
     */
    public JSONArray buildOverSummaries() {
        JSONArray array=new JSONArray();
        try{
            if(getArguments()!=null){
                // Without a value from getArguments(), the innings name from the previous call is kept.
                innings=getArguments().getString("innings");
            }
            // Both innings are read whichever one is chosen. A missing "innings1" or "innings2"
            // object or "summary" array therefore ends the build before any row is added, giving
            // an empty list.
            innings1Summary=matchJson.getJSONObject("innings1").getJSONArray("summary");
            innings2Summary=matchJson.getJSONObject("innings2").getJSONArray("summary");
            int totalInningsOver=0;
            // Only the exact string "innings1" selects the first innings. Any other value,
            // including the empty default, reads "over_index" and "innings_overs" from innings2.
            if(innings.equals("innings1")){
                overIndex=matchJson.getJSONObject("innings1").getInt("over_index");
                totalInningsOver=matchJson.getJSONObject("innings1").getInt("innings_overs");
            }else {
                overIndex=matchJson.getJSONObject("innings2").getInt("over_index");
                totalInningsOver=matchJson.getJSONObject("innings2").getInt("innings_overs");
            }
            // one placeholder row per scheduled over of the innings
            JSONArray dummyList=new JSONArray();
            for(int i=1;i<=totalInningsOver;i++){
                JSONObject object=new JSONObject();
                try {
                    object.put("over",i);
                    dummyList.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // dummyList is used only for its length, which equals totalInningsOver when that is
            // positive and 0 otherwise, so a zero or negative "innings_overs" produces no rows.
            if(innings.equals("innings1")){
                int overs = dummyList.length();
                int actualLen=innings1Summary.length();
                for(int j=0;j<overs;j++){
                    // Overs at or past actualLen fall through to the zero row below. If "summary"
                    // has more overs than innings_overs, the extra ones are never read.
                    if(j<actualLen){
                        int balls=innings1Summary.getJSONArray(j).length();
                        // over starts at j+1 but is overwritten by each ball's "overno", so the
                        // row shows the last ball's value. An over whose ball array is empty keeps
                        // j+1 and all-zero counts.
                        int over=j+1;
                        int runs =0;
                        int fours = 0;
                        int sixes = 0;
                        int byes = 0;
                        int wides = 0;
                        int noballs = 0;
                        int wickets = 0;
                        for(int k=0;k<balls;k++){
                            over=Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("overno").toString());
                            // A ball adds only b_runs when neither p1_runs nor p2_runs exceeds it,
                            // and otherwise adds b_runs + p1_runs + p2_runs. Examples: b_runs 4,
                            // p1_runs 4, p2_runs 0 adds 4; b_runs 0, p1_runs 1, p2_runs 0 adds 1;
                            // b_runs 1, p1_runs 2, p2_runs 1 adds 4.
                            if(Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("p1_runs").toString()) <= Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString()) && Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("p2_runs").toString())<=Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())){
                                runs=runs+ Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString());
                            }else{
                                runs=runs+Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())+Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("p1_runs").toString())+Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("p2_runs").toString());
                            }
                            // Boundaries are counted only on balls with no extra type and no
                            // wicket. A ball with b_runs 6 or more adds one to sixes only.
                            if(innings1Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("") && innings1Summary.getJSONArray(j).getJSONObject(k).get("wicket").toString().equals("no")){
                                // Only b_runs of 4 or 5 counts as a four, so one ball never raises
                                // both fours and sixes.
                                if(Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())>=4 && Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())<6){
                                    fours=fours+1;
                                }
                                if(Integer.parseInt(innings1Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())>=6){
                                    sixes=sixes+1;
                                }
                            }

                            // Byes and leg byes share one counter. Like wides and no-balls, it
                            // counts balls of that type, not runs: a ball with extra_type "bye"
                            // and b_runs 3 adds 1 to byes. Matching is exact and case-sensitive.
                            if(innings1Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("bye") || innings1Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("legbye")){
                                byes=byes+1;
                            }
                            if(innings1Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("wide")){
                                wides=wides+1;
                            }
                            if(innings1Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("noball")){
                                noballs=noballs+1;
                            }
                            // Wickets are counted apart from the extra type, so a ball with
                            // "wicket" "yes" and extra_type "noball" adds to both noballs and
                            // wickets.
                            if(innings1Summary.getJSONArray(j).getJSONObject(k).get("wicket").toString().equals("yes")){
                                wickets=wickets+1;
                            }
                        }
                        // These keys are the ones bindOver reads back: over, runs, 4s, 6s, byes,
                        // wides, noballs and wickets.
                        JSONObject object=new JSONObject();
                        object.put("over",String.valueOf(over));
                        object.put("runs",String.valueOf(runs));
                        object.put("4s",String.valueOf(fours));
                        object.put("6s",String.valueOf(sixes));
                        object.put("byes",String.valueOf(byes));
                        object.put("wides",String.valueOf(wides));
                        object.put("noballs",String.valueOf(noballs));
                        object.put("wickets",String.valueOf(wickets));
                        array.put(object);
                    }else {
                        // Zero row for an over with no recorded ball array. Its number is j+1
                        // because there is no "overno" to read.
                        JSONObject object=new JSONObject();
                        object.put("over",String.valueOf(j+1));
                        object.put("runs",String.valueOf(0));
                        object.put("4s",String.valueOf(0));
                        object.put("6s",String.valueOf(0));
                        object.put("byes",String.valueOf(0));
                        object.put("wides",String.valueOf(0));
                        object.put("noballs",String.valueOf(0));
                        object.put("wickets",String.valueOf(0));
                        array.put(object);
                    }
                }
            }else {
                // Second-innings branch: the same per-over rules as above, applied to
                // innings2Summary.
                int overs = dummyList.length();
                int actualLen=innings2Summary.length();
                for(int j=0;j<overs;j++){
                    if(j<actualLen){
                        int balls=innings2Summary.getJSONArray(j).length();
                        int over=j+1;
                        int runs =0;
                        int fours = 0;
                        int sixes = 0;
                        int byes = 0;
                        int wides = 0;
                        int noballs = 0;
                        int wickets = 0;
                        for(int k=0;k<balls;k++){
                            over=Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("overno").toString());
                            if(Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("p1_runs").toString()) <= Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString()) && Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("p2_runs").toString())<=Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())){
                                runs=runs+ Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString());
                            }else{
                                runs=runs+Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())+Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("p1_runs").toString())+Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("p2_runs").toString());
                            }
                            // Boundary rule as for the first innings.
                            if(innings2Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("") && innings2Summary.getJSONArray(j).getJSONObject(k).get("wicket").toString().equals("no")){
                                if(Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())>=4 && Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())<6){
                                    fours=fours+1;
                                }
                                if(Integer.parseInt(innings2Summary.getJSONArray(j).getJSONObject(k).get("b_runs").toString())>=6){
                                    sixes=sixes+1;
                                }
                            }

                            if(innings2Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("bye") || innings2Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("legbye")){
                                byes=byes+1;
                            }
                            if(innings2Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("wide")){
                                wides=wides+1;
                            }
                            if(innings2Summary.getJSONArray(j).getJSONObject(k).get("extra_type").toString().equals("noball")){
                                noballs=noballs+1;
                            }
                            if(innings2Summary.getJSONArray(j).getJSONObject(k).get("wicket").toString().equals("yes")){
                                wickets=wickets+1;
                            }
                        }
                        JSONObject object=new JSONObject();
                        object.put("over",String.valueOf(over));
                        object.put("runs",String.valueOf(runs));
                        object.put("4s",String.valueOf(fours));
                        object.put("6s",String.valueOf(sixes));
                        object.put("byes",String.valueOf(byes));
                        object.put("wides",String.valueOf(wides));
                        object.put("noballs",String.valueOf(noballs));
                        object.put("wickets",String.valueOf(wickets));
                        array.put(object);
                    }
                    else {
                        JSONObject object=new JSONObject();
                        object.put("over",String.valueOf(j+1));
                        object.put("runs",String.valueOf(0));
                        object.put("4s",String.valueOf(0));
                        object.put("6s",String.valueOf(0));
                        object.put("byes",String.valueOf(0));
                        object.put("wides",String.valueOf(0));
                        object.put("noballs",String.valueOf(0));
                        object.put("wickets",String.valueOf(0));
                        array.put(object);
                    }
                }
            }
            }catch (JSONException e){
            // The rows put before the failure stay in array, and later overs are left out rather
            // than zero-filled, so the list can be shorter than innings_overs.
            e.printStackTrace();
        }
        return array;
    }
    /**
     * Binds the built rows and decides for each position whether it is a recorded over, the
     * current over or a later one. The line between recorded and later rows is the number of inner
     * arrays in the chosen innings' summary, fixed when the adapter is created.
     */
    class OverAdapter extends RecyclerView.Adapter{
        JSONArray overRows;
        JSONArray innings1Summaries,innings2Summaries;
        LayoutInflater inflater=null;
        /**
         * Number of recorded overs per innings, taken from the summaries' lengths. Rows at or past
         * this index count as not started unless they sit at the current over.
         */
        int totalOversInnings1=0;
        int totalOversInnings2=0;
        String innings="";
        /**
         * Zero-based row position of the current over, the innings' "over_index".
         */
        int currentOver=0;
        /**
         * Holds the whole score JSON, not one innings; bindOver reads the chosen innings' "status"
         * from it.
         */
        JSONObject inningsJson=new JSONObject();

        public OverAdapter(JSONObject inningsJson,JSONArray overRows,int overIndex,JSONArray innings1Summaries,JSONArray innings2Summaries,String innings,int overIndex2){
            this.overRows=overRows;
            this.innings1Summaries=innings1Summaries;
            this.innings2Summaries=innings2Summaries;
            this.totalOversInnings1=innings1Summaries.length();
            this.totalOversInnings2=innings2Summaries.length();
            this.innings=innings;
            this.currentOver=overIndex2;
            this.inningsJson=inningsJson;
            inflater=LayoutInflater.from(getActivity());
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createOverViewHolder(parent,viewType);
        }


        /**
         * Inflates R.layout.overlist against the parent without attaching it, since RecyclerView
         * adds row views itself.
         */
        public OverAdapter.OverViewHolder createOverViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.overlist,parent,false);
            return new OverViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOver((OverViewHolder) holder,position);
        }

        /**
         * Fills one row's texts from overRows, then sets the not-started icon, the start area and
         * the click action. For "innings1" and "innings2", both visibilities are set on every
         * path.
         */
        public void bindOver(OverViewHolder holder, final int position){
            try {
                holder.overText.setText(overRows.getJSONObject(position).get("over").toString());
                holder.runsText.setText(overRows.getJSONObject(position).get("runs").toString());
                holder.foursText.setText(overRows.getJSONObject(position).get("4s").toString());
                holder.sixesText.setText(overRows.getJSONObject(position).get("6s").toString());
                // The counts are strings, so these give labels such as "2 Bye(s)", "1 WD" and "0
                // NB".
                holder.byesText.setText(overRows.getJSONObject(position).get("byes").toString()+" Bye(s)");
                holder.widesText.setText(overRows.getJSONObject(position).get("wides").toString()+" WD");
                holder.noBallsText.setText(overRows.getJSONObject(position).get("noballs").toString()+" NB");
                holder.wicketsText.setText(overRows.getJSONObject(position).get("wickets").toString());
                if(innings.equals("innings1")){
                    // Example with 3 recorded overs and currentOver 3: rows 0 to 2 hide the icon
                    // as recorded, row 3 hides it as the current over, and rows 4 onward show it.
                    if(totalOversInnings1<=position){
                        if(position==currentOver){
                            holder.notStartedIcon.setVisibility(View.GONE);
                        }else {
                            holder.notStartedIcon.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.notStartedIcon.setVisibility(View.GONE);
                    }
                }else if(innings.equals("innings2")){
                    if(totalOversInnings2<=position){
                        if(position==currentOver){
                            holder.notStartedIcon.setVisibility(View.GONE);
                        }else {
                            holder.notStartedIcon.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.notStartedIcon.setVisibility(View.GONE);
                    }
                }
                if(innings.equals("innings1")){
                    // An innings whose "status" is "completed" shows no start area on any row.
                    // Otherwise, only the row at currentOver shows it.
                    if(!inningsJson.getJSONObject("innings1").getString("status").equals("completed")) {
                        if (currentOver == position) {
                            holder.startLayout.setVisibility(View.VISIBLE);
                            // The length check keeps getJSONArray from reading past the recorded
                            // overs. When the current over has at least one ball recorded, the
                            // label becomes "RESUME"; otherwise the label is not changed here.
                            if(innings1Summaries.length()>position) {
                                int numOfBalls = innings1Summaries.getJSONArray(position).length();
                                if (numOfBalls >= 1) {
                                    holder.startText.setText("RESUME");
                                }
                            }
                        } else {
                            holder.startLayout.setVisibility(View.GONE);
                        }
                    }else {
                        holder.startLayout.setVisibility(View.GONE);
                    }
                }else if(innings.equals("innings2")){
                    if(!inningsJson.getJSONObject("innings2").getString("status").equals("completed")) {
                        if (currentOver == position) {
                            holder.startLayout.setVisibility(View.VISIBLE);
                            if(innings2Summaries.length()>position) {
                                int numOfBalls = innings2Summaries.getJSONArray(position).length();
                                if (numOfBalls >= 1) {
                                    holder.startText.setText("RESUME");
                                }
                            }
                        } else {
                            holder.startLayout.setVisibility(View.GONE);
                        }
                    }else {
                        holder.startLayout.setVisibility(View.GONE);
                    }
                }

                // The click rules mirror the icon: recorded overs and the current over open
                // InningsFragment with the row position as "over_index", and later overs only show
                // a toast. For an innings value other than the two names, a click does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The innings checked here is the adapter's copy. The bundle takes the
                        // name from getArguments() instead.
                        if(innings.equals("innings1")){
                            if(totalOversInnings1<=position){
                                if(position==currentOver){
                                    Fragment fragment=new InningsFragment();
                                    Bundle bundle=new Bundle();
                                    // Without arguments, the bundle stays empty, so neither the
                                    // innings name nor over_index reaches InningsFragment.
                                    if(getArguments()!=null) {
                                        bundle.putString("innings", getArguments().getString("innings"));
                                        bundle.putInt("over_index",position);
                                    }
                                    fragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.match_container,fragment)
                                            .commit();
                                }
                                else {
                                    showToast("This over has not yet started");
                                }
                            }else {
                                Fragment fragment=new InningsFragment();
                                Bundle bundle=new Bundle();
                                if(getArguments()!=null) {
                                    bundle.putString("innings", getArguments().getString("innings"));
                                    bundle.putInt("over_index",position);
                                }
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.match_container,fragment)
                                        .commit();
                            }
                        }else if(innings.equals("innings2")){
                            if(totalOversInnings2<=position){
                                if(position==currentOver){
                                    Fragment fragment=new InningsFragment();
                                    Bundle bundle=new Bundle();
                                    if(getArguments()!=null) {
                                        bundle.putString("innings", getArguments().getString("innings"));
                                        bundle.putInt("over_index",position);
                                    }
                                    fragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.match_container,fragment)
                                            .commit();
                                }
                                else {
                                    showToast("This over has not yet started");
                                }
                            }else {
                                Fragment fragment=new InningsFragment();
                                Bundle bundle=new Bundle();
                                if(getArguments()!=null) {
                                    bundle.putString("innings", getArguments().getString("innings"));
                                    bundle.putInt("over_index",position);
                                }
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.match_container,fragment)
                                        .commit();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row per entry built by buildOverSummaries, which is the innings' innings_overs
            // unless the build stopped early.
            return overRows.length();

        }
        /**
         * Looks up the row's views once per inflated row so bindOver can set them directly on each
         * rebind.
         */
        class OverViewHolder extends RecyclerView.ViewHolder {
            TextView overText;
            TextView runsText ;
            TextView foursText ;
            TextView sixesText ;
            TextView byesText ;
            TextView widesText ;
            TextView noBallsText ;
            TextView  wicketsText;
            ImageView notStartedIcon;
            RelativeLayout startLayout;
            TextView startText;
            OverViewHolder(View itemView) {
                super(itemView);
                overText=(TextView)itemView.findViewById(R.id.over);
                runsText = (TextView)itemView.findViewById(R.id.runs);
                foursText = (TextView)itemView.findViewById(R.id.fours);
                sixesText = (TextView)itemView.findViewById(R.id.sixes);
                byesText = (TextView)itemView.findViewById(R.id.byes);
                widesText = (TextView)itemView.findViewById(R.id.wide);
                noBallsText = (TextView)itemView.findViewById(R.id.nb);
                wicketsText = (TextView)itemView.findViewById(R.id.wickets);
                notStartedIcon=(ImageView)itemView.findViewById(R.id.notstarted);
                startLayout=(RelativeLayout)itemView.findViewById(R.id.start);
                startText=(TextView)itemView.findViewById(R.id.start_text);

            }

        }
    }
}
