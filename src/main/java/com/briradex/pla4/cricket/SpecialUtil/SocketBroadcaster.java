/*
 * Starts and stops SocketService through explicit intents and turns its broadcasts into calls on a
 * SocketListener. register builds a receiver that reads each intent's type extra and dispatches to
 * onConnect, onDisconnect, onTimeout or onReceive. For onReceive it first parses the data extra as
 * a JSON object. unregister removes that receiver and clears the field, so a caller registers
 * before expecting events and unregisters when done.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges SocketService and UI code through broadcasts with the action
 * "com.briradex.pla4.cricket.socketio". The field holds one receiver at a time.
 */
public class SocketBroadcaster {


    private Context context;
    private SocketService socketService;
    private BroadcastReceiver receiver = null;


    public SocketBroadcaster(Context context) {
        this.context = context;
        socketService = SocketService.getInstance();
    }

    /**
     * unregister this broadcaster
     * */
    public void unregister(){
        // The null check makes a second call, or a call made before register, do nothing.
        if (receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }



    /**
     * start socket service
     */

    public void startSocket() {
        Intent intent = new Intent(context, SocketService.class);
        context.startService(intent);
    }

    /**
     * stop socket
     * */

    public void stopSocket(){
        Intent intent = new Intent(context, SocketService.class);
        context.stopService(intent);
    }




    /**
     * message, connection result listener
     */
    public void register(Context context, final SocketListener listener) {

        // Registration uses the context passed to this method, while unregister calls
        // unregisterReceiver on the context given to the constructor. Calling register again
        // overwrites the field, so unregister can only remove the latest receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.briradex.pla4.cricket.socketio");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {

                if (intent != null) {
                    String type = intent.getExtras().get("type").toString();

                    // Types other than the four handled ones reach default and are ignored.
                    switch (type) {
                        default:
                            break;
                        case "onConnect":
                            listener.onConnect();
                            break;
                        case "onDisConnect":
                            listener.onDisconnect();
                            break;
                        case "onReceive":
                            try {
                                // The string form of the data extra must be a JSON object. On a
                                // JSONException the stack trace is printed and the listener is not
                                // called.
                                JSONObject data = new JSONObject(intent.getExtras().get("data").toString());
                                listener.onReceive(intent.getExtras().get("key").toString(), data);
                                Log.d("socket",intent.getExtras().get("key").toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "onTimeout":
                            listener.onTimeout();
                            break;
                    }
                }

            }
        };
        // From API 33 a receiver registered for non-system broadcasts must say whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    // Abstract class for listener
    public abstract static class SocketListener {
        /**
         * Receives the key extra and the parsed data. All four callbacks run inside the receiver's
         * onReceive, which for this form of registration runs on the main thread.
         */
        public abstract void onReceive(String key, JSONObject jsonObject);

        public abstract void onConnect();

        public abstract void onDisconnect();

        public abstract void onTimeout();
    }

}
