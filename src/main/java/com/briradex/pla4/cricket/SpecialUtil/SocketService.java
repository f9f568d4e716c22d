/*
 * Holds a socket.io connection and turns its lifecycle and data events into broadcasts. Starting
 * the service calls connect(), which either reports an open connection right away or builds a new
 * client for the current build type, registers listeners and connects. Lifecycle broadcasts carry
 * the event name as type. Data events use type "onReceive", with the event name as key and the
 * first argument's text as data. A static field tracks the running instance between onCreate and
 * onDestroy.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briradex.pla4.cricket.ServerConfig;

import java.net.URISyntaxException;

/**
 * Service that owns one socket client and relays its events as broadcasts with action
 * "com.briradex.pla4.cricket.socketio". Each broadcast carries the extras "type", "key" and
 * "data".
 */
public class SocketService extends Service {

    /**
     * Set to the running service in onCreate and cleared in onDestroy; getInstance fills it with a
     * new object when it is null.
     */
    public static SocketService instance;
    /**
     * Null until the first connect(); the reconnect path replaces it with a new client.
     */
    io.socket.client.Socket socket;

    public static SocketService getInstance(){
        if (instance==null){
            instance=new SocketService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed until startService is called again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // disconnect needs the socket set by an earlier connect() call.
        socket.disconnect();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void connect() {
        if (socket!=null && socket.connected()){
            // An open connection is kept, and only the onConnect broadcast is repeated, so
            // receivers that start later still learn the state.
            sendEvent("onConnect", "");
        } else {
            Logger.logInfo("Socket.io","Socket initialized");
            try {
                io.socket.client.IO.Options option=new io.socket.client.IO.Options();
                option.path ="/cricket_socket/socket.io";
                option.reconnection = true;
                option.reconnectionDelay =0;
                option.reconnectionAttempts=0;
                // Connect timeout is 30000 ms, or 30 seconds, after which connect_timeout fires.
                option.timeout=30000;
                // forceNew gives this socket its own connection manager instead of sharing one for
                // the same URL.
                option.forceNew=true;

                if (socket != null) {
                    // The old client's listeners are removed before disconnecting, so its
                    // disconnect sends no onDisConnect broadcast.
                    socket.off();
                    socket.disconnect();
                }
                // The server address depends on the build type
                switch (ServerConfig.getBuildType()) {
                    // A build type matching none of the three cases leaves the socket field
                    // unchanged.
                    case "debug" :socket = io.socket.client.IO.socket(ServerConfig.getLocalUrl(),option);
                        break;
                    case "development" : socket = io.socket.client.IO.socket(ServerConfig.getServerUrl(), option);
                        break;
                    // In release builds, HTTP polling and websocket traffic both use clients built
                    // by this factory.
                    case "release" : TlsOkHttpClientFactory factory = new TlsOkHttpClientFactory(SocketService.this);
                        option.callFactory=factory.buildClient();
                        option.webSocketFactory=factory.buildClient();
                        socket = io.socket.client.IO.socket(ServerConfig.getWebUrl(), option);
                    break;
                }

                socket.on("connect", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Broadcast on every connect event, so receivers can resume work after a
                        // reconnect.
                        sendEvent("onConnect", "");
                        Logger.logInfo("EVENT_CONNECT", "socket connected "+socket.id());
                    }
                }).on("reconnect_failed", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.logInfo("EVENT_RECONNECT_FAILED", "socket reconnection failed");
                    }
                }).on("reconnect", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.logInfo("EVENT_RECONNECT", "socket reconnected");
                    }
                }).on("connect_timeout", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.logInfo("EVENT_CONNECT_TIMEOUT", "socket reconnection timeout");
                        // Timeouts are both logged and broadcast as onTimeout.
                        sendEvent("onTimeout", "");
                    }
                }).on("reconnect_attempt", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.logInfo("EVENT_RECONNECT_ATTEMPT", "reconnecting socket");
                    }
                }).on("disconnect", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Logger.logInfo("EVENT_DISCONNECT", "socket disconnected");
                        // Broadcast type keeps the spelling "onDisConnect", which receivers must
                        // match.
                        sendEvent("onDisConnect", "");
                    }
                }).on("score_update_response", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            // Only args[0] is forwarded, as text via toString; an event with no
                            // arguments throws inside the try and is printed rather than
                            // broadcast.
                            sendReceivedData("score_update_response", args[0].toString());
                            System.out.println("score_update_response=======>");
                        } catch (Exception ex) {
                            System.out.println("score_update_response=======>"+ex.toString());
                        }
                    }
                }).on("score_update_single_response", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            sendReceivedData("score_update_single_response", args[0].toString());
                            System.out.println("score_update_single_response=======>");
                        } catch (Exception ex) {
                            System.out.println("score_update_single_response=======>"+ex.toString());
                        }
                    }
                }).on("comment_sync", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            sendReceivedData("comment_sync", args[0].toString());
                            System.out.println("comment_sync=======>" + args[0].toString());
                        } catch (Exception ex) {
                            System.out.println("comment_sync=======>"+ex.toString());
                        }
                    }
                }).on("score_update_sync", new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            sendReceivedData("score_update_sync", args[0].toString());
                            System.out.println("score_update_sync=======>" + args[0].toString());
                        } catch (Exception ex) {
                            System.out.println("score_update_sync=======>"+ex.toString());
                        }
                    }
                });
                // connect() comes last, so no event can fire before its listener is registered.
                socket.connect();
            } catch (URISyntaxException e) {
                // A malformed server URL makes IO.socket throw; the field then keeps the previous,
                // already disconnected client, or null on a first call.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lifecycle broadcast: the event name goes in type and key is always empty.
     */
    private void sendEvent(String event, String message) {
        Intent in = new Intent();
        in.setAction("com.briradex.pla4.cricket.socketio");
        in.putExtra("type", event);
        in.putExtra("key", "");
        in.putExtra("data", message);
        sendBroadcast(in);
    }

    /**
     * Data broadcast: type is fixed at "onReceive" and the socket event name travels in key.
     */
    private void sendReceivedData(String event, String message) {
        Intent in = new Intent();
        in.setAction("com.briradex.pla4.cricket.socketio");
        in.putExtra("type", "onReceive");
        in.putExtra("key", event);
        in.putExtra("data", message);
        sendBroadcast(in);
    }
}
