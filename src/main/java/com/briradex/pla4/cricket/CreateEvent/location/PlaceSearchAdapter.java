/*
 * Feeds Google Places autocomplete predictions into a RecyclerView and passes a tapped
 * prediction's place id to the map screen. The Filter from getFilter runs queryPredictions on the
 * filter's worker thread. That call blocks on the Places API for up to 60 seconds, copies each
 * result into a Prediction and releases the buffer. publishResults then replaces the predictions
 * list and notifies the adapter, so no rows appear until a first filter pass finishes. A row click
 * finds the MapLocationFragment in create_container through the given FragmentManager and calls
 * lookupPlace with the place id.
 */
package com.briradex.pla4.cricket.CreateEvent.location;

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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceSearchAdapter
        extends RecyclerView.Adapter<PlaceSearchAdapter.PredictionViewHolder> implements Filterable {

    private static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    /**
     * Row layout inflated for every prediction; it must contain the predictedRow, address and
     * title ids that the view holder looks up.
     */
    private int layoutResId;
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    /**
     * Null until the first publishResults; after that it is replaced as a whole on each result,
     * and set back to null when a query fails.
     */
    ArrayList<Prediction> predictions;
     Context context;
    /**
     * Used only on row clicks, to find the fragment currently shown in create_container.
     */
    FragmentManager fragmentManager;

    @Override
    public void onBindViewHolder(PredictionViewHolder holder, int position) {
        bindPrediction(holder, position);
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

	public PlaceSearchAdapter(Context context, FragmentManager fragmentManager, int resource, GoogleApiClient apiClient,
                              LatLngBounds bounds, AutocompleteFilter filter) {
        this.context = context;
        this.layoutResId = resource;
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.autocompleteFilter = filter;
        this.fragmentManager=fragmentManager;
    }

    /**
     * Empties the current list in place; a list that was never published stays null, and no notify
     * call is made here.
     */
    public void clearPredictions() {
        if (predictions != null && predictions.size() > 0) {
            predictions.clear();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // With a null constraint the results stay empty with null values, and
                // publishResults then leaves the current list as it is.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    // performFiltering runs off the UI thread, so the blocking query is allowed
                    // here. The field is replaced in publishResults and becomes null when
                    // queryPredictions fails; getItemCount treats null as zero rows.
                    ArrayList<Prediction> resultList = queryPredictions(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                	// Unchecked cast of the list built by queryPredictions.
                	predictions = (ArrayList<Prediction>) results.values;
                	PlaceSearchAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    private ArrayList<Prediction> queryPredictions(CharSequence constraint) {
        // Without a connected client no request is made and null is returned, which empties the
        // list once it is published.
        if (this.apiClient.isConnected()) {
        	Logger.logInfo("","Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(this.apiClient, constraint.toString(),
                            this.bounds, this.autocompleteFilter);

            // This method should have been called off the main UI thread. Block and wait for at most
            // 60s for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e("", "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released on this failure path as well as after copying, so it is
                // freed on both ways out of the block.
                autocompletePredictions.release();
                return null;
            }

            Log.i("", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into Prediction objects that can be kept after the buffer is released.
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList resultList = new ArrayList<Prediction>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
            	AutocompletePrediction prediction = iterator.next();
                // The constructor takes id, primary text, then full text, so the full text ends up
                // in secondaryText; the no-op PLAIN_STYLE leaves the matched parts without visible
                // styling.
                resultList.add(new Prediction(
                                prediction.getPlaceId(),
                                prediction.getPrimaryText(PLAIN_STYLE),
                                prediction.getFullText(PLAIN_STYLE) ));
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();

            return resultList;
        }
        Log.e("", "Google API client is not connected for autocomplete query.");
        return null;
    }

    /**
     * Plain copy of one prediction that outlives the released buffer; toString returns the full
     * text held in secondaryText.
     */
    public class Prediction {

        public CharSequence placeId;

        public CharSequence secondaryText;

        public CharSequence primaryText;

        Prediction(CharSequence placeId, CharSequence primaryText, CharSequence secondaryText) {
            this.placeId = placeId;
            this.secondaryText = secondaryText;
            this.primaryText = primaryText;
        }

        @Override
        public String toString() {
            return secondaryText.toString();
        }
    }

    /**
     * Style whose updateDrawState does nothing, so the text it marks draws exactly like the rest.
     */
    private static final CharacterStyle PLAIN_STYLE =
            new CharacterStyle() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                }
            };
    
    public PredictionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    
        // Uses the context given to the constructor rather than the parent's, and inflates
        // layoutResId without attaching it.
        LayoutInflater layoutInflater = (LayoutInflater) context
    		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(layoutResId, parent, false);
        return new PredictionViewHolder(convertView);
    }

    public void bindPrediction(final PredictionViewHolder holder, final int position) {
    	
    	// The address view gets the full text and the title view gets the primary text of the same
    	// prediction.
    	holder.addressView.setText(predictions.get(position).secondaryText);

    	holder.titleView.setText(predictions.get(position).primaryText);

    	Logger.logInfo("places",String.valueOf(predictions.get(position).placeId));
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// The list is checked again at click time because a newer filter result may have
            	// replaced it, or set it to null, after this row was bound; the size check skips a
            	// position past the end of a shorter list.
            	if(predictions!=null) {
            		MapLocationFragment mlf = (MapLocationFragment) fragmentManager.findFragmentById(R.id.create_container);
            		if(mlf!=null  && predictions.size() > position) {
            			
                    	mlf.lookupPlace(predictions.get(position).placeId);
            		}
            	}else {
            		
                	// Reached only when the list has become null since this row was bound.
                	Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();

            	}
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, which covers the time before the first result and after a
        // failed query.
        return predictions!=null ? predictions.size() : 0;
    }

    public class PredictionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rowLayout;

        public TextView addressView;
        
        public TextView titleView;

        public PredictionViewHolder(View itemView) {
            super(itemView);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.predictedRow);
            this.addressView = (TextView) itemView.findViewById(R.id.address);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
           }
    }

}
