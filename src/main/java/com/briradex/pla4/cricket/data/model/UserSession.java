/*
 * Keeps the signed-in user's Realm-stored state as String fields behind plain getters and setters,
 * so screens opened one after another can read what an earlier one wrote. Values are JSON text
 * that callers parse and serialize again. sessionJson and the fields after it start as "{}", "[]"
 * or, for profileSource, "", while the first six start as null. Setters on an instance managed by
 * a Realm must run inside a write transaction. Each set replaces the whole stored text, so a
 * caller that changes one entry must write back the full list or object.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * The signed-in user: profile JSON, drafts, stored locations, notification settings, and the state screens of several activities share (profile to open, where it goes back to, playmates, selected location).
 */
public class UserSession extends RealmObject {

    /**
     * profileId, chatOpen, userJson, draftEvents, storedLocations and notificationSettings have no
     * initializer, so their getters return null on a new instance until something is set, and
     * callers parsing them must handle null.
     */
    private String profileId;
    private String chatOpen;
    private String userJson;
    private String draftEvents;
    private String storedLocations;
    private String notificationSettings;
    private String sessionJson = "{}";
    private String profileSource = "";
    private String playmateProfile = "{}";
    private String selectedLocation = "{}";
    /**
     * List-valued fields (playmates, playgroups, practiceMatches) default to "[]" and
     * object-valued ones to "{}", so a JSONArray or JSONObject built from a fresh instance is
     * empty rather than failing on null.
     */
    private String playmates = "[]";
    private String playmateData = "{}";
    private String playgroups = "[]";
    private String selectedGroup = "{}";
    private String practiceMatches = "[]";
    private String location = "{}";

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getChatOpen() {
        return chatOpen;
    }

    public void setChatOpen(String chatOpen) {
        this.chatOpen = chatOpen;
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    public String getDraftEvents() {
        return draftEvents;
    }

    public void setDraftEvents(String draftEvents) {
        this.draftEvents = draftEvents;
    }

    public String getStoredLocations() {
        return storedLocations;
    }

    public void setStoredLocations(String storedLocations) {
        this.storedLocations = storedLocations;
    }

    public String getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(String notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public String getSessionJson() {
        return sessionJson;
    }

    public void setSessionJson(String sessionJson) {
        this.sessionJson = sessionJson;
    }

    public String getProfileSource() {
        return profileSource;
    }

    public void setProfileSource(String profileSource) {
        this.profileSource = profileSource;
    }

    public String getPlaymateProfile() {
        return playmateProfile;
    }

    public void setPlaymateProfile(String playmateProfile) {
        this.playmateProfile = playmateProfile;
    }

    public String getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(String selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public String getPlaymates() {
        return playmates;
    }

    public void setPlaymates(String playmates) {
        this.playmates = playmates;
    }

    public String getPlaymateData() {
        return playmateData;
    }

    public void setPlaymateData(String playmateData) {
        this.playmateData = playmateData;
    }

    public String getPlaygroups() {
        return playgroups;
    }

    public void setPlaygroups(String playgroups) {
        this.playgroups = playgroups;
    }

    public String getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(String selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public void setPracticeMatches(String practiceMatches) {
        this.practiceMatches = practiceMatches;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
