/*
 * Runs Observables supplied by callback objects and hands their results to those callbacks on the
 * Android main thread. Each subscribe method takes the Observable from its callback and subscribes
 * on a background scheduler. It casts every emitted item to the callback's type and passes it to
 * onSuccess; errors go to Crashlytics, are printed and reach onError as a string. All
 * subscriptions share one CompositeDisposable, so dispose() cancels every pending request at once.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import com.crashlytics.android.Crashlytics;

import com.briradex.pla4.cricket.Util.JsonTreeNode;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class RequestManager {
    /**
     * Once disposed, it disposes any Disposable added later at once, so after dispose() this
     * manager starts no further requests.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    // Subscribes off the main thread and delivers results on the main thread
    public void subscribeJson(final JsonCallback callback) {
        // The io() scheduler draws from a cached thread pool meant for blocking network or disk
        // work.
        disposables.add(callback.getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object data) {
                        // Each emission calls onSuccess, so an Observable that emits several
                        // objects triggers it several times. An item of another type throws
                        // ClassCastException here.
                        deliverSuccess((JSONObject) data);
                    }

                    private void deliverSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        // Every error is sent to Crashlytics and printed. The callback receives
                        // e.toString() only when isDisposed() returns false.
                        if (!isDisposed()) {
                            callback.onError(e.toString());
                        }
                    }

                    // Completion is not passed on, so the callback only ever sees onSuccess or
                    // onError.
                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Same pipeline as subscribeJson, delivering File items to a FileCallback.
     */
    public void subscribeFile(final FileCallback callback) {
        disposables.add(callback.getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object file) {
                        deliverSuccess((File) file);
                    }

                    private void deliverSuccess(File data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!isDisposed()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void subscribeList(final ListCallback callback) {
        disposables.add(callback.getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object data) {
                        // The cast to List is unchecked, so the element type is not verified here.
                        deliverSuccess((List<JsonTreeNode>) data);
                    }

                    private void deliverSuccess(List<JsonTreeNode> data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!isDisposed()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Differs from subscribeJson only in its scheduler: newThread() starts a dedicated thread for
     * each subscription instead of using the io() pool.
     */
    public void subscribeJsonInBackground(final JsonCallback callback) {
        disposables.add(callback.getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object data) {
                        deliverSuccess((JSONObject) data);
                    }

                    private void deliverSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!isDisposed()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void dispose() {
        disposables.dispose();
    }

    /**
     * getObservable is called on the calling thread when a subscribe method runs; onSuccess and
     * onError then run on the main thread.
     */
    public static abstract class JsonCallback {
        public abstract Observable<JSONObject> getObservable();

        /**
         * Receives Throwable.toString(), the exception class name followed by its message, if any.
         */
        public abstract void onError(String message);

        public abstract void onSuccess(JSONObject response);
    }

    public static abstract class ListCallback {
        public abstract Observable<List<JsonTreeNode>> getObservable();

        public abstract void onError(String message);

        public abstract void onSuccess(List<JsonTreeNode> response);
    }

    public static abstract class FileCallback {
        public abstract Observable<File> getObservable();

        public abstract void onError(String message);

        public abstract void onSuccess(File response);
    }


}
