/*
 * Shows one round-robin group's fixture grid, fetched from the server, and on demand a
 * bottom-sheet points table for that group's teams. onCreateView reads the team count, group
 * number, numbering offsets and back-navigation mode from the arguments. It then posts the stage,
 * the group and the data manager's scorecard plan and basic data to "create_brackets_robin", and
 * the returned "teams" array feeds a RoundRobinAdapter on the grid. showPointsTable builds its
 * rows from teamCount, groupPosition and width, not from the server reply. goBack uses groupMode
 * to return either to the group list or to stage details.
 */
package com.briradex.pla4.cricket.CreateEvent.bracket;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.briradex.pla4.cricket.CreateEvent.stage.StageDetailsFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.adapters.RoundRobinAdapter;
import com.briradex.pla4.cricket.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BracketsFragment extends BaseFragment {

    GridView gridView;
    /**
     * Holds "groups" when opened from a group card in RoundRobinFragment; any other value sends
     * the back button to stage details.
     */
    String groupMode;
    private BottomSheetDialog pointsDialog;

    View cellView;

    View tableView;

    RelativeLayout pointsContainer;
    int rounds;
    int groupNumber;
    int dataType;
    int firstTeamNumber;
    int teamCount;
    /**
     * groupPosition (argument "h") and width (argument "w") together offset the first team number
     * shown in the points table.
     */
    int groupPosition, width;
    /**
     * Half of teamCount rounded down, recomputed after each successful load.
     */
    int halfTeams;
    int rule;
    JSONObject basicData;
    /**
     * Team array from the server reply, handed as is to the grid adapter.
     */
    JSONArray teams;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brackets, container, false);

        gridView = view.findViewById(R.id.gridview);

        setElevation((RelativeLayout) view.findViewById(R.id.topbar));
        getDataManager().setCurrentPage("Brackets");


        // Without arguments these fields keep their defaults, zero or null.
        if (getArguments() != null) {
            teamCount = getArguments().getInt("nr");
            groupMode = getArguments().getString("frag2");
            width = getArguments().getInt("w");
            groupPosition = getArguments().getInt("h");
            rounds = getArguments().getInt("rounds");
            groupNumber = getArguments().getInt("gr");
            dataType = getArguments().getInt("data1");
        }

        basicData = getDataManager().getScorecardBasicData();
        ((FrameLayout)view.findViewById(R.id.share)).setVisibility(View.GONE);
        final Button point = (Button) view.findViewById(R.id.point);
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointsTable();
            }
        });

        ((FrameLayout) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Request body for the fixture call; if any put throws, loadBrackets is skipped and the
        // grid stays empty.
        JSONObject o = new JSONObject();
        try {

            o.put("stage", getArguments().getString("stage"));
            o.put("group", groupNumber);
            o.put("plangame", getDataManager().getScorecardPlanGame());
            o.put("basicdata", getDataManager().getScorecardBasicData());
            loadBrackets(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void loadBrackets(JSONObject o) {

        // The progress dialog opened here is closed in both the success and the error callback.
        showProgressDialog();
        getConnectionTracker().post("create_brackets_robin", o, new
                ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // If the reply has no "teams" array, the exception is only printed and
                        // teams keeps its earlier value, null on the first load, which still
                        // reaches the adapter.
                        try {
                            teams = result.getJSONArray("teams");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Integer halving: 8 teams give 4 and 7 teams give (7 - 1) / 2 = 3.
                        if (teamCount % 2 == 0) {
                            halfTeams = teamCount / 2;
                        } else {
                            halfTeams = (teamCount - 1) / 2;
                        }

                        // The adapter gets the team count as well as the array, so the grid is
                        // sized from the arguments and not only from the reply.
                        gridView.setAdapter(new RoundRobinAdapter(getHostActivity(), teams, teamCount));
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Every failure of the call is shown as the no-internet message, whatever
                        // its cause.
                        hideProgressDialog();
                        showNoInternetError();
                    }
                });

    }

    public void goBack() {
        // Rebuilds the keys RoundRobinFragment reads ("n", "rounds", "data", "w", "stage",
        // "stage_name"), so the group list is redrawn with the same settings; dataType came in as
        // "data1" and goes back as "data", the group count there.
        if (groupMode.equals("groups")) {
            Bundle bundle = new Bundle();
            bundle.putInt("rounds", rounds);
            bundle.putInt("n", teamCount);
            bundle.putInt("rule", rule);
            bundle.putInt("data", dataType);
            bundle.putString("stage", getArguments().getString("stage"));
            bundle.putInt("w", width);
            bundle.putString("stage_name", getArguments().getString("stage_name"));
            Fragment selectedFragment = new RoundRobinFragment();
            selectedFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.create_container, selectedFragment).commit();
        } else {
            // Any mode other than "groups" goes to a fresh stage details screen with no arguments.
            getFragmentManager().beginTransaction().replace(R.id.create_container, new StageDetailsFragment()).commit();
        }
    }

    /**
     * Builds a new dialog, table and set of cells on every call, so nothing from an earlier
     * opening is reused.
     */
    public void showPointsTable() {
        pointsDialog = new BottomSheetDialog(getHostActivity(), R.style.Material_App_BottomSheetDialog);
        View sheetPointView = LayoutInflater.from(getHostActivity()).inflate(R.layout.points_table, null);
        ((FrameLayout)sheetPointView.findViewById(R.id.share)).setVisibility(View.GONE);

        // The rows and cells are inflated through this context inflater; the sheet itself came
        // from the host activity's inflater.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pointsContainer = (RelativeLayout) sheetPointView.findViewById(R.id.pp);

        tableView = layoutInflater.inflate(R.layout.table_layout, null);

        TableLayout table = (TableLayout) tableView.findViewById(R.id.tabb);

        TextView textView, header1, header2, header3, header4;


        /*Applies DP to Pixel Conversions*/

        float widthFirstWeigh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67, getResources().getDisplayMetrics());
        // The fixed sizes are in dp and converted to pixels so cells keep their physical size on
        // any screen: 67dp for each number column, 110dp for the name column and 35dp per row; at
        // density 2.0, 67dp becomes 134px.
        float widthSecondWeigh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        float rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        /*Add header for table*/

        TableRow tableRowHeader = new TableRow(sheetPointView.getContext());

        // Each header inflates its own cell, so no view is added to the row twice.
        cellView = layoutInflater.inflate(R.layout.textview, null);
        header1 = (TextView) cellView.findViewById(R.id.textview4);
        header1.setText("Team Name");
        header1.setWidth((int) widthSecondWeigh);
        header1.setHeight((int) rowHeight);
        header1.setBackgroundResource(R.drawable.rectangle);
        header1.setPadding(5, 5, 5, 5);
        header1.setGravity(Gravity.CENTER);
        tableRowHeader.addView(header1);

        cellView = layoutInflater.inflate(R.layout.textview, null);
        header2 = (TextView) cellView.findViewById(R.id.textview4);
        header2.setText("Wins");
        header2.setPadding(5, 5, 5, 5);
        header2.setGravity(Gravity.CENTER);
        header2.setWidth((int) widthFirstWeigh);
        header2.setHeight((int) rowHeight);
        header2.setBackgroundResource(R.drawable.rectangle);
        tableRowHeader.addView(header2);

        cellView = layoutInflater.inflate(R.layout.textview, null);
        header3 = (TextView) cellView.findViewById(R.id.textview4);
        header3.setText("Losses");
        header3.setPadding(5, 5, 5, 5);
        header3.setGravity(Gravity.CENTER);
        header3.setWidth((int) widthFirstWeigh);
        header3.setHeight((int) rowHeight);
        header3.setBackgroundResource(R.drawable.rectangle);
        tableRowHeader.addView(header3);

        cellView = layoutInflater.inflate(R.layout.textview, null);
        header4 = (TextView) cellView.findViewById(R.id.textview4);
        header4.setText("Points");
        header4.setPadding(5, 5, 5, 5);
        header4.setGravity(Gravity.CENTER);
        header4.setWidth((int) widthFirstWeigh);
        header4.setHeight((int) rowHeight);
        header4.setBackgroundResource(R.drawable.rectangle);
        tableRowHeader.addView(header4);

        // The header row goes in first so it stays above every team row.
        table.addView(tableRowHeader);

        // Numbering continues across groups: 4 teams, groupPosition 2 and width 0 give 4 * 2 + 1 +
        // 0 = 9, so the rows read Team 9 to Team 12; width 3 would start at 12.
        firstTeamNumber = (teamCount * groupPosition) + 1 + width;

        // Runs teamCount times; a count of zero leaves only the header row.
        for (int i = firstTeamNumber; i <= (firstTeamNumber + teamCount - 1); i++) {

            TableRow tableRow = new TableRow(sheetPointView.getContext());

            // The name cell comes from a different layout with a second short label "T" plus the
            // number, and the whole inflated cell is added, not just its text view.
            cellView = layoutInflater.inflate(R.layout.textviewpoint, null);
            textView = (TextView) cellView.findViewById(R.id.textview4);
            TextView t = (TextView) cellView.findViewById(R.id.t1);
            textView.setText("Team " + i);
            t.setText("T" + i);

            t.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            cellView.setBackgroundResource(R.drawable.rectangle);
            textView.setTextSize(14);
            textView.setHeight((int) rowHeight);
            tableRow.addView(cellView);


            // The wins, losses and points cells are added empty.
            cellView = layoutInflater.inflate(R.layout.textview, null);
            textView = (TextView) cellView.findViewById(R.id.textview4);
            textView.setText("");
            textView.setTextSize(14);
            textView.setPadding(5, 5, 5, 5);
            textView.setGravity(Gravity.CENTER);
            textView.setHeight((int) rowHeight);
            textView.setBackgroundResource(R.drawable.rectangle);
            textView.setWidth((int) widthFirstWeigh);

            tableRow.addView(textView);

            cellView = layoutInflater.inflate(R.layout.textview, null);
            textView = (TextView) cellView.findViewById(R.id.textview4);
            textView.setText("");
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(14);
            textView.setHeight((int) rowHeight);
            textView.setGravity(Gravity.CENTER);
            textView.setWidth((int) widthFirstWeigh);
            textView.setBackgroundResource(R.drawable.rectangle);
            tableRow.addView(textView);


            cellView = layoutInflater.inflate(R.layout.textview, null);
            textView = (TextView) cellView.findViewById(R.id.textview4);
            textView.setText("");
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(14);
            textView.setHeight((int) rowHeight);
            textView.setGravity(Gravity.CENTER);
            textView.setWidth((int) widthFirstWeigh);
            textView.setBackgroundResource(R.drawable.rectangle);
            tableRow.addView(textView);

            table.addView(tableRow);
            // A view that already has a parent cannot be added again, so tableView is detached
            // before each re-add; after the loop it sits once in pointsContainer.
            if (tableView.getParent() != null) {
                ((ViewGroup) tableView.getParent()).removeView(tableView);
            }
            pointsContainer.addView(tableView);
        }

        // The sheet is shown only after all rows exist; the back listener is set on the same
        // content view afterwards, which still takes effect.
        pointsDialog.setBackgroundColor(Color.WHITE);
        pointsDialog.contentView(sheetPointView).show();

        ((FrameLayout) sheetPointView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsDialog.cancel();
            }
        });
    }
}
