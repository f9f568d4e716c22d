/*
 * Displays a JSON array of country objects in a RecyclerView, one row per entry, and narrows the
 * list with a name search. RecyclerView calls onCreateViewHolder to inflate a countrydailcode row,
 * then onBindViewHolder, which hands off to bindCountry to fill the row's two text views from the
 * entry at that position. filter swaps the shown array for a subset of the full one and redraws.
 * Row taps pass from each holder to one listener that every instance of the class shares.
 */
package com.briradex.pla4.cricket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {

    /**
     * The array currently shown. filter replaces this reference, while allCountries keeps the
     * array given to the constructor, so a later search always starts from the full list.
     */
    public JSONArray countries;
    /**
     * Static, so there is one listener for every CountryCodeAdapter: setting it on one instance
     * sets it for all, and each holder reads it at click time.
     */
    private static CountryClickListener clickListener;
    private JSONArray allCountries;

    /**
     * The context argument is not stored or used.
     */
    public CountryCodeAdapter(Context context, JSONArray countries) {
        this.countries = countries;
        allCountries = this.countries;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        return createCountryViewHolder(parent, viewType);
    }
    public void setClickListener(CountryClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public CountryViewHolder createCountryViewHolder(ViewGroup parent,
                                                  int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.countrydailcode, parent, false);
        return new CountryViewHolder(v);

    }
    @Override
    public void onBindViewHolder(final CountryViewHolder holder, final int position) {
        bindCountry(holder, position);
    }
    public void bindCountry(final CountryViewHolder holder, final int position) {
        try {
            // Reads "country" into the name view and "currency" into the code view. A missing key
            // throws JSONException; the catch only logs it, so the row keeps whatever text its
            // recycled holder held before.
            holder.nameText.setText(countries.getJSONObject(position).get("country").toString());
            holder.codeText.setText(countries.getJSONObject(position).get("currency").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return countries.length();
    }

    // Matches countries whose name, lowercased and without whitespace, contains the query
    public void filter(String charText) {
        // The query is lowercased and its whitespace removed, as the names are. An empty query
        // restores the full list; otherwise countries becomes a new array of matches.
        charText = charText.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        countries = new JSONArray();
        if (charText.length() == 0) {
            countries = allCountries;
        } else {
            // Example: the query "New Z" becomes "newz" and matches "New Zealand", which is tested
            // as "newzealand". A bad entry is skipped without ending the loop.
            for (int i = 0 ; i< allCountries.length();i++ ) {
                try {
                    JSONObject country = allCountries.getJSONObject(i);
                    if (country.get("country").toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "").contains(charText)) {

                        countries.put(country);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rebinds every row, because the shown array may be a different length and order than
        // before.
        notifyDataSetChanged();
    }
    public interface CountryClickListener {
        void onItemClick(int position, View v);

    }
    public static class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView codeText;
        public CountryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            codeText = (TextView) itemView.findViewById(R.id.code);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's index in the current, possibly filtered,
            // countries array, not in the full list.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
