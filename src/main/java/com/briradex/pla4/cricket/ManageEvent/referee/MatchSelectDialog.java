/*
 * Selects, off the main thread, the matches in a given array whose scorer_id equals a given id,
 * appends a footer object, and delivers the list on the Android main thread through a
 * MatchSelectCallback. load stores the matches, their count and the footer, then subscribes to a
 * deferred observable that runs filterByScorer on the io scheduler. dispose cancels every
 * subscription that load has added.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchSelectDialog {
    JSONArray matches;
    int matchCount=0;
    /**
     * filterByScorer appends this object after the selected matches.
     */
    JSONObject footer;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static abstract class MatchSelectCallback {
        public abstract void onSuccess(JSONArray objects);
        public abstract void onError(String error);
    }

    public MatchSelectDialog(){

    }

    public void load(String[] scorer_id, JSONArray matches1, JSONObject footer, MatchSelectDialog.MatchSelectCallback callback) {
        matches=matches1;
        matchCount=matches.length();
        this.footer = footer;

        // defer makes filterByScorer run at subscription on an io thread; the finished array is
        // then handed to the callback on the main thread.
        disposables.add(fetchMatches(scorer_id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<JSONArray>() {
                    @Override
                    public void onNext(JSONArray jsonArray) {
                        deliver(jsonArray);
                    }

                    private void deliver(JSONArray jsonArray) {
                        callback.onSuccess(jsonArray);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only the throwable's string form reaches the callback.
                        callback.onError(throwable.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void dispose() {
        disposables.dispose();
    }

    private Observable<JSONArray> fetchMatches(final String[] scorer_id) {

        return Observable.defer(new Callable<ObservableSource<? extends JSONArray>>() {
            @Override
            public ObservableSource<? extends JSONArray> call() throws Exception {
                return Observable.just(filterByScorer(scorer_id));
            }
        });
    }

    /**
     * Only scorer_id[0] is compared. For example, three matches with scorer ids a, b, a and a
     * requested id of a give the first and third matches followed by the footer. An unreadable
     * entry is logged and ends the scan, and the matches found so far are kept.
     */
    public JSONArray filterByScorer(String[] scorer_id){
        int i=0;
        JSONArray result = new JSONArray();
        try {
            for(i=0;i<matchCount;i++){
                // Matches without a scorer_id field are skipped so the scan goes on to later
                // entries.
                if(matches.getJSONObject(i).has("scorer_id") && matches.getJSONObject(i).getString("scorer_id").equals(scorer_id[0])){
                    result.put(matches.getJSONObject(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The footer entry always goes last, even when no match was found.
        result.put(footer);

        return result;
    }
}
