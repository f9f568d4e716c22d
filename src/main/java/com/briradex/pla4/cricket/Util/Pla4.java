/*
 * Application class that keeps a static reference to itself, sets up Realm's default configuration
 * when the process starts, and sets ConnectivityReceiver's shared static listener.
 */
package com.briradex.pla4.cricket.Util;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.briradex.pla4.cricket.Handlers.ConnectivityReceiver;

import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;
import io.realm.Realm;

public class Pla4 extends MultiDexApplication {
    public static final String TAG = Pla4.class
            .getSimpleName();

    private static Pla4 instance;
    public Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        Realm.init(this);
        // deleteRealmIfMigrationNeeded deletes the stored database whenever the models no longer
        // match schema version 0, instead of failing when the database is opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("pla4cricketv55.realm")
                .schemaVersion(0L)
                .deleteRealmIfMigrationNeeded()
                .build());

    }


    @RealmModule
    private class MyCustomModule {

    }

    /**
     * Returns null before onCreate has run and after onTerminate.
     */
    public static synchronized Pla4 getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        instance = null;
        super.onTerminate();
    }

    public void setListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }
}
