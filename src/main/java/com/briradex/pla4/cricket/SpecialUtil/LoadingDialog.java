/*
 * Progress dialog built on AlertDialog. It inflates either a spinner layout with a message view or
 * a horizontal layout with number and percent labels, chosen by the style field, which starts as
 * STYLE_SPINNER. Setters called before onCreate store their values in fields; onCreate inflates
 * the view and replays those values into the progress bar. Whether progressBar is null therefore
 * decides whether a setter stores or applies. In horizontal style, each change asks a handler to
 * redraw the labels from the bar's own progress and max.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.StyleIds;

import java.text.NumberFormat;

public class LoadingDialog extends AlertDialog {

    private ProgressBar progressBar;
    private TextView progressNumberView;
    private TextView progressPercentView;
    private NumberFormat percentFormat;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    /**
     * max, progress and secondaryProgress hold values set before onCreate; onCreate replays each
     * one only when it is greater than 0.
     */
    private int max;
    private int progress;
    private int secondaryProgress;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    private boolean indeterminate;
    /**
     * Increments made before the bar exists add up here: incrementProgressBy(3) and then
     * incrementProgressBy(4) leave 7, which onCreate applies after the absolute progress.
     */
    private int pendingProgress;
    private int pendingSecondaryProgress;
    /**
     * Only STYLE_HORIZONTAL selects the layout with number and percent labels and creates the
     * label handler.
     */
    private int style = ProgressDialog.STYLE_SPINNER;
    private String progressFormat;
    /**
     * Created only in horizontal style; while it is null, updateProgress does nothing.
     */
    private Handler progressHandler;
    private TextView messageView;


    Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context=context;
        initFormats();
    }

    private void initFormats() {
        // These are width flags, not argument indexes: %1d and %2d pad to at least 1 and 2
        // characters, so 5 of 9 prints "5/ 9" and 42 of 100 prints "42/100".
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // No fraction digits, so a ratio of 0.456 formats as 46% in an English locale.
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The TypedArray must be released when done; a.recycle() below does that once the view is
        // set.
        TypedArray a = context.obtainStyledAttributes(
                null, StyleIds.Styleable.AlertDialog,
                R.attr.alertDialogStyle, 0);

        if (style == ProgressDialog.STYLE_HORIZONTAL) {

            // Refreshes the number and percent labels from the bar's state
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Reads live values from the bar rather than from the fields, since the fields
                    // only hold values set before onCreate.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();

                    if (progressFormat != null) {
                        String fmt = progressFormat;
                        progressNumberView.setText(String.format(fmt, progress, max));
                    } else {
                        progressNumberView.setText("");
                    }
                    if (percentFormat != null) {
                        double percent = (double) progress / (double) max;
                        SpannableString tmp = new SpannableString(percentFormat.format(percent));
                        // The whole percent text is made bold.
                        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(tmp);
                    } else {
                        progressPercentView.setText("");
                    }
                }
            };
            // In this layout the message goes through AlertDialog's own message area, as
            // setMessage shows.
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view.findViewById(R.id.progress_number);
            progressPercentView = (TextView) view.findViewById(R.id.progress_percent);
            setView(view);
        } else {
            // Spinner layout; its own TextView shows the message.
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        }
        a.recycle();

        // progressBar now exists, so each setter below writes to the bar instead of the fields.
        // max comes before progress: with max 200 and progress 150, the bar keeps 150, while
        // setting progress first against the bar's default max of 100 would clamp it to 100.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        // Pending increments are added on top of the replayed progress, so progress 10 with a
        // pending 5 ends at 15.
        if (pendingProgress > 0) {
            incrementProgressBy(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            incrementSecondaryProgressBy(pendingSecondaryProgress);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        // Replayed without a guard, because false is also a value the caller may have set.
        setIndeterminate(indeterminate);
        updateProgress();


        // super.onCreate runs after setView, so AlertDialog's setup includes the custom view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }


    /**
     * Gated on progressBar like the other setters. Before the bar exists, the value goes into
     * the field that onCreate reads.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            updateProgress();
        } else {
            progress = value;
        }
    }


    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            updateProgress();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }


    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgress();
        } else {
            this.max = max;
        }
    }


    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            updateProgress();
        } else {
            // Accumulates rather than overwrites, so every increment made before onCreate is kept.
            pendingProgress += diff;
        }
    }


    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            updateProgress();
        } else {
            pendingSecondaryProgress += diff;
        }
    }


    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }


    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }


    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the message is only stored. Afterwards, horizontal style passes it to
        // AlertDialog and spinner style writes it to the inflated message view.
        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }

    private void updateProgress() {
        // Skips when a refresh is already queued, so a burst of setProgress calls redraws the
        // labels only once.
        if (style == ProgressDialog.STYLE_HORIZONTAL && progressHandler != null &&
                !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }



}
