/*
 * Turns typed text into Places autocomplete rows for a RecyclerView. getFilter() returns a new
 * Filter whose background step calls performQuery, which waits up to 60 seconds on GeoDataApi,
 * copies each prediction into a Prediction and releases the buffer. publishResults then swaps the
 * list in. Each row's click finds the LocationPickerFragment in R.id.community_container through
 * the given FragmentManager and passes the row's place id to its searchPlaces.
 */
package com.briradex.pla4.cricket.Community.location;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PredictionViewHolder> implements Filterable {

    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * null until the first query. Each filter run replaces it with the query result, which may be
     * null, and binding and getItemCount() read it.
     */
    ArrayList<Prediction> predictions;

    private GoogleApiClient apiClient;

    private LatLngBounds bounds;

    private AutocompleteFilter placeFilter;

    private int layoutResId;

    Context context;

    FragmentManager fragmentManager;

    /**
     * resource is the row layout inflated for every holder, and it must contain predictedRow,
     * address and title. bounds and filter are passed unchanged to every query.
     */
    public PlacesAdapter(Context context, FragmentManager fragmentManager, int resource, GoogleApiClient googleApiClient, LatLngBounds bounds,
                         AutocompleteFilter filter) {

        this.context = context;
        layoutResId = resource;
        apiClient = googleApiClient;

        this.bounds = bounds;
        placeFilter = filter;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The current list is emptied in place and the reference is kept; a null list is left alone.
     */
    public void clearPredictions() {
        if(predictions!=null && predictions.size()>0){
            predictions.clear();
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null constraint, or a null from performQuery, leaves values null.
                // publishResults then sets predictions to null and getItemCount() returns 0.
                if (constraint != null) {

                    ArrayList<Prediction> queryResults = performQuery(constraint);

                    if (queryResults != null) {
                        results.values = queryResults;
                        results.count = queryResults.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Every result replaces the list on the UI thread and calls notifyDataSetChanged().
                predictions = results != null ? (ArrayList<Prediction>) results.values : null;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    // Runs a blocking autocomplete query and returns its predictions, or null on failure
    private ArrayList<Prediction> performQuery(CharSequence constraint) {
        if (apiClient.isConnected()) {
            Logger.logInfo("","Starting autocomplete query for: " + constraint);

            // await blocks the calling thread for up to 60 seconds, so this must run from the
            // filter's worker thread.
            com.google.android.gms.location.places.AutocompletePredictionBuffer autocompletePredictions =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                            bounds, placeFilter).await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();

            // On a failed status the buffer is released before returning null, so nothing from it
            // reaches the list.
            if (!status.isSuccess()) {
                Log.e("", "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i("", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");


            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Each Prediction keeps the id and the two texts, so the list stays usable after the
            // buffer is released below.
            ArrayList<Prediction> resultList = new ArrayList<>(autocompletePredictions.getCount());

                    while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                        resultList.add(new Prediction(
                        prediction.getPlaceId(),
                        prediction.getPrimaryText(new CharacterStyle() {
                            @Override
                            public void updateDrawState(TextPaint tp) {

                            }
                        }),
                        prediction.getFullText(new CharacterStyle() {
                            @Override
                            public void updateDrawState(TextPaint tp) {

                            }
                        })));
                    }
            autocompletePredictions.release();

            return resultList;
        } else {
            Log.e("", "Google API client is not connected for autocomplete query.");
        }

        return null;
    }

    @Override
    public PlacesAdapter.PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(layoutResId, parent, false);
        return new PlacesAdapter.PredictionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PlacesAdapter.PredictionViewHolder holder, final int position) {

        // The full text goes to the address view and the primary text to the title.
        holder.addressText.setText(predictions.get(position).fullText);
        holder.titleText.setText(predictions.get(position).primaryText);
        Logger.logInfo("places",String.valueOf(predictions.get(position).placeId));
        holder.predictedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // predictions may have been replaced or cleared since this row was bound, so both
                // null and size are checked. Example: after a clear leaves 0 items, tapping a row
                // bound at position 2 does nothing.
                if (predictions !=null){
                    // Whatever fragment occupies the community container is cast to
                    // LocationPickerFragment; a null result skips the call.
                    LocationPickerFragment mapFragment = (LocationPickerFragment) fragmentManager.findFragmentById(R.id.community_container);
                    if (mapFragment != null) {
                        if (predictions.size() > position) {
                            mapFragment.searchPlaces(predictions.get(position).placeId);

                        }
                    }
                }else{
                    Toast.makeText(context,"something went wrong",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The constructor takes primaryText before fullText, which is not the order of the field
     * declaration. toString() returns the full text.
     */
    public class Prediction {

        public CharSequence placeId, fullText, primaryText;

        Prediction(CharSequence placeId, CharSequence primaryText, CharSequence fullText) {

            this.placeId = placeId;
            this.primaryText = primaryText;
            this.fullText = fullText;
        }

        @Override
        public String toString() {
            return fullText.toString();
        }
    }

    public class PredictionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, addressText;

        public RelativeLayout predictedRow;

        public PredictionViewHolder(View itemView) {
            super(itemView);

            predictedRow = (RelativeLayout) itemView.findViewById(R.id.predictedRow);
            addressText = (TextView) itemView.findViewById(R.id.address);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Returns 0 while predictions is null, both before the first query and after a failed one.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (predictions != null)
            size = predictions.size();
        return size;
    }
}
