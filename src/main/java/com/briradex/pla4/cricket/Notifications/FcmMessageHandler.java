/*
 * Turns each Firebase data message into a local notification that opens the screen matching the
 * message's "type". onMessageReceived stringifies the payload and opens a fresh CricketRepository
 * in the shared store field. showNotification then parses the "message" object, builds the
 * notification with the user's stored tone, vibration and light settings, and fills a target
 * Intent for the type. It also records most types through saveMessage, which closes the store.
 * Chat messages are appended to the stored conversation instead, and when that chat is open they
 * go out as an in-app broadcast rather than a notification. If the message has a picture URL,
 * Glide loads it on the main thread before anything is posted.
 */
package com.briradex.pla4.cricket.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.briradex.pla4.cricket.Community.CommunityActivity;
import com.briradex.pla4.cricket.ManageEvent.EventManagement;
import com.briradex.pla4.cricket.ManageEvent.MatchCard.MatchCardActivity;
import com.briradex.pla4.cricket.Profile.ProfileActivity;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Wallet.WalletActivity;
import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.UserSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonDocument;
import scionoftech.json.JsonParser;

public class FcmMessageHandler extends FirebaseMessagingService
{
    NotificationManager notificationManager;
    /**
     * Target of a tap on the notification. The type switch sets it and the code after the switch
     * reads it.
     */
    Intent intent = null;
    /**
     * True only when the stored "status" setting is "on". It gates every posting except the chat
     * ones, which ignore it.
     */
    boolean notificationEnabled = false;
    /**
     * Opened per message in onMessageReceived. The type handling in showNotification closes it,
     * either directly or through saveMessage.
     */
    CricketRepository store;
    /**
     * Assigned only when the store holds a profile, so with no profile it keeps whatever an
     * earlier message on this service instance left, or null.
     */
    UserSession profile;
    JsonDocument jsonStore;
    /**
     * "yes" only when the profile's chat is open and the stored profile id equals the message's
     * user_id. Chat delivery then broadcasts instead of notifying.
     */
    String currentUserChat = "no";
    /**
     * Kept as a field so the Glide callback, which runs later on the main thread, can reach the
     * service's resources and send broadcasts.
     */
    Context context;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        com.briradex.pla4.cricket.SpecialUtil.Logger.logInfo("FCM", "From: " + remoteMessage.getFrom());
        context = this;
        String body = "";

        com.briradex.pla4.cricket.SpecialUtil.Logger.logInfo("FCM", "Notification Message Body: " + remoteMessage.getData());

        // A null map becomes plain text that is not a JSON object, so parsing in showNotification
        // throws, the outer catch takes it and nothing is shown.
        if(remoteMessage.getData() == null)
        {
            body = "msg load failed!";
        }
        else
        {
            // showNotification parses this string form of the data map as JSON and looks for a
            // "message" key inside it.
            body = remoteMessage.getData().toString();
        }

        // A fresh repository per message; each type's branch closes it after use.
        store = new CricketRepository();

        if (!body.equals("failed"))
            showNotification(body);
    }

    /**
     * Parses the message, applies the notification settings, picks the target intent by type, then
     * posts either at once or after the picture loads. Any JSONException outside the inner
     * handlers ends the method with nothing shown.
     */
    private void showNotification(String body)
    {
        try
        {
            JSONObject data = new JSONObject(body).getJSONObject("message");
            JSONObject notificationSettings = new JSONObject();

            // With no saved profile, every setting defaults to "on". Otherwise the profile
            // supplies the settings and the user JSON whose "blockedlist" the chat path checks.
            if(store.countProfiles() == 0)
            {
                notificationSettings.put("status", "on");
                notificationSettings.put("tone", "on");
                notificationSettings.put("vibrate", "on");
                notificationSettings.put("light", "on");
            }
            else
            {
                profile = store.getProfile();
                jsonStore = JsonParser.parse(profile.getUserJson());
                notificationSettings = new JSONObject(profile.getNotificationSettings());
            }

            // Three random digits give an id from 100 to 998 (see randomDigits). It serves as both
            // the notification id and the PendingIntent request code.
            int notificationId = Integer.parseInt(randomDigits(3));

            // The builder's channel id is the package name, the same id used to create the channel
            // below on Android O and later.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());
            builder.setTicker("New message from Pla4");
            builder.setContentTitle("Pla4");
            builder.setContentText(Html.fromHtml(data.get("msg").toString()));
            builder.setSubText(data.get("from").toString());
            builder.setSmallIcon(R.drawable.pla4_icon_notification);
            builder.setWhen(System.currentTimeMillis());
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(data.get("msg").toString())));
            builder.setAutoCancel(true);
            builder.setNumber(1);

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationEnabled = false;

            // On O and later, sound, vibration and lights are set on the channel. The channel is
            // created even when status is off, so the builder's channel id always exists there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(getPackageName(), "Pla4 cricket", importance);
                mChannel.setDescription("Pla4 cricket Notifications");

                if(notificationSettings.get("status").toString().equals("on"))
                {
                    notificationEnabled = true;

                    if (notificationSettings.get("tone").toString().equals("on"))
                        mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                    if (notificationSettings.get("vibrate").toString().equals("on"))
                    {
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{1000, 1000});
                    }
                    if (notificationSettings.get("light").toString().equals("on"))
                    {
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.BLUE);
                    }
                }
                notificationManager.createNotificationChannel(mChannel);
            }
            else
            {
                // Before O the same settings go on the builder instead, at default priority.
                // Status "off" leaves notificationEnabled false but still lets the intent be built
                // and the message be stored.
                builder.setPriority(Notification.PRIORITY_DEFAULT);

                if(notificationSettings.get("status").toString().equals("on"))
                {
                    notificationEnabled = true;

                    if (notificationSettings.get("tone").toString().equals("on"))
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    if (notificationSettings.get("vibrate").toString().equals("on"))
                        builder.setVibrate(new long[]{1000, 1000});
                    if (notificationSettings.get("light").toString().equals("on"))
                        builder.setLights(Color.BLUE, 3000, 3000);
                }
            }

            // Each known type picks a target screen and extras. An unknown type closes the store
            // and returns without showing anything or saving the message.
            String type = data.get("type").toString();
            switch (type)
            {
                // Friend requests and acceptances open the sender's profile, where "data" is the
                // friend id as a plain string.
                case "playmate_request":
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("friendid", data.getString("data"));
                    intent.putExtra("fragment", "profile");
                    saveMessage(type, data.toString());
                    break;
                case "playmate_accept":
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("friendid", data.getString("data"));
                    intent.putExtra("fragment", "profile");
                    saveMessage(type, data.toString());
                    break;
                // The event types differ only in the "where" extra: "org" for event_accepted,
                // event_request and event_update, and "join" for event_invite,
                // event_request_accepted and event_complete.
                case "event_accepted":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("where", "org");
                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("tab", "info");
                    saveMessage(type, data.toString());
                    break;
                case "event_invite":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("where", "join");
                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("tab", "info");
                    saveMessage(type, data.toString());
                    break;
                case "event_request":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("where", "org");
                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("tab", "info");
                    saveMessage(type, data.toString());
                    break;
                // All four community types open the community profile named by "data".
                case "community_invite":
                case "community_request":
                case "community_accepted":
                case "community_request_accepted":
                    intent = new Intent(this, CommunityActivity.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("type", "notifications");
                    intent.putExtra("fragment", "community_profile");
                    saveMessage(type, data.toString());
                    break;
                case "event_request_accepted":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("where", "join");
                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("tab", "info");
                    saveMessage(type, data.toString());
                    break;
                case "event_update":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("tab", "info");
                    intent.putExtra("where", "org");
                    intent.putExtra("fromwhere", "notifications");
                    saveMessage(type, data.toString());
                    break;
                case "event_complete":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("tab", "info");
                    intent.putExtra("where", "join");
                    intent.putExtra("fromwhere", "notifications");
                    saveMessage(type, data.toString());
                    break;
                // Match types read "_id" and "event_id" from a nested "data" object, unlike the
                // other types where "data" is a single value.
                case "match_complete":
                case "match_assign":
                case "match_awards":
                case "innings_update":
                case "toss":
                    intent = new Intent(this, MatchCardActivity.class);
                    intent.putExtra("match_id", data.getJSONObject("data").getString("_id"));
                    intent.putExtra("event_id", data.getJSONObject("data").getString("event_id"));

                    // A match_assign whose text contains "Scorer" opens the match card as "org".
                    // Every other match message opens it as "join".
                    if(type.equals("match_assign"))
                    {
                        if(data.getString("msg").contains("Scorer"))
                            intent.putExtra("where", "org");
                        else
                            intent.putExtra("where", "join");
                    }
                    else
                        intent.putExtra("where", "join");

                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("wheretogo", "join");
                    saveMessage(type, data.toString());
                    break;
                case "seeding":
                case "assign_teams_groups":
                case "assign_players_teams":
                    intent = new Intent(this, EventManagement.class);
                    intent.putExtra("id", data.get("data").toString());
                    intent.putExtra("where", "join");
                    intent.putExtra("fromwhere", "notifications");
                    intent.putExtra("tab", "info");
                    saveMessage(type, data.toString());
                    break;
                // The message object is tagged "who":"friend" and appended to the thread stored
                // under its friend_id and the sender's user_id. On first contact the thread is
                // created as a one-element array. Chat never goes through saveMessage.
                case "chat":
                    try
                    {
                        JSONArray fullData = new JSONArray();
                        data.getJSONObject("data").put("who","friend");

                        if(store.countFriends(data.getJSONObject("data").get("friend_id").toString(), data.get("user_id").toString()) == 0)
                        {
                            fullData.put(data.getJSONObject("data"));
                            store.addFriendship(data.getJSONObject("data").get("friend_id").toString(), data.get("user_id").toString(), fullData.toString());
                        }
                        else
                        {
                            JSONArray old = new JSONArray(store.getFriendship(data.getJSONObject("data").get("friend_id").toString(), data.get("user_id").toString()).getMessages());
                            old.put(data.getJSONObject("data"));
                            store.updateFriendship(data.getJSONObject("data").get("friend_id").toString(), data.get("user_id").toString(), old.toString());
                        }

                        // Decides between a notification and a broadcast. The "yes" case needs a
                        // loaded profile with its chat flag open and a matching stored profile id.
                        if(profile != null && profile.getChatOpen().equals("yes"))
                        {
                            if(store.getProfileId().equals(data.get("user_id").toString()))
                                currentUserChat = "yes";
                            else
                                currentUserChat = "no";
                        }
                        else
                        {
                            currentUserChat = "no";
                        }

                        // The store is closed here because saveMessage, which closes it for the
                        // other types, is not called for chat.
                        store.close();
                    }
                    catch (JSONException e)
                    {
                        // If the chat payload is malformed, the store is closed and the method
                        // returns before any intent or notification is made.
                        e.printStackTrace();
                        store.close();
                        return;
                    }
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("friendid", data.get("user_id").toString());
                    intent.putExtra("fragment", "chat");
                    break;
                case "referral":
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("fragment", "referral");
                    store.close();
                    break;
                case "wallet":
                    intent = new Intent(this, WalletActivity.class);
                    intent.putExtra("fragment", "landing");
                    store.close();
                    break;
                default:
                    store.close();
                    return;
            }

            // The id is also carried in the intent extras. As the request code, it keeps
            // PendingIntents for notifications with different ids from matching one another.
            intent.putExtra("notificationId", notificationId);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, 0);

            // An empty "pic" uses the default male drawable as the large icon and posts at once.
            // Any other value waits for Glide to load that URL.
            if(data.getString("pic").equals(""))
            {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.male));
                builder.setContentIntent(pendingIntent);
                // show notification only if chat window is not opened of the same person..
                if(type.equals("chat"))
                {
                    // A chat is shown only when there is no user JSON, or when the sender's
                    // user_id does not occur anywhere in the blocked list's text form.
                    if(jsonStore == null || !jsonStore.getArray("blockedlist").toString().contains(data.get("user_id").toString()))
                    {
                        if(currentUserChat.equals("no"))
                        {
                            notificationManager.notify(notificationId, builder.build());
                        }
                        else
                        {
                            // With that chat already open, the message data goes to a broadcast
                            // restricted to this package instead of a notification.
                            Intent intent = new Intent("com.briradex.pla4.cricket.Profile.Chat");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("data", data.get("data").toString());
                            context.sendBroadcast(intent);
                        }
                    }
                }
                else
                {
                    if(notificationEnabled)
                        notificationManager.notify(notificationId, builder.build());
                }
            }
            else
            {
                builder.setContentIntent(pendingIntent);

                // Glide targets must be set up on the main thread, so the load is posted to the
                // main looper from this service callback.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .placeholder(R.drawable.male);

                            Glide.with(context).load(data.getString("pic")).thumbnail(0.5f).apply(options).into(new SimpleTarget<Drawable>()
                            {
                                // Only the first resource delivered to this target acts. Because a
                                // half-size thumbnail is requested, that first resource may be the
                                // thumbnail.
                                private boolean imageLoaded = false;

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                                {
                                    if(!imageLoaded)
                                    {
                                        imageLoaded = true;

                                        // show notification only if chat window is not opened of the same person..
                                        if(type.equals("chat"))
                                        {
                                            try
                                            {
                                                // Follows the same blocked-list and open-chat rules
                                                // as the path without a picture.
                                                if(jsonStore == null || !jsonStore.getArray("blockedlist").toString().contains(data.get("user_id").toString()))
                                                {
                                                    if(currentUserChat.equals("no"))
                                                    {
                                                        notificationManager.notify(notificationId, builder.build());
                                                    }
                                                    else
                                                    {
                                                        Intent intent = new Intent("com.briradex.pla4.cricket.Profile.Chat");
                                                        intent.setPackage(context.getPackageName());
                                                        intent.putExtra("data", data.get("data").toString());
                                                        context.sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // show the notification once image is loaded
                                            if(notificationEnabled)
                                                notificationManager.notify(notificationId, builder.build());

                                            // The notification is posted once without the picture,
                                            // then again under the same id with the bitmap as
                                            // large icon, which replaces the first. A drawable
                                            // that is not a BitmapDrawable leaves the icon unset,
                                            // so the second post repeats the first.
                                            if(resource.getCurrent() instanceof BitmapDrawable)
                                                builder.setLargeIcon(((BitmapDrawable) resource.getCurrent()).getBitmap());

                                            // now call it again
                                            if(notificationEnabled)
                                                notificationManager.notify(notificationId, builder.build());
                                        }
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds an n-digit decimal string as nextInt(9m - 1) + m, where m = 10^(n-1). For n = 3, m is
     * 100 and nextInt(899) yields 0 to 898, so results run from 100 to 998. Any n below 1 returns
     * "0".
     */
    String randomDigits(int n)
    {
        if (n < 1)
            return Integer.toString(0);
        int m = (int)Math.pow(10, n - 1);
        return Integer.toString(new Random().nextInt(9 * m - 1) + m);
    }

    /**
     * Stores a message that is not chat, with an added "time" field, under the "not_viewed"
     * status. It then closes the store whether or not the JSON step succeeded, so callers must not
     * use the store afterwards.
     */
    public void saveMessage(String type, String message)
    {
        try
        {
            if(!type.equals("chat"))
            {
                JSONObject newMessage = new JSONObject(message);
                newMessage.put("time", currentTimestamp());
                store.addMessage(newMessage.toString(), "not_viewed");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        store.close();
    }

    /**
     * Sets the calendar again from its own year-to-second fields and returns getTimeInMillis as a
     * decimal string of epoch milliseconds in the device time zone.
     */
    public String currentTimestamp()
    {
        Calendar vals = Calendar.getInstance();
        int year = vals.get(Calendar.YEAR);
        int month = vals.get(Calendar.MONTH);
        int date = vals.get(Calendar.DATE);
        int hour = vals.get(Calendar.HOUR_OF_DAY);
        int minute = vals.get(Calendar.MINUTE);
        int second = vals.get(Calendar.SECOND);

        vals.set(year, month, date, hour, minute, second);

        return String.valueOf(vals.getTimeInMillis());
    }
}
