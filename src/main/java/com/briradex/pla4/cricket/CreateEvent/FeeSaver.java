/*
 * Saves the whole in-progress event as a draft. It builds one JSON record from the repository's
 * basic data, plan, breaks, scheduling, availability and schedule-first values. It then replaces
 * the draft whose basicdata.temp_id matches, or appends the record if none matches. The draft list
 * is read from, and written back to, one of two stores chosen by the scorecard notes value.
 * onSaved is called only after the write and repository.close(); a JSONException anywhere means
 * the callback never fires.
 */
package com.briradex.pla4.cricket.CreateEvent;

import android.app.Activity;

import com.briradex.pla4.cricket.data.CricketRepository;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scionoftech.json.JsonList;
import scionoftech.json.JsonParser;

public class FeeSaver {
    Activity activity;

    public FeeSaver(Activity activity) {
        this.activity = activity;
    }

    public void save(final SaveCallback callback) {
        try {

            // A new repository is opened for each save and closed after the write, just before the
            // callback.
            CricketRepository repository = new CricketRepository();

            String notesField = repository.getScorecardNotes();
            JSONArray team = null;

            // "community" and "draft_community" keep their list in the community draft-events store; every
            // other value uses the profile session data. The write-back below follows the same
            // split.
            if (notesField.equals("community") || notesField.equals("draft_community")) {
                team = new JSONArray(repository.getCommunityDraftEvents());
            } else {
                UserSession session = repository.getProfile();
                team = new JSONArray(session.getDraftEvents());
            }

            JSONObject scorecard = new JSONObject();
            scorecard.put("basicdata", repository.getScorecardBasicData());
            scorecard.put("plangame", repository.getScorecardPlanGame());
            scorecard.put("breaks", repository.getBreaks());
            // Keys are stored as spelled here, including "sheduling_", so any code that reads
            // these drafts must use the same spelling.
            scorecard.put("sheduling_basicdata", repository.getSchedulingBasicData());
            scorecard.put("sheduling_plangame", repository.getSchedulingPlanGame());

            scorecard.put("match_length", repository.getMatchLength());
            scorecard.put("availability_where", repository.getAvailabilityWhere());
            scorecard.put("location_availability_where", repository.getLocationAvailabilityWhere());

            scorecard.put("schedulefirst", repository.isScheduleFirst());

            // Look for an existing entry with the same temp_id to replace it instead of appending
            boolean isExist = false;
            // index stays 0 when nothing matches, but it is used only when isExist is true.
            int index = 0, length = team.length();
            JsonList jsonList = JsonParser.parse(team.toString());

            for (int i = 0; i < length; i++) {
                JSONObject scorecardLoop = team.getJSONObject(i);
                JSONObject scorecardLoopTeamA = scorecardLoop.getJSONObject("basicdata");

                // Every stored draft needs basicdata.temp_id, or the JSONException aborts the
                // save. Values are compared as strings, so 5 and "5" match, and the first match
                // wins.
                if (scorecardLoopTeamA.get("temp_id").toString().equals(repository.getScorecardBasicData().get("temp_id").toString())) {
                    isExist = true;
                    index = i;
                    break;
                }
            }
            // The list written back is rebuilt from the parsed copy taken before the search, so it
            // holds the same drafts that were read.
            JSONArray teamNew = new JSONArray(jsonList.toString());
            if (!isExist) {
                teamNew.put(scorecard);

                if (notesField.equals("community") || notesField.equals("draft_community")) {
                    repository.setCommunityDraftEvents(teamNew.toString());
                } else {
                    repository.setDraftEvents(teamNew.toString());
                }
            } else {
                // Overwrites in place without changing the list length: a match at position 2 in a
                // list of four is replaced at position 2.
                teamNew.put(index, scorecard);

                if (notesField.equals("community") || notesField.equals("draft_community")) {
                    repository.setCommunityDraftEvents(teamNew.toString());
                } else {
                    repository.setDraftEvents(teamNew.toString());
                }
            }
            repository.close();
            // Reached only when every JSON step succeeded.
            callback.onSaved();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers subclass this and implement onSaved to continue once the draft is stored.
     */
    abstract public static class SaveCallback {
        public abstract void onSaved();

    }
}
