/*
 * Defines a Realm-stored record made only of String fields for a match card's state: event and
 * match ids, score text, both team lineups, the current user fields and role, navigation targets
 * and the fragments last shown. Every member is a plain getter or setter, so structured values are
 * kept as text and parsed by callers. As with any RealmObject, setters on an instance managed by a
 * Realm must run inside a write transaction.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * MatchCardActivity's row, set up at login and again each time MatchCardActivity starts.
 */
public class Stats extends RealmObject {

    private String eventId;
    private String match;
    private String score;
    private String team1Lineup;
    private String team2Lineup;
    private String userRole;
    private String currentUser;
    private String userId;
    private String where;
    private String whereToGo;
    private String currentFragment;
    private String currentJoinFragment;
    private String lineupPlayers;
    /**
     * A new instance holds the JSON text of an empty array here instead of null, so code that
     * parses it as a JSONArray gets zero entries until setScores stores a real list.
     */
    private String scores = "[]";
    /**
     * matchId and eventTitle start as empty strings, so on a new instance their getters return ""
     * rather than null; every field above scores starts as null.
     */
    private String matchId = "";
    private String eventTitle = "";

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTeam1Lineup() {
        return team1Lineup;
    }

    public void setTeam1Lineup(String team1Lineup) {
        this.team1Lineup = team1Lineup;
    }

    public String getTeam2Lineup() {
        return team2Lineup;
    }

    public void setTeam2Lineup(String team2Lineup) {
        this.team2Lineup = team2Lineup;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getWhereToGo() {
        return whereToGo;
    }

    public void setWhereToGo(String whereToGo) {
        this.whereToGo = whereToGo;
    }

    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    public String getCurrentJoinFragment() {
        return currentJoinFragment;
    }

    public void setCurrentJoinFragment(String currentJoinFragment) {
        this.currentJoinFragment = currentJoinFragment;
    }

    public String getLineupPlayers() {
        return lineupPlayers;
    }

    public void setLineupPlayers(String lineupPlayers) {
        this.lineupPlayers = lineupPlayers;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
