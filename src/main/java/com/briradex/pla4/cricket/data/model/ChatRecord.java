/*
 * Keeps one conversation as a Realm row with two id strings and a single messages string. Adding a
 * message means reading that string, changing it and writing the whole value back through
 * setMessages.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * The chat between user_id and friend_id; messages is a JSON array.
 */
public class ChatRecord extends RealmObject {

    private String user_id;
    private String friend_id;
    private String messages;

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setFriendId(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
