package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * Score updates queued while offline (JSON array), sent when the connection is back.
 */
public class InningsStore extends RealmObject {

    private String pendingUpdatesJson;

    public String getPendingUpdatesJson() {
        return pendingUpdatesJson;
    }

    public void setPendingUpdatesJson(String pendingUpdatesJson) {
        this.pendingUpdatesJson = pendingUpdatesJson;
    }
}
