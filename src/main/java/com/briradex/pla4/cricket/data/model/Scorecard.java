/*
 * Keeps the whole state of the event-create flow in one Realm row: the event's text data and its
 * copies, step and page markers, scheduling settings, flags for finished steps, and lists kept as
 * text. On a managed object, Realm's generated proxy turns each accessor into a database read or
 * write, and setters then need an open write transaction. Strings without an initializer start
 * null, the int at 0 and the booleans at false. planInfo, currentStage, locationReturnScreen,
 * manualMatches and locationList start non-null. No primary key is declared, so Realm does not
 * stop duplicate rows.
 */
package com.briradex.pla4.cricket.data.model;

import io.realm.RealmObject;

/**
 * CreateEventActivity's row: the event being created (basicdata, plangame and their scheduling copies) and the create flow's state.
 */
public class Scorecard extends RealmObject {

    private String title;
    private String scorecardId;
    private String teamA;
    /**
     * Independent of schedulingBasicData: each changes only through its own setter, so code that
     * wants the two to agree must set both.
     */
    private String basicData;
    /**
     * planGame, schedulingPlanGame, savedPlanGame and savedPlan are separate columns, so saving
     * one leaves the others as they were.
     */
    private String planGame;
    private String schedulingBasicData;
    private String schedulingPlanGame;
    private String playerOfMatch;
    private String umpires;
    private String officials;
    private String innings1;
    private String savedPlanGame;
    private String rounds;
    private String breaks;
    /**
     * An int column that is 0 until setMatchLength is called, so a reader cannot tell an unset
     * length from a stored 0.
     */
    private int matchLength;
    private String availabilityWhere;
    private String locationAvailabilityWhere;
    /**
     * A primitive flag which, like the configured and step-done flags, reads false until set.
     */
    private boolean scheduleFirst;
    private boolean datesConfigured;
    private boolean locationsConfigured;
    private String eventId;
    /**
     * currentPage, entryMode, eventStep and currentStage are separate columns with no link between
     * them in this class, so moving the flow to a new step means setting each one that later code
     * reads.
     */
    private String currentPage;
    private String entryMode;
    private String eventStep;
    private String savedPlan;
    private boolean teamsStepDone;
    private boolean groupsStepDone;
    private boolean scheduleStepDone;
    /**
     * Starts as "{}", an empty JSON object in text, so it can be parsed before setPlanInfo runs.
     */
    private String planInfo = "{}";
    /**
     * Empty rather than null, like locationReturnScreen, so string methods on the value work
     * before the first set.
     */
    private String currentStage = "";
    private String locationReturnScreen = "";
    /**
     * Starts as "[]", an empty JSON array in text, as locationList does, so code parsing it gets
     * an empty list rather than null.
     */
    private String manualMatches = "[]";
    private String locationList = "[]";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScorecardId() {
        return scorecardId;
    }

    public void setScorecardId(String scorecardId) {
        this.scorecardId = scorecardId;
    }

    public String getTeamA() {
        return teamA;
    }

    public void setTeamA(String teamA) {
        this.teamA = teamA;
    }

    public String getBasicData() {
        return basicData;
    }

    public void setBasicData(String basicData) {
        this.basicData = basicData;
    }

    public String getPlanGame() {
        return planGame;
    }

    public void setPlanGame(String planGame) {
        this.planGame = planGame;
    }

    public String getSchedulingBasicData() {
        return schedulingBasicData;
    }

    public void setSchedulingBasicData(String schedulingBasicData) {
        this.schedulingBasicData = schedulingBasicData;
    }

    public String getSchedulingPlanGame() {
        return schedulingPlanGame;
    }

    public void setSchedulingPlanGame(String schedulingPlanGame) {
        this.schedulingPlanGame = schedulingPlanGame;
    }

    public String getPlayerOfMatch() {
        return playerOfMatch;
    }

    public void setPlayerOfMatch(String playerOfMatch) {
        this.playerOfMatch = playerOfMatch;
    }

    public String getUmpires() {
        return umpires;
    }

    public void setUmpires(String umpires) {
        this.umpires = umpires;
    }

    public void setOfficials(String officials) {
        this.officials = officials;
    }

    public void setInnings1(String innings1) {
        this.innings1 = innings1;
    }

    public String getSavedPlanGame() {
        return savedPlanGame;
    }

    public void setSavedPlanGame(String savedPlanGame) {
        this.savedPlanGame = savedPlanGame;
    }

    public String getRounds() {
        return rounds;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public String getBreaks() {
        return breaks;
    }

    public void setBreaks(String breaks) {
        this.breaks = breaks;
    }

    public int getMatchLength() {
        return matchLength;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    public String getAvailabilityWhere() {
        return availabilityWhere;
    }

    public void setAvailabilityWhere(String availabilityWhere) {
        this.availabilityWhere = availabilityWhere;
    }

    public String getLocationAvailabilityWhere() {
        return locationAvailabilityWhere;
    }

    public void setLocationAvailabilityWhere(String locationAvailabilityWhere) {
        this.locationAvailabilityWhere = locationAvailabilityWhere;
    }

    public boolean isScheduleFirst() {
        return scheduleFirst;
    }

    public void setScheduleFirst(boolean scheduleFirst) {
        this.scheduleFirst = scheduleFirst;
    }

    public void setDatesConfigured(boolean datesConfigured) {
        this.datesConfigured = datesConfigured;
    }

    public void setLocationsConfigured(boolean locationsConfigured) {
        this.locationsConfigured = locationsConfigured;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getEventStep() {
        return eventStep;
    }

    public void setEventStep(String eventStep) {
        this.eventStep = eventStep;
    }

    public String getSavedPlan() {
        return savedPlan;
    }

    public void setSavedPlan(String savedPlan) {
        this.savedPlan = savedPlan;
    }

    public void setTeamsStepDone(boolean teamsStepDone) {
        this.teamsStepDone = teamsStepDone;
    }

    public void setGroupsStepDone(boolean groupsStepDone) {
        this.groupsStepDone = groupsStepDone;
    }

    public void setScheduleStepDone(boolean scheduleStepDone) {
        this.scheduleStepDone = scheduleStepDone;
    }

    public String getPlanInfo() {
        return planInfo;
    }

    public void setPlanInfo(String planInfo) {
        this.planInfo = planInfo;
    }

    public String getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(String currentStage) {
        this.currentStage = currentStage;
    }

    public String getLocationReturnScreen() {
        return locationReturnScreen;
    }

    public void setLocationReturnScreen(String locationReturnScreen) {
        this.locationReturnScreen = locationReturnScreen;
    }

    public String getManualMatches() {
        return manualMatches;
    }

    public String getLocationList() {
        return locationList;
    }
}
