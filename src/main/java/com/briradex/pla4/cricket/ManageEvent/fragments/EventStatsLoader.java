/*
 * Counts, for one date, how many match entries fall on it and how many locations are listed for
 * it, off the main thread. loadStats first stores the two arrays in fields that computeCounts
 * reads. It then subscribes to a deferred Observable that runs computeCounts on the io scheduler
 * and hands the single result or any error to StatsCallback on the main thread. Each subscription
 * goes into a CompositeDisposable that dispose() cancels.
 */
package com.briradex.pla4.cricket.ManageEvent.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStatsLoader {

    /**
     * Once dispose() has been called, RxJava disposes anything added afterwards immediately, so
     * later loadStats calls deliver nothing.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared with computeCounts. A second loadStats call replaces both arrays, even if an earlier
     * computation has not yet read them.
     */
    JSONArray matchDays;
    JSONArray locationDays;

    public void loadStats(String[] dates,  JSONArray ldays, JSONArray mdays, final StatsCallback callback) {
        matchDays = mdays;
        locationDays = ldays;
        disposables.add( buildStatsObservable( dates ).subscribeOn( Schedulers.io() )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject counts) {
                        handleSuccess(counts);
                    }

                    void handleSuccess (JSONObject counts ) {
                        callback.onSuccess(counts);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown out of computeCounts arrives here as its toString
                        // text.
                        callback.onError(e.toString());
                    }
                }) );
    }

    public void dispose() {
        disposables.dispose();
    }

    private Observable<JSONObject> buildStatsObservable( final String[] dates ) {
        // defer postpones computeCounts until subscription, so it runs on the io thread.
        // Observable.just alone would compute on the caller's thread.
        return Observable.defer(new Callable<ObservableSource<? extends JSONObject>>() {

            @Override
            public ObservableSource<? extends JSONObject> call() {
                return createSource();
            }

            ObservableSource<? extends JSONObject> createSource() {
                return Observable.just (computeCounts( dates ));
            }
        });
    }

    /**
     * Only dates[0] is compared. For example, three matchDays entries whose "day" equals d and two
     * others give match_count 3. The first locationDays entry whose "date" equals d, holding four
     * locations, gives loc_count 4; later entries are skipped by the break.
     */
    public JSONObject computeCounts( String[] dates ) {
        JSONObject counts = new JSONObject();
        int mcount = 0, lcount = 0;
        int mlength = matchDays.length(), llength = locationDays.length();
        try {
            for( int i = 0; i < mlength; i++ )
                if( matchDays.getJSONObject( i ).getString( "day" ).equals( dates[ 0 ] ) )
                    mcount++;
            for( int i = 0; i < llength; i++ )
                if( locationDays.getJSONObject( i ).getString( "date" ).equals( dates[ 0 ] ) ) {
                    lcount = locationDays.getJSONObject( i ).getJSONArray( "locations" ).length();
                    break;
                }
            counts.put( "match_count", mcount );
            counts.put( "loc_count", lcount );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counts;
    }

    /**
     * Both methods are called on the main thread by loadStats's observer.
     */
    public abstract static class StatsCallback {
        public abstract void onSuccess( JSONObject counts );

        public abstract void onError(String error);
    }
}
