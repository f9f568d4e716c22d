/*
 * Turns a pushed JSON payload into a system notification. onReceive parses the "data" extra. For
 * "after_match" and "after_event" it first fetches the match or event and shows the payload only
 * if that record's "toss" is not "not_started"; other types are shown at once. showNotification
 * applies the user's stored notification settings, picks a target screen by type and saves linked
 * payloads to the repository as unviewed. The context and payload fields are set in onReceive and
 * read again by the asynchronous fetch callbacks.
 */
package com.briradex.pla4.cricket.Handlers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;

import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.UserSession;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderBroadcastReceiver extends WakefulBroadcastReceiver{

    /**
     * Kept from onReceive so the API callbacks, which run after it returns, can still build and
     * post the notification.
     */
    Context context;
    CricketRepository notificationStore;
    JSONObject payload;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle=intent.getExtras();
        this.context=context;
        notificationStore=new CricketRepository();
        try
        {
            // The push content arrives as JSON text in the "data" extra, and its "type" selects
            // the path below.
            payload = new JSONObject(bundle.getString("data"));

            Logger.logInfo("inreceiver",payload.toString());
            if(payload.get("type").toString().equals("after_match")) {
                fetchMatch(payload.getJSONObject("data").get("_id").toString());
            }
            else if(payload.get("type").toString().equals("after_event")) {
                // The id sent to get_event/ is the whole "data" object's JSON text.
                fetchEvent(payload.getJSONObject("data").toString());
            }
            else
            {
                showNotification(payload);
            }



        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    private void showNotification(JSONObject data)
    {
        try{


            // Three-digit id, used both as the notification id and as the PendingIntent request
            // code.
            int id=Integer.parseInt(randomId(3));
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);
            b.setContentTitle(data.get("from").toString());
            b.setContentText(Html.fromHtml(data.get("msg").toString()));
            b.setTicker("New message from Pla4");
            b.setSmallIcon(R.mipmap.ic_launcher);
            b.setWhen(System.currentTimeMillis());
            b.setAutoCancel(true);
            b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            JSONObject setting=new JSONObject();
            UserSession profile=notificationStore.getProfile();
            boolean flag=true;
            // The stored profile's settings JSON holds "status", "tone", "vibrate" and "light",
            // each compared to "on". A status other than "on" only suppresses posting below.
            setting=new JSONObject(profile.getNotificationSettings());
            if(setting.get("status").toString().equals("on"))
            {
                flag=true;
                if(setting.get("tone").toString().equals("on"))
                {
                    b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if(setting.get("vibrate").toString().equals("on"))
                {
                    // Android vibration patterns begin with a delay, so this waits 1000 ms and
                    // then vibrates for 1000 ms.
                    long[] pattern = {1000, 1000};
                    b.setVibrate(pattern);
                }
                if(setting.get("light").toString().equals("on"))
                {
                    int ledturnonms = 3000; //ms
                    int ledturnoffms = 3000; //ms
                    // Blue LED blinking 3000 ms on and 3000 ms off.
                    b.setLights(Color.BLUE, ledturnonms, ledturnoffms);
                }

            }
            else
            {
                flag=false;
            }



            Intent addIntent = null;
            String type=data.get("type").toString();
            Logger.logInfo("inreceiver_type",type);
            // Only these four types get a target activity and a stored copy, with the extras that
            // the notifications list's reminder rows give. "event" carries the id in "data",
            // "after_event" in the "data" object's _id, match types the match's _id and event_id there.
            switch(type)
            {
                case "after_event":
                case "event":
                    addIntent = new Intent(context, EventManagement.class);
                    addIntent.putExtra("id", type.equals("event") ? data.get("data").toString() : data.getJSONObject("data").getString("_id"));
                    addIntent.putExtra("where", "org");
                    addIntent.putExtra("fromwhere", "notifications");
                    addIntent.putExtra("tab", "info");
                    saveNotification(data.toString());
                    break;
                case "match":
                case "after_match":
                    addIntent = new Intent(context, MatchCardActivity.class);
                    addIntent.putExtra("match_id", data.getJSONObject("data").getString("_id"));
                    addIntent.putExtra("event_id", data.getJSONObject("data").getString("event_id"));
                    addIntent.putExtra("where", "join");
                    addIntent.putExtra("fromwhere", "notifications");
                    addIntent.putExtra("wheretogo", "join");
                    saveNotification(data.toString());
                    break;
            }
            // Other types get no content intent, so a tap only dismisses the notification through
            // auto-cancel.
            if(addIntent!=null) {
                addIntent.putExtra("notificationId",id);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, id, addIntent, 0);
                b.setContentIntent(pendingIntent);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Build the notification and issues it with notification manager.
            if(flag) {
                // With status off nothing is posted, although linked types were already saved to
                // the repository above.
                notificationManager.notify(id, b.build());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Adds a "time" field holding the current epoch milliseconds, stores the payload as
     * "not_viewed", then closes the repository.
     */
    public void saveNotification(String message)
    {
        try{
            JSONObject data=new JSONObject(message);
            data.put("time",currentTimestamp());
            notificationStore.addMessage(data.toString(),"not_viewed");

            notificationStore.close();

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Reads the calendar fields and sets the same values back. Since set leaves milliseconds
     * unchanged, the result is the current time in epoch milliseconds as decimal text.
     */
    public String currentTimestamp()
    {
        Calendar c= Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        int  month=c.get(Calendar.MONTH);
        int     day=c.get(Calendar.DAY_OF_MONTH);
        int     sec=c.get(Calendar.SECOND);
        int     min=c.get(Calendar.MINUTE);
        int     hour=c.get(Calendar.HOUR_OF_DAY);

        //Set your date time (year, month, day, hour, min, sec)
        c.set(year, month, day, hour, min, sec);
        return  String.valueOf(c.getTimeInMillis());
    }
    /**
     * Returns an n-digit number as text. For n=3, m is 100 and nextInt(899) yields 0 to 898, so
     * ids run from 100 to 998. An n below 1 gives "0".
     */
    String randomId(int n) {
        if (n < 1) {
            return String.valueOf(0);
        }
        int m = (int) Math.pow(10, n - 1);
        int generated=m + new Random().nextInt(9 * m-1);
        return String.valueOf(generated);
    }
    public void fetchMatch(String id) {
        ApiClient api=new ApiClient(context);
        api.get("get_match/",id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try{
                    JSONObject match=result.getJSONObject("data");
                    // Any toss value other than "not_started" counts as begun, and the saved push
                    // payload is shown, not the fetched match.
                    if(!match.getString("toss").equals("not_started"))
                    {
                        showNotification(payload);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }
    public void fetchEvent(String id) {
        ApiClient api=new ApiClient(context);
        api.get("get_event/",id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try{
                    JSONObject event=result.getJSONObject("data");
                    // The fetched event's "toss" is checked the same way as a match before the
                    // saved payload is shown.
                    if(!event.getString("toss").equals("not_started"))
                    {
                        showNotification(payload);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
