/*
 * Shows a full-height bottom sheet listing countries with their currency strings, filters the list
 * as the user types and passes the picked country's currency to an EventFeeFragment. showPicker
 * inflates the sheet, wires a RecyclerView to a CountryCodeAdapter built from countryList, and
 * hooks up the back button, search box, clear button and row clicks. countryList builds a fixed
 * table as a fresh JSONArray on each call, and currencyFor searches that table by name. Each
 * showPicker call replaces the dialog and adapter fields.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.briradex.pla4.cricket.CreateEvent.EventFeeFragment;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Views.BottomSheetDialog;
import com.briradex.pla4.cricket.adapter.CountryCodeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryPicker {

    /**
     * Click handlers read this field when the click happens, so they cancel whichever sheet was
     * created most recently.
     */
    private BottomSheetDialog dialog;
    Context context;
    FragmentManager fragmentManager;

    private RecyclerView recyclerView;
    /**
     * Typed as RecyclerView.Adapter but only ever created as a CountryCodeAdapter, which the
     * filter and click code cast it back to.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public CountryPicker(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * fragmentIndex is passed to findFragmentById, so it must be the id under which the
     * EventFeeFragment is found. With any other fragment there, a click only prints the cast
     * error.
     */
    public void showPicker(final int fragmentIndex) {


        dialog = new BottomSheetDialog(context, R.style.Material_App_BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with a null parent, so the root's XML layout parameters are not
        // applied; the height is set on the dialog further down.
        final View sheetView = inflater.inflate(R.layout.country, null);

        //Get the Recycle View
        recyclerView = (RecyclerView) sheetView.findViewById(R.id.counries);

        // Fixed size tells the RecyclerView that changes to its items do not alter its own size,
        // so it can skip re-measuring.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Add a dividerItemDecoration.
        DividerDecoration itemDecoration = new DividerDecoration.Builder(context)
                .setConstantMargins(30, 30)
                .build();

        recyclerView.addItemDecoration(itemDecoration);
        // Elevation goes through ViewCompat, which does nothing below API 21.
        ViewCompat.setElevation(sheetView.findViewById(R.id.topbar), 5.0F);

        // specify an adapter
        adapter = new CountryCodeAdapter(context, countryList());
        recyclerView.setAdapter(adapter);

        FrameLayout back = (FrameLayout) sheetView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        dialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.contentView(sheetView)
                .show();

        //code for search
        EditText search = (EditText) sheetView.findViewById(R.id.search);
        // The clear button starts hidden, and the text watcher below shows it once the box has
        // text.
        final FrameLayout clear = (FrameLayout) sheetView.findViewById(R.id.search_clear);
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button again and calls the adapter filter with "".
                search.setText("");
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit passes the full current text to the adapter, not just the changed
                // part.
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
                ((CountryCodeAdapter) adapter).filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //onclick listner
        ((CountryCodeAdapter) adapter).setClickListener(new CountryCodeAdapter.CountryClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                try {
                    // findFragmentById returns null when nothing is found, which skips the update.
                    // A fragment of another type throws ClassCastException, which is caught below.
                    EventFeeFragment fragment = (EventFeeFragment) fragmentManager.findFragmentById(fragmentIndex);
                    if (fragment != null) {
                        try {
                            // The row is read by position from the adapter's countries field, not
                            // from a fresh countryList, so after filtering the lookup follows
                            // whatever array the adapter holds at that moment. A position outside
                            // that array throws JSONException, which is caught here.
                            fragment.setCurrency(((CountryCodeAdapter) adapter).countries.getJSONObject(position).get("currency").toString(),
                                    ((CountryCodeAdapter) adapter).countries.getJSONObject(position).get("country").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                // The sheet closes after every row click, whether or not a currency was passed on.
                dialog.cancel();
            }
        });
    }

    /**
     * Each call builds a new array of 33 objects, each with a country key and a currency key, in
     * the order written here. Several countries share a currency string such as $ or €, so a
     * currency does not identify one country.
     */
    public JSONArray countryList() {
        JSONArray countries = new JSONArray();

        try {

            JSONObject country1 = new JSONObject();
            country1.put("country", "Afghanistan");
            country1.put("currency", "AFN");
            countries.put(country1);

            JSONObject country2 = new JSONObject();
            country2.put("country", "Argentina");
            country2.put("currency", "$");
            countries.put(country2);

            JSONObject country3 = new JSONObject();
            country3.put("country", "Belgium");
            country3.put("currency", "€");
            countries.put(country3);

            JSONObject country4 = new JSONObject();
            country4.put("country", "Bangladesh");
            country4.put("currency", "৳");
            countries.put(country4);

            JSONObject country5 = new JSONObject();
            country5.put("country", "Canada");
            country5.put("currency", "$");
            countries.put(country5);

            JSONObject country6 = new JSONObject();
            // Some names are stored without spaces, so a lookup through currencyFor must use this
            // spelling: "unitedstates" matches and "United States" does not.
            country6.put("country", "UnitedStates");
            country6.put("currency", "$");
            countries.put(country6);

            JSONObject country7 = new JSONObject();
            country7.put("country", "China");
            country7.put("currency", "¥");
            countries.put(country7);

            JSONObject country8 = new JSONObject();
            country8.put("country", "Denmark");
            country8.put("currency", "kr");
            countries.put(country8);

            JSONObject country9 = new JSONObject();
            country9.put("country", "France");
            country9.put("currency", "€");
            countries.put(country9);

            JSONObject country10 = new JSONObject();
            country10.put("country", "Germany");
            country10.put("currency", "€");
            countries.put(country10);


            JSONObject country11 = new JSONObject();
            country11.put("country", "Iceland");
            country11.put("currency", "€");
            countries.put(country11);

            JSONObject country12 = new JSONObject();
            country12.put("country", "India");
            country12.put("currency", "₹");
            countries.put(country12);

            JSONObject country13 = new JSONObject();
            country13.put("country", "Indonesia");
            country13.put("currency", "Rp");
            countries.put(country13);

            JSONObject country14 = new JSONObject();
            country14.put("country", "Ireland");
            country14.put("currency", "€");
            countries.put(country14);

            JSONObject country15 = new JSONObject();
            country15.put("country", "Japan");
            country15.put("currency", "¥");
            countries.put(country15);

            JSONObject country16 = new JSONObject();
            country16.put("country", "Mexico");
            country16.put("currency", "$");
            countries.put(country16);


            JSONObject country17 = new JSONObject();
            country17.put("country", "Namibia");
            country17.put("currency", "$");
            countries.put(country17);


            JSONObject country18 = new JSONObject();
            country18.put("country", "Nepal");
            country18.put("currency", "₨");
            countries.put(country18);

            JSONObject country19 = new JSONObject();
            country19.put("country", "Netherlands");
            country19.put("currency", "ƒ");
            countries.put(country19);

            JSONObject country20 = new JSONObject();
            country20.put("country", "Newzealand");
            country20.put("currency", "$");
            countries.put(country20);

            JSONObject country21 = new JSONObject();
            country21.put("country", "Norway");
            country21.put("currency", "kr");
            countries.put(country21);

            JSONObject country22 = new JSONObject();
            country22.put("country", "Pakistan");
            country22.put("currency", "₨");
            countries.put(country22);


            JSONObject country23 = new JSONObject();
            country23.put("country", "Russia");
            country23.put("currency", "py6");
            countries.put(country23);


            JSONObject country24 = new JSONObject();
            country24.put("country", "Singapore");
            country24.put("currency", "$");
            countries.put(country24);


            JSONObject country25 = new JSONObject();
            country25.put("country", "SouthAfrica");
            country25.put("currency", "R");
            countries.put(country25);


            JSONObject country26 = new JSONObject();
            country26.put("country", "Srilanka");
            country26.put("currency", "₨");
            countries.put(country26);


            JSONObject country27 = new JSONObject();
            country27.put("country", "Sweden");
            country27.put("currency", "kr");
            countries.put(country27);


            JSONObject country28 = new JSONObject();
            country28.put("country", "Taiwan");
            country28.put("currency", "NT$");
            countries.put(country28);


            JSONObject country29 = new JSONObject();
            country29.put("country", "UnitedArabEmirates");
            country29.put("currency", "AED");
            countries.put(country29);

            JSONObject country30 = new JSONObject();
            country30.put("country", "Unitedkingdom");
            country30.put("currency", "£");
            countries.put(country30);


            JSONObject country31 = new JSONObject();
            country31.put("country", "Venezuela");
            country31.put("currency", "Bs");
            countries.put(country31);


            JSONObject country32 = new JSONObject();
            country32.put("country", "Zambia");
            country32.put("currency", "ZMK");
            countries.put(country32);


            JSONObject country33 = new JSONObject();
            country33.put("country", "Zimbabwe");
            country33.put("currency", "Z$");
            countries.put(country33);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countries;
    }


    /**
     * Rebuilds the table on every call and compares names case-insensitively, so "INDIA" returns
     * "₹" and an unknown name returns an empty string. The loop does not stop at a match, so a
     * later duplicate name would win. A JSONException ends the scan and returns whatever was found
     * up to that point.
     */
    public String currencyFor(String country) {
        String currency = "";
        JSONArray jArray = countryList();
        int len = jArray.length();
        for (int i = 0; i < len; i++) {
            try {
                if (jArray.getJSONObject(i).get("country").toString().toLowerCase()
                        .equals(country.toLowerCase())) {
                    currency = jArray.getJSONObject(i).getString("currency");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return currency;
    }

}
