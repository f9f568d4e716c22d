/*
 * Loads profile and other pictures into image views with Glide, using gender-specific drawables as
 * placeholders and when there is no URL. showProfileDialog opens a borderless, cancelable dialog
 * and fills its picture view through loadImageInto. loadImageInto hides the dialog's progress bar
 * once the load succeeds, fails or is skipped. The static helpers load straight into a given view.
 * refreshProfileCache clears Glide's memory cache at once, and clears its disk cache only when
 * RequestManager subscribes to the deferred stream.
 */
package com.briradex.pla4.cricket.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.RequestManager;
import com.briradex.pla4.cricket.Views.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ProfileImageLoader {

    /**
     * Reassigned by each showProfileDialog call. The load callbacks read progressBar when they
     * fire, so they hide the bar of the most recent dialog.
     */
    private ImageView picView, changeView;
    private ProgressBar progressBar;

    public void showProfileDialog(Context context, final String url, String gender) {
        final Dialog dialog = new Dialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.profile_pic, null);
        picView = (ImageView) layout.findViewById(R.id.pic);
        changeView = (ImageView) layout.findViewById(R.id.change);
        changeView.setVisibility(View.GONE);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Only "male" and "female" start a load. Any other value skips loading, so the progress
        // bar stays visible.
        if (gender.equals("male"))
            loadImageInto(context, picView, url, R.drawable.male);
        else if ((gender.equals("female")))
            loadImageInto(context, picView, url, R.drawable.female);
    }

    private void loadImageInto(Context context, final ImageView view, final String url, final int placeHolder) {
        // The placeholder is set directly before the request, so it shows even before Glide
        // applies its own placeholder.
        view.setImageResource(placeHolder);
        if (!url.equals("")) {
            // Caches both source and transformed results on disk and turns off the fade. It also
            // requests a half-size thumbnail, which can appear before the full image arrives.
            RequestOptions options = new RequestOptions().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    dontAnimate().
                    placeholder(placeHolder);
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            progressBar.setVisibility(View.GONE);
                            try{
                                // Copies the drawable's current frame into the view as a bitmap. A
                                // drawable that is not a BitmapDrawable, such as an animated GIF,
                                // throws ClassCastException, and the placeholder is shown instead.
                                BitmapDrawable bmpDrawable = (BitmapDrawable) resource.getCurrent();
                                view.setImageBitmap(bmpDrawable.getBitmap());
                            }catch (ClassCastException e){
                                e.printStackTrace();
                                view.setImageResource(placeHolder);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            progressBar.setVisibility(View.GONE);
                            view.setImageResource(placeHolder);
                        }
                    });
        } else {
            // With an empty URL Glide is never called: the progress bar is hidden and the
            // placeholder stays.
            progressBar.setVisibility(View.GONE);
            view.setImageResource(placeHolder);
        }

    }

    public static void loadCircleImage(Context context, final CircleImageView view, final String url, String gender) {
        // A non-empty URL loads with the gender's drawable as placeholder, and an empty one sets
        // that drawable directly. A gender other than "male" or "female" leaves the view unchanged
        // in both cases.
        if (!url.equals("")) {
            if (gender.equals("male")) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.male);
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(options)
                        .into(view);


            } else if ((gender.equals("female"))) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.female);
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(options)
                        .into(view);
            }
        } else{
            if(gender.equals("male"))
                view.setImageResource(R.drawable.male);
            else if (gender.equals("female"))
                view.setImageResource(R.drawable.female);
        }
    }

    public static void loadDummyCircleImage(Context context, final CircleImageView view, final String url, String gender) {
        // Follows the same branching as loadCircleImage, but uses the dummy drawables both as
        // placeholder and as the image for an empty URL.
        if (!url.equals("")) {
            if (gender.equals("male")) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.dummy_male);
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(options)
                        .into(view);


            } else if ((gender.equals("female"))) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.dummy_female);
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(options)
                        .into(view);
            }
        } else{
            if(gender.equals("male"))
                view.setImageResource(R.drawable.dummy_male);
            else if (gender.equals("female"))
                view.setImageResource(R.drawable.dummy_female);
        }
    }

    public static void loadImageWithFallback(@NonNull final Context context, @NonNull final ImageView view, @NonNull final String url,@DrawableRes final int fallBack) {
        // Sets the fallback first and also passes it to Glide as the placeholder. Unlike the other
        // loaders, it requests no thumbnail.
        view.setImageResource(fallBack);
        if (!url.equals("")) {
            RequestOptions options = new RequestOptions().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    dontAnimate().
                    placeholder(fallBack);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);


        } else{
            view.setImageResource(fallBack);
        }
    }

    public static void refreshProfileCache(final Context context){
        // Clears the memory cache immediately on the calling thread, and Glide requires this call
        // to run on the main thread.
        Glide.get(context).clearMemory();
        new RequestManager().subscribeJson(new RequestManager.JsonCallback() {
            @Override
            public Observable<JSONObject> getObservable() {
                // defer postpones fetchProfileJson, and with it the disk-cache clear, until the
                // stream is subscribed. It therefore runs on whatever thread RequestManager
                // subscribes on, and Glide requires clearDiskCache to run off the main thread.
                return Observable.defer(new Callable() {
                    @Override
                    public Object call() {
                        return source();
                    }

                    public ObservableSource<? extends JSONObject> source(){
                        return Observable.just(fetchProfileJson(context));
                    }
                });
            }

            // The result is ignored, because the request is made only for the disk-cache clear it
            // triggers.
            @Override
            public void onSuccess(JSONObject json) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Clears the disk cache, then returns an empty JSONObject only so that the stream has a value
     * to emit.
     */
    private static JSONObject fetchProfileJson(Context context){
        Glide.get(context).clearDiskCache();
        return new JSONObject();
    }
}
