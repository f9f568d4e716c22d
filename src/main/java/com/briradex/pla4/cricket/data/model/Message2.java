/*
 * Keeps one notification as a Realm row with id as its primary key, so Realm allows one row per
 * id. Inserting a duplicate with copyToRealm fails, while copyToRealmOrUpdate replaces the
 * existing row.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One notification: text and status ("not_viewed"/"viewed"); id is the primary key.
 */
public class Message2 extends RealmObject {

    @PrimaryKey
    private String id;
    private String message;
    private String status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
