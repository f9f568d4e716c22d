package com.briradex.pla4.cricket.Handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briradex.pla4.cricket.SpecialUtil.NetworkUtil;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells the current listener (set through
 * Pla4.setListener) whether the device is online.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onConnectivityChanged(NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED);
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
