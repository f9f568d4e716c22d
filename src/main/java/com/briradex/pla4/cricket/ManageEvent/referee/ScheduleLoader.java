/*
 * Selects, off the main thread, the matches in a given array in which a given umpire fills either
 * umpire slot, appends a footer object, and delivers the list on the Android main thread through a
 * ScheduleCallback. load stores the matches, their count and the footer, then subscribes to a
 * deferred observable that runs filterByUmpire on the io scheduler. dispose cancels every
 * subscription that load has added.
 */
package com.briradex.pla4.cricket.ManageEvent.referee;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLoader {
    JSONArray matches;
    int matchCount=0;
    /**
     * filterByUmpire appends this object after the selected matches.
     */
    JSONObject footer;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static abstract class ScheduleCallback {
        public abstract void onSuccess(JSONArray objects);
        public abstract void onError(String error);
    }

    public ScheduleLoader(){

    }

    public void load(String[] umpire_id, JSONArray matches1, JSONObject footer, ScheduleCallback callback) {
        matches=matches1;
        matchCount=matches.length();
        this.footer = footer;

        // defer makes filterByUmpire run at subscription on an io thread, and the result is
        // delivered to the callback on the main thread.
        disposables.add(fetchMatches(umpire_id)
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
                        // Any failure in filterByUmpire arrives here, and only its string form
                        // reaches the callback.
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

    private Observable<JSONArray> fetchMatches(final String[] umpire_id) {

        return Observable.defer(new Callable<ObservableSource<? extends JSONArray>>() {
            @Override
            public ObservableSource<? extends JSONArray> call() throws Exception {
                return Observable.just(filterByUmpire(umpire_id));
            }
        });
    }

    /**
     * Only umpire_id[0] is compared. A match is kept when it equals either umpire1_id or
     * umpire2_id, so a match with the same umpire in both slots is still added once.
     */
    public JSONArray filterByUmpire(String[] umpire_id){
        int i=0;
        JSONArray result = new JSONArray();
        try {
            for(i=0;i<matchCount;i++){
                if(matches.getJSONObject(i).getString("umpire1_id").equals(umpire_id[0])||matches.getJSONObject(i).getString("umpire2_id").equals(umpire_id[0])){
                    result.put(matches.getJSONObject(i));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            // umpire1_id and umpire2_id are read with getString, so a missing field throws here.
            // Rethrowing inside the deferred callable makes RxJava signal onError, so no partial
            // list is delivered and the callback receives the error text instead.
            throw new RuntimeException(e);
        }

        // The footer entry always goes last, even when no match was found.
        result.put(footer);

        return result;
    }
}
