/*
 * Counts, off the main thread, how many matches in a given array carry a given scorer_id, and
 * reports the number on the Android main thread through a CountCallback. load stores the array and
 * its length, then subscribes to a deferred observable that runs countByScorer on the io
 * scheduler. dispose cancels every subscription that load has added.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

public class MatchCounter {
    JSONArray matches;
    int matchCount=0;

    /**
     * This holds each load subscription. Once it is disposed, RxJava disposes anything added later
     * at once, so a load after dispose never calls back.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static abstract class CountCallback {
        public abstract void onCount(int count);
        public abstract void onError(String error);
    }

    public MatchCounter(){

    }

    public void load(String[] scorer_id, JSONArray matches1, MatchCounter.CountCallback callback) {
        matches=matches1;
        matchCount=matches.length();

        // Because of defer, countByScorer runs at subscription on an io thread, and only the
        // resulting count crosses to the main thread.
        disposables.add(fetchCount(scorer_id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        deliverCount(integer);
                    }

                    private void deliverCount(Integer integer) {
                        callback.onCount(integer);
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

    private Observable<Integer> fetchCount(final String[] scorer_id) {

        return Observable.defer(new Callable<ObservableSource<? extends Integer>>() {
            @Override
            public ObservableSource<? extends Integer> call() throws Exception {
                return Observable.just(countByScorer(scorer_id));
            }
        });
    }

    /**
     * Only the first element of scorer_id is compared. For example, if two of five matches have
     * that scorer_id, the result is 2. Matches without a scorer_id field are skipped rather than
     * ending the scan.
     */
    public int countByScorer(String[] scorer_id){
        int i=0;
        int count = 0;
        try {
            for(i=0;i<matchCount;i++){
                if(matches.getJSONObject(i).has("scorer_id") && matches.getJSONObject(i).getString("scorer_id").equals(scorer_id[0])){
                    count++;
                }
            }
        }catch (JSONException e){
            // An entry that cannot be read ends the scan, and the count reached so far is returned.
            e.printStackTrace();
        }

        return count;
    }
}
