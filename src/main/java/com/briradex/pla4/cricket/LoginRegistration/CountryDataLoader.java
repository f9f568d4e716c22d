package com.briradex.pla4.cricket.LoginRegistration;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.SpecialUtil.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads country rows from the bundled countries.dat asset. Each line is "name,iso,dial code". A
 * country's flag drawable is found by the line's position in the file, not by any column.
 */
public class CountryDataLoader {

    public String logTag = "GetCountries";




    /**
     * Never returns null. If reading fails partway, the rows collected so far are returned, so the
     * array may be short or empty.
     */
    public JSONArray loadCountries(Context context) {
        JSONArray countries = new JSONArray();
        BufferedReader reader = null;
        try {
            /*
              Open a stream on the file to read its contents
             */
            reader = new BufferedReader(
                    new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
            /*
              For conveniance create a counter
             */
            int i = 0;
            /*
              Create a temp variable to read in each line on every iteration
             */
            String mLine;

            try {
                /*
                  While there are lines to be consumed read the data in
                 */
                while ((mLine = reader.readLine()) != null) {
                    /*
                      Split the data based on the known delimiter
                     */
                    String delims = ",";
                    // Every comma splits the line, so a country name must not contain one. A line
                    // with fewer than three fields throws ArrayIndexOutOfBoundsException, which
                    // none of the catches here handle.
                    String[] row = mLine.split(delims);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("country", row[0]);
                    jsonObject.put("iso", row[1].toUpperCase());
                    jsonObject.put("dial_code", row[2]);
                    String name = String.format("f%03d", i);
                    // getIdentifier returns 0 when no drawable has that name, so "flag" can be 0.
                    int id = context.getApplicationContext().getResources().getIdentifier(name, "drawable", context.getApplicationContext().getPackageName());
                    jsonObject.put("flag", id);
                    countries.put(jsonObject);
                    i++;
                }
                Logger.logInfo("file_result",countries.toString());
            } catch (JSONException e) {

                // A JSON error stops the loop, but countries already added stay in the returned
                // array.
                e.printStackTrace();
                Crashlytics.log(Log.ERROR,logTag,"JSON caught");
                Crashlytics.logException(e);
            }
        } catch (IOException e) {
            /*
              Alert the developers that something went wrong reading the text file
             */
            Crashlytics.log(Log.ERROR,logTag,"Io caught");
            Crashlytics.logException(e);
        } finally {
            if (reader != null) {
                /*
                  Clean up the open stream if anything is left open
                 */
                try {
                    reader.close();
                } catch (IOException e) {
                    Crashlytics.log(Log.ERROR,logTag,"IO caught");
                    Crashlytics.logException(e);
                }
            }
        }
        return countries;
    }




    /**
     * Returns the flag of the first line whose name matches countryName, ignoring case. Returns 0
     * if nothing matches or the file cannot be read. countryName must not be null.
     */
    public int findFlagResource(Context context, String countryName) {
        BufferedReader reader = null;

        int flag_id = 0;
        try {
            /*
              Open a stream on the file to read its contents
             */
            reader = new BufferedReader(
                    new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
            /*
              For conveniance create a counter
             */
            int i = 0;
            /*
              Create a temp variable to read in each line on every iteration
             */
            String mLine;

            try {
                /*
                  While there are lines to be consumed read the data in
                 */
                while ((mLine = reader.readLine()) != null) {
                    /*
                      Split the data based on the known delimiter
                     */
                    String delims = ",";
                    String[] row = mLine.split(delims);
                    if (row[0].toLowerCase().equals(countryName.toLowerCase())) {
                        String name = String.format("f%03d", i);
                        flag_id = context.getApplicationContext().getResources().getIdentifier(name, "drawable", context.getApplicationContext().getPackageName());
                        break;
                    }
                    // The index only advances past lines that did not match, so it equals the
                    // index loadCountries gives the same line.
                    i++;
                }
            } catch (IOException e) {

                Crashlytics.log(Log.ERROR,logTag,"Io caught");
                Crashlytics.logException(e);
            }

        } catch (IOException e) {
            Crashlytics.log(Log.ERROR,logTag,"Io caught");
            Crashlytics.logException(e);
        } finally {
            if (reader != null) {
                /*
                  Clean up the open stream if anything is left open
                 */
                try {
                    reader.close();
                } catch (IOException e) {
                    Crashlytics.log(Log.ERROR,logTag,"IO caught");
                    Crashlytics.logException(e);
                }
            }
        }
        return flag_id;
    }

}
