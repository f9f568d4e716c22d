/*
 * Keeps app-wide session and navigation values, such as the token, user id, locale, timezone,
 * currency and current screen, as one Realm object whose fields are all strings. When Realm
 * manages the object, its generated proxy routes these getters and setters to the database, so a
 * setter must then run inside a write transaction. No field is a primary key, so Realm does not
 * stop several such rows from existing. Every field except eventsType starts null.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * ProfileActivity's row, set up at login and again each time ProfileActivity starts.
 */
public class AppConfig extends RealmObject {

    private String landingType;
    private String eventsList;
    /**
     * Stored exactly as given; this class neither parses nor checks it, so any format error shows
     * up only where the text is read.
     */
    private String json;
    private String url;
    private String path;
    private String createGroup;
    private String token;
    private String fragment;
    private String role;
    private String currentScreen;
    private String userId;
    private String locale;
    private String timezone;
    private String currency;
    /**
     * Starts as "" rather than null, so calls such as getEventsType().equals(...) work before the
     * first set.
     */
    private String eventsType = "";

    public String getLandingType() {
        return landingType;
    }

    public void setLandingType(String landingType) {
        this.landingType = landingType;
    }

    public String getEventsList() {
        return eventsList;
    }

    public void setEventsList(String eventsList) {
        this.eventsList = eventsList;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCreateGroup(String createGroup) {
        this.createGroup = createGroup;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getEventsType() {
        return eventsType;
    }

    public void setEventsType(String eventsType) {
        this.eventsType = eventsType;
    }
}
