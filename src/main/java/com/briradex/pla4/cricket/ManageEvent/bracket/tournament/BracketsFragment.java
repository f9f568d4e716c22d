/*
 * Shows a round-robin stage's bracket grid for one group and lets the user view and share a points
 * table. onCreateView reads the navigation arguments and the event, plan, match and team JSON
 * cached in the data manager, then posts them to the "manage_brackets_robin" endpoint.
 * loadBrackets passes the returned teams to the grid adapter. Each share button sets the
 * sharePoints flag and the share text, then calls share, which makes sure storage permission is
 * held and exports either the bracket matches or a ranked points sheet built by rankTeams.
 * showPointsTable and rankTeams both read team rows from the matches field and use the stage
 * argument to pick which columns to read.
 */
package com.briradex.pla4.cricket.ManageEvent.bracket.tournament;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.ExcelShareHelper;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.adapters.RoundRobinAdapter;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.EventData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BracketsFragment extends BaseFragment{

    /**
     * Event JSON from the data manager; supplies the name, link, _id and plan_type used for the
     * request and the shared text.
     */
    JSONObject event;
    JSONObject plan;
    ScrollView scrollView;
    RelativeLayout pointsContainer;
    View tableView;
    View cellView;

    /**
     * Parsed from EventData.getMatches(); exported as the matches sheet when sharePoints is false.
     */
    JSONArray brackets;
    GridView gridView;
    /**
     * Team list returned by the bracket endpoint and shown by the grid adapter.
     */
    JSONArray teams;
    int teamCount;
    int rounds;
    int height,width;
    int dataCode;
    int rule;
    /**
     * Stage argument, "1" to "4"; picks which points, won and lost columns rankTeams and
     * stagePrefix read.
     */
    String stage;
    private BottomSheetDialog tableDialog;

    String returnTarget;
    int group;

    String tournamentName;
    /**
     * Parsed from EventData.getTeams() despite its name; entries are read as team rows with _id,
     * team_num and per-stage won, lost and points fields. It starts as an empty array, so findTeam
     * and rankTeams see no rows if parsing stops before it is assigned.
     */
    JSONArray matches = new JSONArray();
    /**
     * First team number listed in the points table; see showPointsTable.
     */
    int startNumber;
    String shareText;
    int halfCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brackets, container, false);

        gridView  = view.findViewById(R.id.gridview);
        RelativeLayout topbar = view.findViewById(R.id.topbar);
        setElevation(topbar);

        getDataManager().setJoineeScreen("Brackets");
        getDataManager().setManageScreen("Brackets");

        // Without arguments every one of these fields keeps its default of 0 or null.
        if(getArguments() != null){
            teamCount = getArguments().getInt("nr");
            returnTarget = getArguments().getString("frag2");
            width = getArguments().getInt("w");
            height = getArguments().getInt("h");
            rounds = getArguments().getInt("rounds");
            group = getArguments().getInt("gr");
            dataCode = getArguments().getInt("data1");
            stage = getArguments().getString("stage");
        }

        EventData data = getDataManager().getMatch();
        // All the parses share one try block, so one failure skips the rest: bad event JSON, for
        // example, leaves event null and plan, shareText and matches unset.
        try {
            brackets = new JSONArray(data.getMatches());
            event = new JSONObject(data.getEventJson());
            plan = new JSONObject(data.getPlan());
            shareText = "Check Round Robin Matches of "+ event.get("name").toString() +" Tournament in Pla4 Snooker "+event.get("link").toString();
            tournamentName = event.get("name").toString()+" Tournament";
            matches = new JSONArray(data.getTeams());
        }catch (JSONException e){
            e.printStackTrace();
        }

        Button table = view.findViewById(R.id.point);
        table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointsTable();
            }
        });

        FrameLayout backLay = view.findViewById(R.id.back);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        FrameLayout share = view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset the flag and both texts before sharing, because opening the points table
                // overwrites shareText and tournamentName with its own versions.
                sharePoints = false;
                try {
                    shareText = "Check Round Robin Matches of "+ event.get("name").toString() +" Tournament in Pla4 Snooker "+event.get("link").toString();
                    tournamentName = event.get("name").toString()+" Tournament";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                share();
            }
        });

        try {
            JSONObject requestBody = new JSONObject();
            // Stage is read from the arguments again and holds the same value as the stage field;
            // group is 0 when no "gr" argument was given.
            requestBody.put("stage",getArguments().getString("stage"));
            requestBody.put("group",group);
            requestBody.put("plangame",plan);
            requestBody.put("basicdata",event);
            requestBody.put("event_id",event.getString("_id"));

            loadBrackets(requestBody);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows the progress dialog for the request; both callbacks hide it again.
     */
    private void loadBrackets(JSONObject data){
        showProgressDialog();
        ApiClient apiClient = getConnectionTracker();
        apiClient.post("manage_brackets_robin", data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    teams = response.getJSONArray("teams");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // halfCount is teamCount divided by two, rounded down: 7 teams give 3 and 8 give
                // 4.
                if(teamCount % 2 == 0){
                    halfCount = teamCount/2;
                }else{
                    halfCount  = (teamCount - 1)/2;
                }

                gridView.setAdapter(new RoundRobinAdapter(getActivity(),teams,teamCount));
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                showNoInternetError();
            }
        });
    }

    /**
     * Chooses the export in share and onRequestPermissionsResult: true exports the ranked points
     * sheet and false exports the matches sheet. Whichever share button was pressed sets it.
     */
    boolean sharePoints = false;
    /**
     * Only the read permission is checked. When it is missing, both read and write are requested
     * with code 1, and the export is left to onRequestPermissionsResult.
     */
    public void share(){
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }else{
            if(sharePoints){
                shareRemoteBrackets();
            }else{
                new ExcelShareHelper(getActivity()).shareMatchesSheet(brackets,tournamentName,shareText);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues the pending share only when both requested permissions were granted. Any
        // denial, or a result without exactly two entries, shows a toast instead.
        if(requestCode == 1){
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if(sharePoints){
                    shareRemoteBrackets();
                }else{
                    new ExcelShareHelper(getActivity()).shareMatchesSheet(brackets,tournamentName,shareText);
                }
            } else {
                Toast.makeText(getActivity(),"Please grant permission",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The ranking is built inside a deferred Observable, so rankTeams runs at subscription time
     * and reads matches as it is then. The points sheet uses the "data" array that rankTeams
     * wraps, plus the stage and the event's plan_type.
     */
    private void shareRemoteBrackets(){
        showProgressDialog();

        RequestManager manager = getRequestManager();
        manager.subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                ExcelShareHelper reportFileHelper = new ExcelShareHelper(getActivity());
                try {
                    reportFileHelper.sharePointsSheet(response.getJSONArray("data"),stage,event.getString("plan_type"),tournamentName,shareText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                showGenericError();
            }

            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {
                    @Override
                    public ObservableSource<? extends JSONObject> call() throws Exception {
                        return Observable.just(rankTeams(matches));
                    }
                });
            }
        });
    }

    // Orders the teams by the points of the current stage, highest first
    private JSONObject rankTeams(JSONArray jsonArray){
        JSONArray ranked = new JSONArray();
        JSONObject rankedObject;
        int index = 0;

        int arrLength = jsonArray.length();
        List<String> ids = new ArrayList<>();

        String key = "";

        switch (stage){
            case "1":
                // Stage one uses the unprefixed points field, the same rule as stagePrefix.
                key = "points";
                break;
            case "2":
                key = "stage_two_points";
                break;
            case "3":
                key = "stage_three_points";
                break;
            case "4":
                key = "stage_four_points";
                break;
        }

        // Works on a parsed copy, so chosen rows can be removed from jsonList while jsonArray
        // keeps its original positions.
        scionoftech.json.JsonList jsonList = scionoftech.json.JsonParser.parse(jsonArray.toString());

        // ids follows jsonArray order and maps each row's _id back to its position in the original
        // array.
        for (int i = 0;i < arrLength;i++){
            scionoftech.json.JsonDocument tempObj = jsonList.getDocument(i);
            ids.add(tempObj.get("_id").toString());
        }

        int highest_point = 0;
        // Selection sort: each pass scans the rows left in jsonList, takes the highest, appends
        // the matching original object and removes that row from the copy. Example with points
        // a=3, b=5, c=5: the first pass picks c, because the <= test lets a later equal value
        // replace an earlier one, then b, then a, giving [c, b, a].
        for(int x = 0; x < arrLength; x++){
            // max starts at 0, so rows with negative points never win the comparison. Values must
            // parse as integers; anything else throws NumberFormatException out of this method.
            int max = 0;
            for(int i = 0; i < jsonList.size(); i++){
                scionoftech.json.JsonDocument tempObj = jsonList.getDocument(i);

                if(max <= Integer.parseInt(tempObj.get(key).toString())){
                    max = Integer.parseInt(tempObj.get(key).toString());
                    // index is the row's position in jsonArray, found through ids, while
                    // highest_point is its position in the shrinking jsonList.
                    index = ids.indexOf(tempObj.get("_id").toString());
                    highest_point = i;
                }
            }
            if(highest_point != -1){
                try {
                    ranked.put(jsonArray.getJSONObject(index));
                    jsonList.remove(highest_point);
                    // Blanking the taken id stops it matching again, so with duplicate _id values
                    // indexOf finds the next copy instead of the same object.
                    ids.set(index,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Resetting to -1 means a later pass that finds no row at or above 0 appends nothing.
            highest_point = -1;
        }

        // The list is wrapped under "data", the key shareRemoteBrackets reads back.
        rankedObject = new JSONObject();

        try{
            rankedObject.put("data",ranked);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return rankedObject;
    }

    public void goBack(){
        // Both branches replace the manage_container fragment. For "groups", the round-robin
        // screen receives its values under "n" and "data", although this fragment reads them as
        // "nr" and "data1".
        if(returnTarget.equals("groups")){
            Fragment fragment = new RoundRobinFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("rounds",rounds);
            bundle.putInt("n",teamCount);
            bundle.putInt("rule",rule);
            bundle.putInt("data",dataCode);
            bundle.putString("stage",getArguments().getString("stage"));
            bundle.putInt("w",width);
            bundle.putString("stage_name",getArguments().getString("stage_name"));
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.manage_container, fragment).commit();
        }else{
            getFragmentManager().beginTransaction().replace(R.id.manage_container, new PlanMapFragment()).commit();
        }
    }

    /**
     * Builds a bottom sheet holding a four-column table of team name, won, lost and points for the
     * current stage. The name column is 110dp wide and the others 57dp, all 35dp high, converted
     * to pixels with the screen density.
     */
    public void showPointsTable(){
        tableDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.points_table, null);
        scrollView = sheetView.findViewById(R.id.root);

        View topbar = sheetView.findViewById(R.id.topbar);
        setElevation(topbar);

        // These overwrite the fields the main share button also uses; that button sets its own
        // text and name again before sharing.
        try {
            shareText = "Check Round Robin Matches points table of "+event.get("name").toString()+" Tournament in Pla4 Snooker "+ event.get("link").toString();
            tournamentName = event.get("name").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout share = sheetView.findViewById(R.id.share);
        // This button switches share to the points export, using the shareText and tournamentName
        // set just above.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePoints = true;
                share();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pointsContainer = sheetView.findViewById(R.id.pp);

        // tableView holds the TableLayout; the header row is added to it before it goes into
        // pointsContainer.
        tableView = inflater.inflate(R.layout.table_layout,null);

        TableLayout tableLayout = tableView.findViewById(R.id.tabb);
        TableRow tableRow = new TableRow(sheetView.getContext());

        cellView = inflater.inflate(R.layout.textview, null );

        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, getResources().getDisplayMetrics());
        float pixel0 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        float pixel2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        TextView Header = (TextView)cellView.findViewById(R.id.textview4);
        Header.setText("Team Name");
        Header.setWidth((int)pixel0);
        Header.setHeight((int)pixel2);
        Header.setBackgroundResource(R.drawable.rectangle);
        Header.setPadding(5, 5, 5, 5);
        Header.setGravity(Gravity.CENTER);
        tableRow.addView(Header);

        cellView = inflater.inflate(R.layout.textview, null );
        TextView Header2 = (TextView)cellView.findViewById(R.id.textview4);
        Header2.setText("Won");
        Header2.setPadding(5, 5, 5, 5);
        Header2.setGravity(Gravity.CENTER);
        Header2.setWidth((int)pixel);
        Header2.setHeight((int)pixel2);
        Header2.setBackgroundResource(R.drawable.bottom_top_light);
        tableRow.addView(Header2);

        cellView = inflater.inflate(R.layout.textview, null );
        TextView Header3 = (TextView)cellView.findViewById(R.id.textview4);
        Header3.setText("Lost");
        Header3.setPadding(5, 5, 5, 5);
        Header3.setGravity(Gravity.CENTER);
        Header3.setWidth((int)pixel);
        Header3.setHeight((int)pixel2);
        Header3.setBackgroundResource(R.drawable.bottom_left_top_light);
        tableRow.addView(Header3);

        cellView = inflater.inflate(R.layout.textview, null );
        TextView Header4 = (TextView)cellView.findViewById(R.id.textview4);
        Header4.setText("Points");
        Header4.setPadding(5, 5, 5, 5);
        Header4.setGravity(Gravity.CENTER);
        Header4.setWidth((int)pixel);
        Header4.setHeight((int)pixel2);
        Header4.setBackgroundResource(R.drawable.rectangle);
        tableRow.addView(Header4);

        tableLayout.addView(tableRow);
        pointsContainer.addView(tableView);

        // Team numbers run consecutively from teamCount*height + 1 + width. Example: 4 teams with
        // h=1 and w=0 give 5, so the rows show teams 5 to 8.
        startNumber = (teamCount*height)+1+width;

        try {

            for(int p = startNumber;p <= (startNumber+teamCount)-1;p++){

                // findTeam returns an empty object when no row has this team_num. The first get on
                // that object then throws a JSONException, caught outside the loop, so no further
                // rows are added.
                JSONObject found = findTeam(String.valueOf(p));

                TableRow tableRow2 = new TableRow(sheetView.getContext());

                cellView = inflater.inflate(R.layout.textviewpoint, null );

                final TextView TVv = (TextView)cellView.findViewById(R.id.textview4);
                TextView TVvv = (TextView)cellView.findViewById(R.id.t1);

                TVv.setText("Team "+p);

                TVvv.setText("T"+p);
                TVvv.setVisibility(View.VISIBLE);
                // Even team numbers get the yellow badge; odd ones keep the layout's own
                // background.
                if(p % 2  == 0){
                    TVvv.setBackgroundResource(R.drawable.yellow_circle);
                }

                TVv.setGravity(Gravity.CENTER_VERTICAL);
                cellView.setBackgroundResource(R.drawable.bottom_left_light);
                TVv.setTextSize(14);
                TVv.setHeight((int)pixel2);
                TVv.setPadding(5, 5, 5, 5);
                TVv.setWidth((int)pixel0);
                // The whole textviewpoint cell, holding both the name and the badge, goes into the
                // row; the other columns add only their TextView.
                tableRow2.addView(cellView);

                cellView = inflater.inflate(R.layout.textview, null );
                TextView TVv2 = (TextView)cellView.findViewById(R.id.textview4);
                // stagePrefix picks the stage's columns; stage "2", for example, reads
                // stage_two_won.
                TVv2.setText(found.get(stagePrefix() + "won").toString());
                TVv2.setTextSize(14);
                TVv2.setPadding(5, 5, 5, 5);
                TVv2.setGravity(Gravity.CENTER);
                TVv2.setHeight((int)pixel2);
                TVv2.setBackgroundResource(R.drawable.bottom_left_light);
                TVv2.setWidth((int)pixel);
                tableRow2.addView(TVv2);

                cellView = inflater.inflate(R.layout.textview, null );
                TextView TVv3 = (TextView)cellView.findViewById(R.id.textview4);
                TVv3.setText(found.get(stagePrefix() + "lost").toString());
                TVv3.setPadding(5, 5, 5, 5);
                TVv3.setTextSize(14);
                TVv3.setHeight((int)pixel2);
                TVv3.setGravity(Gravity.CENTER);
                TVv3.setWidth((int)pixel);
                TVv3.setBackgroundResource(R.drawable.bottom_left_light);
                tableRow2.addView(TVv3);

                cellView = inflater.inflate(R.layout.textview, null );
                TextView TVv4 = (TextView)cellView.findViewById(R.id.textview4);
                TVv4.setText(found.get(stagePrefix() + "points").toString());
                TVv4.setPadding(5, 5, 5, 5);
                TVv4.setTextSize(14);
                TVv4.setHeight((int)pixel2);
                TVv4.setGravity(Gravity.CENTER);
                TVv4.setWidth((int)pixel);
                TVv4.setBackgroundResource(R.drawable.bottom_left_right_light);
                tableRow2.addView(TVv4);

                tableLayout.addView(tableRow2);

                // A view can have only one parent and addView throws IllegalStateException if it
                // already has one, so tableView is detached before each re-add and ends up in
                // pointsContainer once.
                if (tableView.getParent() != null)
                    ((ViewGroup)tableView.getParent()).removeView(tableView);

                pointsContainer.addView(tableView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        tableDialog.heightParam(-1);
        tableDialog.contentView(sheetView).show();

        // The back control only closes the dialog; the next showPointsTable call builds a new
        // sheet and table.
        FrameLayout popBack = sheetView.findViewById(R.id.back);
        popBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableDialog.cancel();
            }
        });

    }

    // The current stage's won, lost and points fields: stage one's are unprefixed.
    private String stagePrefix(){
        if ("2".equals(stage)) return "stage_two_";
        if ("3".equals(stage)) return "stage_three_";
        if ("4".equals(stage)) return "stage_four_";
        return "";
    }

    /**
     * Linear scan of matches that compares team_num as text, so a numeric 5 and a string "5" both
     * match "5". The first match wins, and an entry that is not an object or has no team_num is
     * logged and skipped.
     */
    private JSONObject findTeam(String t){

        int m = matches.length();
        JSONObject foundItem = new JSONObject();

        for(int n = 0;n < m;n++){
            try {
                if(matches.getJSONObject(n).get("team_num").toString().equals(t)){
                    foundItem = matches.getJSONObject(n);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return foundItem;
    }

}
