/*
 * Shows a modal summary dialog with a transparent background. It turns eventJson's "plan_type"
 * into a tournament title and its "manual_schedule" into Manual or Auto Schedule. scheduleJson is
 * accepted but not read. The start button cancels the dialog, and back or outside taps cannot
 * close it.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.briradex.pla4.cricket.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryDialog {
    public static void show(final Context context, final JSONObject eventJson, JSONObject scheduleJson) {
        final Dialog dialog = new Dialog(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // A null parent means the layout root's own layout params are ignored, so the size is set
        // through the window attributes below.
        View dialogView = inflater.inflate(R.layout.summary_dialog, null);

        TextView type = (TextView) dialogView.findViewById(R.id.type);
        TextView scheduleType = (TextView) dialogView.findViewById(R.id.schedule_type);

        try {
            // An unknown plan_type matches no case and leaves both texts at their layout values.
            // Any manual_schedule value other than "yes" shows Auto Schedule. If manual_schedule
            // is missing, the title is already set but the schedule text keeps its default.
            switch (eventJson.get("plan_type").toString()) {
                case "bestofcase_stage":
                    type.setText("Two Player/Team Tournament");
                    if(eventJson.get("manual_schedule").toString().equals("yes")){
                        scheduleType.setText("Manual Schedule");
                    }else{
                        scheduleType.setText("Auto Schedule");
                    }
                    break;
                case "one_stage":
                    type.setText("One Stage Tournament");
                    if(eventJson.get("manual_schedule").toString().equals("yes")){
                        scheduleType.setText("Manual Schedule");
                    }else{
                        scheduleType.setText("Auto Schedule");
                    }
                    break;
                case "two_stage":
                    type.setText("Two Stage Tournament");
                    if(eventJson.get("manual_schedule").toString().equals("yes")){
                        scheduleType.setText("Manual Schedule");
                    }else{
                        scheduleType.setText("Auto Schedule");
                    }
                    break;
                case "three_stage":
                    type.setText("Three Stage Tournament");
                    if(eventJson.get("manual_schedule").toString().equals("yes")){
                        scheduleType.setText("Manual Schedule");
                    }else{
                        scheduleType.setText("Auto Schedule");
                    }
                    break;
                case "four_stage":
                    type.setText("Four Stage Tournament");
                    if(eventJson.get("manual_schedule").toString().equals("yes")){
                        scheduleType.setText("Manual Schedule");
                    }else{
                        scheduleType.setText("Auto Schedule");
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Button start = (Button) dialogView.findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Not cancelable, so back presses and outside taps do nothing and the start button is the
        // only way to close it.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes so that only the width, height and gravity below change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);

        // Transparent window background, so only the layout's own background shows instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
