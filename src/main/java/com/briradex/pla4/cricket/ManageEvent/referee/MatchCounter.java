package com.briradex.pla4.cricket.ManageEvent.referee;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Counts the matches whose scorer_id equals the given id and passes the number to a callback.
 */
public class MatchCounter {
    JSONArray matches;
    int matchCount=0;

    private io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();

    public static abstract class CountCallback {
        public abstract void onCount(int count);
        public abstract void onError(String error);
    }

    public MatchCounter(){

    }

    /**
     * Only scorer_id[0] is used, and matches1 must be non-null because its length is read at once.
     */
    public void load(String[] scorer_id, JSONArray matches1, MatchCounter.CountCallback callback) {
        matches=matches1;
        matchCount=matches.length();

        disposables.a(fetchCount(scorer_id)
                .b(io.reactivex.g.a_2.a())
                .a(io.reactivex.a.b.a_2.a())
                .c(new io.reactivex.e.a_2<Integer>() {
                    @Override
                    public void a_(Integer integer) {
                        deliverCount(integer);
                    }

                    private void deliverCount(Integer integer) {
                        callback.onCount(integer);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        callback.onError(throwable.toString());
                    }

                    @Override
                    public void c_() {

                    }
                }));
    }

    public void dispose() {
        disposables.c();
    }

    private Observable<Integer> fetchCount(final String[] scorer_id) {

        return Observable.a(new Callable<ObservableSource<? extends Integer>>() {
            @Override
            public ObservableSource<? extends Integer> call() throws Exception {
                return Observable.a(countByScorer(scorer_id));
            }
        });
    }

    public int countByScorer(String[] scorer_id){
        int i=0;
        int count = 0;
        try {
            for(i=0;i<matchCount;i++){
                // This is the same test as MatchSelectDialog.filterByScorer. For the same input,
                // the count is that list's length minus the footer: 2 matches here means a 3-entry
                // list there.
                if(matches.getJSONObject(i).getString("scorer_id").equals(scorer_id[0])){
                    count++;
                }
            }
        }catch (JSONException e){
            // A missing scorer_id ends the scan, and the count reached so far is returned.
            e.printStackTrace();
        }

        return count;
    }
}
