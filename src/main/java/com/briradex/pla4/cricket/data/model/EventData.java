/*
 * Holds the shown event as a Realm row of nine strings, each the text form of one part of the
 * event. Getters hand back the stored text and setters replace it whole, so callers parse the
 * text, change it and store it again. On a managed object the setters need an open write
 * transaction. No field has a primary key or a default, so each starts null and a reader must
 * handle null before parsing. Because each part has its own setter, each is saved on its own, and
 * nothing here keeps the parts in step with one another.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * The event being shown (CalendarActivity, EventManagement and MatchCardActivity load it): basicdata (eventJson), plangame (plan), players, teams and matches as JSON text.
 */
public class EventData extends RealmObject {

    private String overBallsJson;
    private String eventJson;
    private String plan;
    private String players;
    private String teams;
    private String completedData;
    private String matches;
    private String ballHistoryJson;
    private String extras;

    public String getOverBallsJson() {
        return overBallsJson;
    }

    public void setOverBallsJson(String overBallsJson) {
        this.overBallsJson = overBallsJson;
    }

    public String getEventJson() {
        return eventJson;
    }

    public void setEventJson(String eventJson) {
        this.eventJson = eventJson;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getPlayers() {
        return players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

    public String getTeams() {
        return teams;
    }

    public void setTeams(String teams) {
        this.teams = teams;
    }

    public String getCompletedData() {
        return completedData;
    }

    public void setCompletedData(String completedData) {
        this.completedData = completedData;
    }

    public String getMatches() {
        return matches;
    }

    public void setMatches(String matches) {
        this.matches = matches;
    }

    public String getBallHistoryJson() {
        return ballHistoryJson;
    }

    public void setBallHistoryJson(String ballHistoryJson) {
        this.ballHistoryJson = ballHistoryJson;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
