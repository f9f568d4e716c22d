/*
 * Turns tournament data held in JSON arrays into a one-sheet .xls workbook with the jxl library,
 * then offers the file to other apps through a custom share dialog. Each public share method shows
 * a non-cancelable loading dialog and hands RequestManager a deferred Observable that writes the
 * sheet. On success it builds an ACTION_SEND intent carrying the file and the image link, then
 * opens the dialog. The three writers share one file path and one layout: title in row 0, headers
 * in row 1 and data from row 2. showShareDialog keeps the intent and the matching apps in fields,
 * and the list adapter reads them to launch the app the user picks.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import jxl.format.Colour;
import jxl.format.VerticalAlignment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelShareHelper {

    /**
     * Used for storage paths, FileProvider, the package manager and inflating the dialog.
     * showShareDialog casts it to Activity, so it must be one.
     */
    Context context;

    /**
     * Set by showShareDialog and then read by queryShareTargets and both launch methods, so those
     * must only run after a dialog has been shown.
     */
    private Intent shareIntent = null;
    /**
     * Replaced each time the dialog opens. The adapter indexes into this list by position.
     */
    private List<ResolveInfo> shareTargets;
    private Dialog shareDialog;

    /**
     * Scratch values rewritten by buildMatchRow for every match row. They hold only the last row
     * processed.
     */
    private String tableName, matchTitle, matchTeams, matchDate, matchTime;

    /**
     * A fresh document is assigned on each buildMatchRow call, and the same reference is returned
     * to the caller.
     */
    private scionoftech.json.JsonDocument matchRow;

    private LoadingDialog loadingDialog;

    /**
     * The loading dialog is built once and made non-cancelable, so the user cannot dismiss it
     * while a sheet is being written. Only the success or error callback hides it.
     */
    public ExcelShareHelper(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
    }

    private void showLoading() {
        loadingDialog.show();
    }

    private void hideLoading() {
        loadingDialog.cancel();
    }

    /**
     * Writes the matches sheet off the deferred source, then shares it. imageUrl travels as
     * EXTRA_TEXT next to the file.
     */
    public void shareMatchesSheet(JSONArray jsonArray, String tourName, String imageUrl) {

        showLoading();

        new RequestManager().subscribeFile(new RequestManager.FileCallback() {
            @Override
            public void onSuccess(File result) {
                hideLoading();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // This MIME type is what queryShareTargets matches apps against, so it decides
                // which apps appear in the dialog.
                shareIntent.setType("application/xls");
                shareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(context, context
                                            .getApplicationContext().getPackageName() + ".provider",
                                    result));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result.getAbsolutePath()));
                }
                // The "file" category makes the adapter wrap the picked app in a system chooser
                // instead of launching it directly.
                showShareDialog(shareIntent, "file");
            }

            @Override
            public void onError(String error) {
                // On failure only the loading dialog is removed. No message is shown and the error
                // text is dropped.
                hideLoading();
            }

            @Override
            public Observable<File> getObservable() {
                // the sheet is written only once the source is subscribed
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return createSheet();
                    }

                    // writeMatchesSheet runs synchronously inside just(). A RuntimeException it
                    // throws leaves call(), and defer turns it into an error of the Observable.
                    public ObservableSource<? extends File> createSheet() {
                        return Observable.just(writeMatchesSheet(jsonArray, tourName));
                    }
                });
            }
        });
    }

    /**
     * Same flow as shareMatchesSheet, but the points table is written. stage selects which set of
     * per-stage keys is read.
     */
    public void sharePointsSheet(JSONArray jsonArray, String groupName, String stage, String tourName, String imageUrl) {

        showLoading();

        new RequestManager().subscribeFile(new RequestManager.FileCallback() {
            @Override
            public void onSuccess(File result) {
                hideLoading();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/xls");
                shareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(context, context
                                            .getApplicationContext().getPackageName() + ".provider",
                                    result));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result.getAbsolutePath()));
                }
                showShareDialog(shareIntent, "file");
            }

            @Override
            public void onError(String error) {
                // Failure only hides the loading dialog.
                hideLoading();
            }

            @Override
            public Observable<File> getObservable() {
                // the sheet is written only once the source is subscribed
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return createSheet();
                    }

                    public ObservableSource<? extends File> createSheet() {
                        // Writing happens here, when the deferred source is subscribed. A thrown
                        // RuntimeException becomes the Observable's error.
                        return Observable.just(writePointsSheet(jsonArray, tourName, groupName, stage));
                    }
                });
            }
        });
    }

    /**
     * Same flow as sharePointsSheet, but for the leader board, which adds a matches-played column.
     */
    public void shareLeaderBoardSheet(JSONArray jsonArray, String groupName, String stage, String tourName, String imageUrl) {

        showLoading();

        new RequestManager().subscribeFile(new RequestManager.FileCallback() {
            @Override
            public void onSuccess(File result) {
                hideLoading();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/xls");
                shareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(context, context
                                            .getApplicationContext().getPackageName() + ".provider",
                                    result));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result.getAbsolutePath()));
                }
                showShareDialog(shareIntent, "file");
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }

            @Override
            public Observable<File> getObservable() {
                // the sheet is written only once the source is subscribed
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return createSheet();
                    }

                    public ObservableSource<? extends File> createSheet() {
                        // A failed write surfaces as the deferred Observable's error, not as a
                        // thrown call.
                        return Observable.just(writeLeaderBoardSheet(jsonArray, tourName, groupName, stage));
                    }
                });
            }
        });
    }

    /**
     * Creates the workbook, styles it and fills one row per match. The column layout depends on
     * whether the matches carry groups. It returns the written file, or throws a RuntimeException
     * wrapping any failure.
     */
    private File writeMatchesSheet(JSONArray jsonArray, String tourName) {

        File file = null;

        // Uses external storage when it is mounted, otherwise the app's private files directory.
        // All three writers use the same "pla4_cricket.xls" name, so each share overwrites the
        // previous file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "pla4_cricket" + ".xls");
        } else {
            file = new File(context.getFilesDir(), "pla4_cricket" + ".xls");
        }

        jxl.write.WritableWorkbook workbook = null;
        try {
            jxl.WorkbookSettings ourWorkbookSettings = new jxl.WorkbookSettings();
            ourWorkbookSettings.setLocale(new Locale("en", "EN"));

            workbook = jxl.Workbook.createWorkbook(file, ourWorkbookSettings);
            jxl.write.WritableSheet s;
            // A single sheet at index 0. The sheet name is the only difference from the other
            // writers apart from the columns.
            s = workbook.createSheet("Matches", 0);


            // Three formats are built: a bold blue title, bold black headers and plain body cells,
            // all centred both ways.
            jxl.write.WritableFont titleFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            titleFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            titleFont.setColour(Colour.BLUE);
            jxl.write.WritableCellFormat titleFormat = new jxl.write.WritableCellFormat(titleFont);
            titleFormat.setAlignment(jxl.format.Alignment.CENTRE);
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont headerFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            headerFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            headerFont.setColour(Colour.BLACK);
            jxl.write.WritableCellFormat headerFormat = new jxl.write.WritableCellFormat(headerFont);
            headerFormat.setAlignment(jxl.format.Alignment.CENTRE);
            headerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont bodyFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            jxl.write.WritableCellFormat bodyFormat = new jxl.write.WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(jxl.format.Alignment.CENTRE);
            bodyFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            int len1 = 20;

            // Column widths are in characters: the text length plus 20. A tour name of 10
            // characters gives column 0 a width of 30.
            s.setColumnView(0, tourName.length() + len1);
            s.setRowView(0, 20);
            s.addCell(new jxl.write.Label(0, 0, tourName, titleFormat));
            // Row 0 holds only the title. Row 1 holds the headers, starting with the match-number
            // column.
            s.addCell(new jxl.write.Label(0, 1, "MATCHES NUMBERS", headerFormat));

            int len2 = 20;
            s.setRowView(1, 20);
            // "MATCHES" is 7 characters, so column 1 is 27 wide.
            s.setColumnView(1, "MATCHES".length() + len2);
            s.addCell(new jxl.write.Label(1, 1, "MATCHES", headerFormat));
            // The header layout comes from the first match only. If its raw group is not "0",
            // there are seven columns with GROUPS at column 2. Otherwise there are six, with
            // ROUNDS moved to column 2. An empty array takes the six-column branch and produces a
            // sheet with headers only. A missing "group" key throws JSONException, which the catch
            // below wraps.
            if (jsonArray.length() > 0 && !jsonArray.getJSONObject(0).get("group").toString().equals("0")) {
                s.setColumnView(2, "GROUPS".length() + len2);
                s.addCell(new jxl.write.Label(2, 1, "GROUPS", headerFormat));

                s.setColumnView(3, "ROUNDS".length() + len2);
                s.addCell(new jxl.write.Label(3, 1, "ROUNDS", headerFormat));

                s.setColumnView(4, "DATE".length() + len2);
                s.addCell(new jxl.write.Label(4, 1, "DATE", headerFormat));

                s.setColumnView(5, "TIME".length() + len2);
                s.addCell(new jxl.write.Label(5, 1, "TIME", headerFormat));

                s.setColumnView(6, "TABLE".length() + len2);
                s.addCell(new jxl.write.Label(6, 1, "TABLE", headerFormat));
            } else {
                s.setColumnView(2, "ROUNDS".length() + len2);
                s.addCell(new jxl.write.Label(2, 1, "ROUNDS", headerFormat));

                s.setColumnView(3, "DATE".length() + len2);
                s.addCell(new jxl.write.Label(3, 1, "DATE", headerFormat));

                s.setColumnView(4, "TIME".length() + len2);
                s.addCell(new jxl.write.Label(4, 1, "TIME", headerFormat));

                s.setColumnView(5, "TABLE".length() + len2);
                s.addCell(new jxl.write.Label(5, 1, "TABLE", headerFormat));
            }

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Converts the raw match into display strings: prefixed number, "team1 vs team2",
                // date, time and table.
                scionoftech.json.JsonDocument jo = buildMatchRow(jsonArray.getJSONObject(i));

                // Rows 0 and 1 are taken by the title and headers, so match i=0 goes to row 2 and
                // i=5 to row 7.
                int row = i + 2;

                s.setRowView(row, 20);

                s.addCell(new jxl.write.Label(0, row, jo.get("matchno").toString(), bodyFormat));
                s.addCell(new jxl.write.Label(1, row, jo.get("match").toString(), bodyFormat));

                // Each row decides its own layout from its prefixed group. A raw group of 0
                // becomes "Group-0" in buildMatchRow and drops the group column. This check is
                // independent of the header choice made from the first match.
                if (!jo.get("group").toString().equals("Group-0")) {
                    s.addCell(new jxl.write.Label(2, row, jo.get("group").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("round").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("date").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(5, row, jo.get("time").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(6, row, jo.get("table").toString(), bodyFormat));
                } else {
                    s.addCell(new jxl.write.Label(2, row, jo.get("round").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("date").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("time").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(5, row, jo.get("table").toString(), bodyFormat));
                }
            }

            // If write or close throws, workbook is still set and the catch tries closeQuietly.
            // Once both succeed, it is nulled.
            workbook.write();
            workbook.close();
            workbook = null;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(workbook);
            throw new RuntimeException(e);
        }

        return file;
    }

    /**
     * Writes a points table with NAME, WON, LOST and POINTS columns, taking each team's values
     * from the key set chosen by stage.
     */
    private File writePointsSheet(JSONArray jsonArray, String tourName, String groupName, String stage) {

        File file = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "pla4_cricket" + ".xls");
        } else {
            file = new File(context.getFilesDir(), "pla4_cricket" + ".xls");
        }

        jxl.write.WritableWorkbook workbook = null;
        try {
            jxl.WorkbookSettings ourWorkbookSettings = new jxl.WorkbookSettings();
            ourWorkbookSettings.setLocale(new Locale("en", "EN"));

            workbook = jxl.Workbook.createWorkbook(file, ourWorkbookSettings);
            jxl.write.WritableSheet s;
            s = workbook.createSheet("Points", 0);


            jxl.write.WritableFont titleFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            titleFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            titleFont.setColour(Colour.BLUE);
            jxl.write.WritableCellFormat titleFormat = new jxl.write.WritableCellFormat(titleFont);
            titleFormat.setAlignment(jxl.format.Alignment.CENTRE);
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont headerFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            headerFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            headerFont.setColour(Colour.BLACK);
            jxl.write.WritableCellFormat headerFormat = new jxl.write.WritableCellFormat(headerFont);
            headerFormat.setAlignment(jxl.format.Alignment.CENTRE);
            headerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont bodyFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            jxl.write.WritableCellFormat bodyFormat = new jxl.write.WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(jxl.format.Alignment.CENTRE);
            bodyFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            int len1 = 20;

            s.setColumnView(0, tourName.length() + len1);
            s.setRowView(0, 20);
            s.addCell(new jxl.write.Label(0, 0, tourName, titleFormat));
            s.addCell(new jxl.write.Label(0, 1, "NAME", headerFormat));

            int len2 = 20;
            s.setRowView(1, 20);
            s.setColumnView(1, "WON".length() + len2);
            s.addCell(new jxl.write.Label(1, 1, "WON", headerFormat));

            s.setColumnView(2, "LOST".length() + len2);
            s.addCell(new jxl.write.Label(2, 1, "LOST", headerFormat));

            s.setColumnView(3, "POINTS".length() + len2);
            s.addCell(new jxl.write.Label(3, 1, "POINTS", headerFormat));


            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Each element is turned back into a string and re-parsed with the scionoftech
                // parser before its fields are read.
                scionoftech.json.JsonDocument jo = scionoftech.json.JsonParser.parse(jsonArray.get(i).toString());

                int row = i + 2;

                s.setRowView(row, 20);

                s.addCell(new jxl.write.Label(0, row, jo.get("team_name").toString(), bodyFormat));

                // "two_stage", "three_stage" and "four_stage" read the stage_two_, stage_three_
                // and stage_four_ keys. Any other value reads plain won/lost/points. For example,
                // "three_stage" puts stage_three_won in column 1. Every Label carries its own
                // column, so writing points first does not change placement.
                if (stage.equals("two_stage")) {
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_two_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_two_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_two_lost").toString(), bodyFormat));
                } else if (stage.equals("three_stage")) {
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_three_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_three_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_three_lost").toString(), bodyFormat));
                } else if (stage.equals("four_stage")) {
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_four_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_four_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_four_lost").toString(), bodyFormat));
                } else {
                    s.addCell(new jxl.write.Label(3, row, jo.get("points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(1, row, jo.get("won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("lost").toString(), bodyFormat));
                }
            }

            workbook.write();
            workbook.close();
            workbook = null;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(workbook);
            throw new RuntimeException(e);
        }

        return file;
    }

    /**
     * Writes a leader board with NAME, MATCHES PLAYED, WON, LOST and POINTS columns. It uses the
     * same storage, styling and stage-key rules as the points sheet.
     */
    private File writeLeaderBoardSheet(JSONArray jsonArray, String tourName, String groupName, String stage) {

        File file = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "pla4_cricket" + ".xls");
        } else {
            file = new File(context.getFilesDir(), "pla4_cricket" + ".xls");
        }

        jxl.write.WritableWorkbook workbook = null;
        try {
            jxl.WorkbookSettings ourWorkbookSettings = new jxl.WorkbookSettings();
            ourWorkbookSettings.setLocale(new Locale("en", "EN"));

            workbook = jxl.Workbook.createWorkbook(file, ourWorkbookSettings);
            jxl.write.WritableSheet s;
            s = workbook.createSheet("Leader Board", 0);


            jxl.write.WritableFont titleFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            titleFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            titleFont.setColour(Colour.BLUE);
            jxl.write.WritableCellFormat titleFormat = new jxl.write.WritableCellFormat(titleFont);
            titleFormat.setAlignment(jxl.format.Alignment.CENTRE);
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont headerFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            headerFont.setBoldStyle(jxl.write.WritableFont.BOLD);
            headerFont.setColour(Colour.BLACK);
            jxl.write.WritableCellFormat headerFormat = new jxl.write.WritableCellFormat(headerFont);
            headerFormat.setAlignment(jxl.format.Alignment.CENTRE);
            headerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            jxl.write.WritableFont bodyFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10);
            jxl.write.WritableCellFormat bodyFormat = new jxl.write.WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(jxl.format.Alignment.CENTRE);
            bodyFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            int len1 = 20;

            s.setColumnView(0, tourName.length() + len1);
            s.setRowView(0, 20);
            s.addCell(new jxl.write.Label(0, 0, tourName, titleFormat));
            s.addCell(new jxl.write.Label(0, 1, "NAME", headerFormat));

            int len2 = 20;
            s.setRowView(1, 20);
            // "MATCHES PLAYED" is 14 characters, so column 1 is 34 wide.
            s.setColumnView(1, "MATCHES PLAYED".length() + len2);
            s.addCell(new jxl.write.Label(1, 1, "MATCHES PLAYED", headerFormat));

            s.setColumnView(2, "WON".length() + len2);
            s.addCell(new jxl.write.Label(2, 1, "WON", headerFormat));

            s.setColumnView(3, "LOST".length() + len2);
            s.addCell(new jxl.write.Label(3, 1, "LOST", headerFormat));

            s.setColumnView(4, "POINTS".length() + len2);
            s.addCell(new jxl.write.Label(4, 1, "POINTS", headerFormat));


            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                scionoftech.json.JsonDocument jo = scionoftech.json.JsonParser.parse(jsonArray.get(i).toString());

                int row = i + 2;

                s.setRowView(row, 20);

                s.addCell(new jxl.write.Label(0, row, jo.get("team_name").toString(), bodyFormat));

                // The same stage mapping as the points sheet, plus the matching per-stage matches
                // key in column 1 and points in column 4.
                if (stage.equals("two_stage")) {
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_two_matches").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("stage_two_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_two_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_two_lost").toString(), bodyFormat));
                } else if (stage.equals("three_stage")) {
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_three_matches").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("stage_three_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_three_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_three_lost").toString(), bodyFormat));
                } else if (stage.equals("four_stage")) {
                    s.addCell(new jxl.write.Label(1, row, jo.get("stage_four_matches").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("stage_four_points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("stage_four_won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("stage_four_lost").toString(), bodyFormat));
                } else {
                    s.addCell(new jxl.write.Label(1, row, jo.get("matches").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(4, row, jo.get("points").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(2, row, jo.get("won").toString(), bodyFormat));
                    s.addCell(new jxl.write.Label(3, row, jo.get("lost").toString(), bodyFormat));
                }
            }

            workbook.write();
            workbook.close();
            workbook = null;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(workbook);
            throw new RuntimeException(e);
        }

        return file;
    }


    /**
     * The workbook is null when createWorkbook itself failed. Errors from close are swallowed so
     * the original exception is the one rethrown.
     */
    private void closeQuietly(jxl.write.WritableWorkbook workbook) {
        if (workbook == null) {
            return;
        }
        try {
            workbook.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one display row from a raw match. The match time is found by parsing "day", which
     * must follow the Date.toString pattern, and adding the number before the first "-" in "time"
     * as milliseconds. For example, "3600000-x" moves the time one hour past the parsed day. When
     * day is empty or fails to parse, date, time and table all become "N/A".
     */
    private scionoftech.json.JsonDocument buildMatchRow(JSONObject jo) {
        matchRow = new scionoftech.json.JsonDocument();
        try {
            // A matchwisenum of 5 gives "Match-5". The teams read as "<team1name> vs <team2name>".
            matchTitle = "Match-" + jo.get("matchwisenum").toString();
            matchTeams = jo.get("team1name").toString() + " vs " + jo.get("team2name").toString();

            if (!jo.getString("day").equals("")) {
                long time;
                String[] daySplit = jo.getString("time").split("-");
                // A non-numeric first part throws NumberFormatException. That is not caught here
                // and reaches the writer's catch, which aborts the whole sheet.
                time = Long.parseLong(daySplit[0]);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                try {
                    Date date = simpleDateFormat.parse(jo.getString("day"));
                    Calendar calendar = Calendar.getInstance();
                    // The offset is added to the parsed day's epoch milliseconds, and FormatUtil
                    // renders the result as separate date and 24-hour time strings.
                    calendar.setTimeInMillis(date.getTime() + time);
                    matchDate = FormatUtil.formatDate(calendar.getTimeInMillis());
                    matchTime = FormatUtil.formatTime24(calendar.getTimeInMillis());

                    // The table name is read only when the day parses. A missing key throws
                    // JSONException, which goes to the outer catch and not to the N/A branch.
                    tableName = jo.get("table_name").toString();
                } catch (ParseException e) {
                    e.printStackTrace();
                    matchDate = "N/A";
                    matchTime = "N/A";
                    tableName = "N/A";
                }
            } else {
                matchDate = "N/A";
                matchTime = "N/A";
                tableName = "N/A";
            }
            matchRow.put("matchno", matchTitle);
            matchRow.put("match", matchTeams);
            // Group and round get text prefixes. writeMatchesSheet relies on the exact "Group-0"
            // value to drop the group column.
            matchRow.put("group", "Group-" + jo.get("group").toString());
            matchRow.put("round", "Round-" + jo.get("round").toString());
            matchRow.put("date", matchDate);
            matchRow.put("time", matchTime);
            matchRow.put("table", tableName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return matchRow;
    }

    /**
     * Stores the intent for later launches, lists every activity that accepts it, and shows the
     * list in a full-width dialog. htmlStr becomes the adapter's category: "file" opens a chooser,
     * anything else launches the picked app directly.
     */
    public void showShareDialog(Intent intent, String htmlStr) {
        this.shareIntent = intent;

        shareDialog = new Dialog(context);

        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.share_dialog, null);

        RecyclerView shareAppRecycler = view.findViewById(R.id.list);
        shareAppRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        shareAppRecycler.setLayoutManager(linearLayoutManager);
        // Must come after shareIntent is assigned, because the query reads that field.
        shareTargets = queryShareTargets();
        // With no list, the recycler has no adapter and the dialog opens empty.
        if (shareTargets != null) {
            ShareAppAdapter shareAppAdapter = new ShareAppAdapter(htmlStr);
            shareAppRecycler.setAdapter(shareAppAdapter);
        }

        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(view);
        // Copies the window's current attributes, then overrides only size and gravity so the
        // dialog spans the screen width and wraps its content's height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(shareDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        shareDialog.getWindow().setAttributes(layoutParams);
        shareDialog.setCancelable(true);
        shareDialog.show();
    }

    /**
     * With a target, the component pins the intent to that app's activity. With null, the intent
     * stays implicit and the system resolves it.
     */
    private void launchShareTarget(ResolveInfo info) {
        if (info != null) {
            shareIntent.setComponent(new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        context.startActivity(shareIntent);
    }

    /**
     * Sets the same component as launchShareTarget, then wraps the intent in a system chooser
     * titled "Share".
     */
    private void launchChooser(ResolveInfo info) {
        if (info != null) {
            shareIntent.setComponent(new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Flags 0 means no extra match filtering. The result depends on the MIME type and action of
     * shareIntent.
     */
    private List<ResolveInfo> queryShareTargets() {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(shareIntent, 0);
    }

    /**
     * Shows one row per entry in shareTargets, with the app's icon and label. A click closes the
     * dialog and launches that entry in the way the category selects.
     */
    class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareAppViewHolder> {

        String category;
        PackageManager packageManager;

        ShareAppAdapter(String category) {
            this.category = category;
            packageManager = context.getPackageManager();
        }

        @Override
        public ShareAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ShareAppViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_share_app, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareAppViewHolder holder, final int position) {
            // Position indexes the shareTargets list that was current when the dialog was built.
            ResolveInfo appInfo = shareTargets.get(position);
            holder.logoView.setImageDrawable(appInfo.loadIcon(packageManager));
            holder.nameView.setText(appInfo.loadLabel(packageManager));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog closes before the launch. All three share methods pass "file", so
                    // they always go through the chooser.
                    shareDialog.cancel();
                    if (category.equals("file")) {
                        launchChooser(shareTargets.get(position));
                    } else {
                        launchShareTarget(shareTargets.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is only attached when shareTargets is non-null, so size() is read from
            // an existing list.
            return shareTargets.size();
        }

        /**
         * Holds the icon and label views found once per inflated row.
         */
        class ShareAppViewHolder extends RecyclerView.ViewHolder {

            private ImageView logoView;
            private TextView nameView;

            ShareAppViewHolder(View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.iv_logo);
                nameView = itemView.findViewById(R.id.tv_app_name);
            }
        }
    }
}
