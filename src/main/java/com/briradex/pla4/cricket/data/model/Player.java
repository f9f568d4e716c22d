/*
 * Holds community-screen state as one Realm row: the selected community and its type, members,
 * tab, return screen, draft events, invite status and an admin flag. When Realm manages the
 * object, each getter and setter reads or writes the database through Realm's generated proxy, so
 * setters then need an open write transaction. No field is a primary key, so Realm allows several
 * such rows.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * CommunityActivity's row, set up at login and again each time CommunityActivity starts.
 */
public class Player extends RealmObject {

    private String name;
    /**
     * Being a primitive, it reads false until set, unlike the string fields, which read null.
     */
    private boolean additionalAdmin;
    private String members;
    private String tabSection;
    private String backScreen;
    private String community;
    private String currentUserId;
    private String status;
    private String selectedCommunity;
    private String communityType;
    private String draftEvents;
    /**
     * Starts as "{}", the text of an empty JSON object, so it can be parsed before the first
     * setInviteStatus; storing null would remove that starting value.
     */
    private String inviteStatus = "{}";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdditionalAdmin() {
        return additionalAdmin;
    }

    public void setAdditionalAdmin(boolean additionalAdmin) {
        this.additionalAdmin = additionalAdmin;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getTabSection() {
        return tabSection;
    }

    public void setTabSection(String tabSection) {
        this.tabSection = tabSection;
    }

    public String getBackScreen() {
        return backScreen;
    }

    public void setBackScreen(String backScreen) {
        this.backScreen = backScreen;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSelectedCommunity() {
        return selectedCommunity;
    }

    public void setSelectedCommunity(String selectedCommunity) {
        this.selectedCommunity = selectedCommunity;
    }

    public String getCommunityType() {
        return communityType;
    }

    public void setCommunityType(String communityType) {
        this.communityType = communityType;
    }

    public String getDraftEvents() {
        return draftEvents;
    }

    public void setDraftEvents(String draftEvents) {
        this.draftEvents = draftEvents;
    }

    public String getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }
}
