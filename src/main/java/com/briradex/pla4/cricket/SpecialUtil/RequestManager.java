package com.briradex.pla4.cricket.SpecialUtil;

import com.crashlytics.android.Crashlytics;

import com.briradex.pla4.cricket.Util.TreeNode;

import io.reactivex.e_2;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class RequestManager {
    /**
     * Holds every subscription in one container so that dispose() covers all of them.
     */
    private io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();

    // Subscribes off the main thread and delivers results on the main thread
    public void subscribeJson(final JsonCallback callback) {
        // The cast to JSONObject relies on the callback's observable emitting JSONObject.
        disposables.a(callback.getObservable()
                .b(io.reactivex.g.a_2.a())
                .a(io.reactivex.a.b.a_2.a())
                .c(new io.reactivex.e.a_2() {
                    @Override
                    public void a_(Object data) {
                        deliverSuccess((JSONObject) data);
                    }

                    private void deliverSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void a(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        // Every error is sent to Crashlytics and printed. The callback receives
                        // e.toString() only when c() returns false.
                        if (!c()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void c_() {
                    }
                }));
    }

    public void subscribeFile(final FileCallback callback) {
        disposables.a(callback.getObservable()
                .b(io.reactivex.g.a_2.a())
                .a(io.reactivex.a.b.a_2.a())
                .c(new io.reactivex.e.a_2() {
                    @Override
                    public void a_(Object file) {
                        deliverSuccess((File) file);
                    }

                    private void deliverSuccess(File data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void a(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!c()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void c_() {
                    }
                }));
    }

    public void subscribeList(final ListCallback callback) {
        disposables.a(callback.getObservable()
                .b(io.reactivex.g.a_2.a())
                .a(io.reactivex.a.b.a_2.a())
                .c(new io.reactivex.e.a_2() {
                    @Override
                    public void a_(Object data) {
                        deliverSuccess((List<TreeNode>) data);
                    }

                    private void deliverSuccess(List<TreeNode> data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void a(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!c()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void c_() {
                    }
                }));
    }

    /**
     * Differs from subscribeJson only in the scheduler passed to the first call in the chain.
     */
    public void subscribeJsonInBackground(final JsonCallback callback) {
        disposables.a(callback.getObservable()
                .b(io.reactivex.g.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .c(new io.reactivex.e.a_2() {
                    @Override
                    public void a_(Object data) {
                        deliverSuccess((JSONObject) data);
                    }

                    private void deliverSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void a(Throwable e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        if (!c()) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void c_() {
                    }
                }));
    }

    /**
     * Called from the teardown of BaseActivity and BaseFragment.
     */
    public void dispose() {
        disposables.c();
    }

    /**
     * Each callback supplies its own observable. onError receives the throwable's text, not the
     * throwable.
     */
    public static abstract class JsonCallback {
        public abstract e_2<JSONObject> getObservable();

        public abstract void onError(String message);

        public abstract void onSuccess(JSONObject response);
    }

    public static abstract class ListCallback {
        public abstract e_2<List<TreeNode>> getObservable();

        public abstract void onError(String message);

        public abstract void onSuccess(List<TreeNode> response);
    }

    public static abstract class FileCallback {
        public abstract e_2<File> getObservable();

        public abstract void onError(String message);

        public abstract void onSuccess(File response);
    }


}
