/*
 * Holds the event-management screens' state in one Realm row. It keeps ids for the event and its
 * organizer, the event's text data, invites, team data, the user's matches, access and mode
 * values, and navigation markers such as the tab and the screens to go to or come from. Each
 * accessor reads or writes its column, through Realm's generated proxy when the object is managed,
 * and setters then need an open write transaction. Fields without an initializer start null, six
 * start as empty strings or empty JSON text, and no primary key is declared.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * EventManagement's row, set up at login and again each time EventManagement starts.
 */
public class Squad extends RealmObject {

    private String myMatches;
    private String inviteData;
    /**
     * Separate from Scorecard's basicData and planGame: writing one class's copy leaves the
     * other's unchanged, so if both should match, callers copy the text across themselves.
     */
    private String basicData;
    private String organizerId;
    private String eventId;
    private String eventMode;
    private String teamData;
    private String planGame;
    private String eventAccess;
    private String manageTab;
    private String whereToGo;
    private String fromWhere;
    private String userProfile;
    private String joineeScreen;
    private String manageScreen;
    /**
     * stage, selectedTab and eventName start as "" so string methods work on them before any set.
     */
    private String stage = "";
    /**
     * Starts as "[]", an empty JSON array in text, ready to parse before setEntries runs.
     */
    private String entries = "[]";
    private String selectedTab = "";
    /**
     * eventExtras and eventSummary start as "{}", an empty JSON object in text, so parsing them
     * before a set gives an empty object.
     */
    private String eventExtras = "{}";
    private String eventSummary = "{}";
    private String eventName = "";

    public String getMyMatches() {
        return myMatches;
    }

    public void setMyMatches(String myMatches) {
        this.myMatches = myMatches;
    }

    public String getInviteData() {
        return inviteData;
    }

    public void setInviteData(String inviteData) {
        this.inviteData = inviteData;
    }

    public String getBasicData() {
        return basicData;
    }

    public void setBasicData(String basicData) {
        this.basicData = basicData;
    }

    public String getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(String organizerId) {
        this.organizerId = organizerId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventMode() {
        return eventMode;
    }

    public void setEventMode(String eventMode) {
        this.eventMode = eventMode;
    }

    public String getTeamData() {
        return teamData;
    }

    public void setTeamData(String teamData) {
        this.teamData = teamData;
    }

    public String getPlanGame() {
        return planGame;
    }

    public void setPlanGame(String planGame) {
        this.planGame = planGame;
    }

    public String getEventAccess() {
        return eventAccess;
    }

    public void setEventAccess(String eventAccess) {
        this.eventAccess = eventAccess;
    }

    public String getManageTab() {
        return manageTab;
    }

    public void setManageTab(String manageTab) {
        this.manageTab = manageTab;
    }

    public String getWhereToGo() {
        return whereToGo;
    }

    public void setWhereToGo(String whereToGo) {
        this.whereToGo = whereToGo;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public String getJoineeScreen() {
        return joineeScreen;
    }

    public void setJoineeScreen(String joineeScreen) {
        this.joineeScreen = joineeScreen;
    }

    public String getManageScreen() {
        return manageScreen;
    }

    public void setManageScreen(String manageScreen) {
        this.manageScreen = manageScreen;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setEntries(String entries) {
        this.entries = entries;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    public String getEventExtras() {
        return eventExtras;
    }

    public String getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(String eventSummary) {
        this.eventSummary = eventSummary;
    }

    public String getEventName() {
        return eventName;
    }
}
