package com.briradex.pla4.cricket.SpecialUtil;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client SocketService hands to socket.io (as call factory and web socket
 * factory). The client uses the platform's TLS defaults, so https/wss work as well as plain
 * http/ws.
 */
public class TlsOkHttpClientFactory {

    public TlsOkHttpClientFactory(Context context) {
    }

    public OkHttpClient buildClient() {
        return new OkHttpClient.Builder().build();
    }
}
