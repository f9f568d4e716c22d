/*
 * Keeps the app's working state in a Realm database as a set of record types: one user session, a
 * list of chat messages, chat records keyed by a user and friend id pair, and records for the
 * current match, app settings, scorecard, squad, stats and player. Most values are stored as text:
 * callers pass strings or JSONObject and JSONArray values, writes store their toString() text, and
 * JSON getters parse it back, falling back to an empty object or array when the text does not
 * parse. Each record type has a create method that adds a record and single-field accessors that
 * act on whichever record findFirst returns, so the create call must come first. The repository
 * shares one Realm, cached record fields and scratch JSON fields across all calls, and close()
 * ends its use of that Realm.
 */
package com.briradex.pla4.cricket.data;

import com.briradex.pla4.cricket.data.model.AppConfig;
import com.briradex.pla4.cricket.data.model.Player;
import com.briradex.pla4.cricket.data.model.Scorecard;
import com.briradex.pla4.cricket.data.model.Squad;
import com.briradex.pla4.cricket.data.model.Stats;
import com.briradex.pla4.cricket.data.model.ChatRecord;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.data.model.InningsStore;
import com.briradex.pla4.cricket.data.model.Message2;
import com.briradex.pla4.cricket.data.model.UserSession;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access over a single Realm instance for the profile, messages, chat records and the
 * per-type match data. Realm requires writes to happen inside a transaction, so every method that
 * changes a record wraps the change in a Realm.Transaction, while getters read directly. Most
 * accessors query the record again through realm.where(Type.class).findFirst() on every call instead of
 * holding it between calls.
 */
public class CricketRepository {

    /**
     * Realm ties an instance to the thread that opened it. Every query and transaction in this
     * class runs on this one instance, so all calls must come from the thread that constructed the
     * repository.
     */
    private final Realm realm;
    /**
     * Written only by getFirstMessage. It keeps its old value when that method finds no messages,
     * so it is null until the first call that finds one.
     */
    Message2 cachedMessage;
    /**
     * Returns the shared instance itself, not a new one. A transaction started or a close made
     * through it by a caller affects every method of this repository.
     */
    public Realm getRealm() {
        return realm;
    }

    public CricketRepository() {
        // Opens a reference to the Realm built from the default configuration. Realm must already
        // be initialised in the process. The reference stays open until close() is called.
        this.realm = Realm.getDefaultInstance();
    }


    /**
     * Adds a new UserSession on every call and never looks for an existing one. After two calls
     * countProfiles returns 2, while the single-field accessors below still read and write only
     * the record that findFirst returns.
     */
    public void saveProfile(String userJson, String draftEvents, String city, String notificationSettings) {


        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // No primary-key value is passed, so nothing stops a second session record from
                // being added next to the first.
                UserSession profile = realm.createObject(UserSession.class);
                profile.setUserJson(userJson);
                profile.setDraftEvents(draftEvents);
                // One argument, city, fills two fields. After saveProfile(u, d, "X", n), both
                // getProfileId and the stored locations hold "X" until setProfileId or
                // setStoredLocations replaces one of them.
                profile.setStoredLocations(city);
                profile.setProfileId(city);
                profile.setNotificationSettings(notificationSettings);
                // The value that setChatOpen later writes starts out as the literal "no".
                profile.setChatOpen("no");
            }
        });

    }

    /**
     * Needs a UserSession to exist. findFirst returns null when there is none, and the chained
     * getter then throws NullPointerException. The same precondition holds for every getter below
     * that chains a call onto findFirst.
     */
    public String getProfileId() {
        return realm.where(UserSession.class).findFirst().getProfileId();
    }

    /**
     * Writes only when the argument is non-null, so a null argument never clears the field.
     * setProfileId(null) leaves "X" in place, while setProfileId("Y") replaces it. A session
     * record must already exist, or the setter call inside execute fails and Realm cancels the
     * transaction.
     */
    public void setProfileId(String profileId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (profileId != null) profile.setProfileId(profileId);
            }
        });
    }

    /**
     * Unlike the four-argument overload, this version creates nothing. It updates userJson on the
     * existing record and does nothing for a null argument.
     */
    public void saveProfile(String userJson) {
         realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (userJson != null) profile.setUserJson(userJson);
            }
        });
    }

    /**
     * Writes the field that the four-argument saveProfile fills from city, but not profileId, so
     * after this call the two can differ.
     */
    public void setStoredLocations(String storedLocations) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (storedLocations != null) profile.setStoredLocations(storedLocations);
            }
        });
    }

    /**
     * Same null-guard pattern: a null argument leaves the stored notification settings unchanged.
     */
    public void saveNotificationSettings(String notificationSettings) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (notificationSettings != null) profile.setNotificationSettings(notificationSettings);
            }
        });
    }

    /**
     * This draftEvents field belongs to UserSession. The Player record has its own draftEvents,
     * which setCommunityDraftEvents writes, and the two are separate values.
     */
    public void setDraftEvents(String draftEvents) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (draftEvents != null) profile.setDraftEvents(draftEvents);
            }
        });
    }

    /**
     * The null guard means chatOpen can be changed but never cleared. It keeps the value from
     * saveProfile until a non-null string arrives.
     */
    public void setChatOpen(String chatOpen) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (chatOpen != null) profile.setChatOpen(chatOpen);
            }
        });
    }

    /**
     * A result of 0 means every session getter and setter here will fail, so callers can check
     * this count before using them.
     */
    public long countProfiles() {
        return realm.where(UserSession.class).count();
    }

    /**
     * Returns the managed record, not a copy. Its fields reflect later writes through this
     * repository, and it is valid only until the record is deleted or close() is called.
     */
    public UserSession getProfile() {
        return realm.where(UserSession.class).findFirst();
    }


    /**
     * The record is looked up before the transaction and deleted inside it, because Realm allows
     * deletion only within a write transaction. Only the first session is removed. If none exists,
     * old is null, deleteFromRealm throws inside execute, and Realm cancels the transaction and
     * rethrows.
     */
    public void clearProfile() {
        UserSession old = realm.where(UserSession.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                 old.deleteFromRealm();
            }
        });
    }
    /**
     * Returns the raw text as stored, without parsing. Same existing-record precondition as
     * getProfileId.
     */
    public String getUserJson() {
        return realm.where(UserSession.class).findFirst().getUserJson();
    }
    /**
     * The draft text is stored in the sessionJson field. A null argument leaves that field
     * unchanged.
     */
    public void setCurrentDraft(String draft) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (draft != null) profile.setSessionJson(draft);
            }
        });
    }
    /**
     * Reads the text that setProfileSource stored, or whatever the model holds if it was never
     * set.
     */
    public String getProfileSource() {
        return realm.where(UserSession.class).findFirst().getProfileSource();
    }
    public void setProfileSource(String screen) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (screen != null) profile.setProfileSource(screen);
            }
        });
    }
    /**
     * Parses playmateProfile as a JSONObject. The shared jsonObject field is set to an empty
     * object before parsing, so if the stored text is "abc" the JSONException is caught and {} is
     * returned. The next JSON getter call replaces the field with a new object, so an object
     * returned earlier is not changed by later calls.
     */
    public JSONObject getPlaymateProfile() {
        try {
            jsonObject=new JSONObject();
            jsonObject=new JSONObject(realm.where(UserSession.class).findFirst().getPlaymateProfile());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores json.toString(). There is no null guard here, so json must be non-null or the call
     * throws inside the transaction.
     */
    public void savePlaymateProfile(JSONObject json) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                profile.setPlaymateProfile(json.toString());
            }
        });
    }
    /**
     * Returns stored text from either overload of setSelectedLocation. After the JSONObject
     * overload it is that object's JSON text, for example {"a":1}.
     */
    public String getSelectedLocation() {
        return realm.where(UserSession.class).findFirst().getSelectedLocation();
    }
    /**
     * String overload with a null guard. The JSONObject overload below writes the same field
     * without one.
     */
    public void setSelectedLocation(String location) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (location != null) profile.setSelectedLocation(location);
            }
        });
    }
    /**
     * Converts the object to text before storing, so getSelectedLocation returns a string and
     * callers parse it themselves. A null location throws inside the transaction.
     */
    public void setSelectedLocation(JSONObject location) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                profile.setSelectedLocation(location.toString());
            }
        });
    }
    /**
     * Returns the stored playmates text unparsed.
     */
    public String getPlaymates() {
        return realm.where(UserSession.class).findFirst().getPlaymates();
    }
    /**
     * A null argument is skipped, so the stored playmates list can be replaced but not cleared.
     */
    public void setPlaymates(String playmates) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (playmates != null) profile.setPlaymates(playmates);
            }
        });
    }
    /**
     * Returns playmateData as stored. It is a separate field from the playmateProfile JSON that
     * getPlaymateProfile parses.
     */
    public String getPlaymateData() {
        return realm.where(UserSession.class).findFirst().getPlaymateData();
    }
    /**
     * Null-guarded like the other session setters.
     */
    public void setPlaymateData(String data) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (data != null) profile.setPlaymateData(data);
            }
        });
    }
    /**
     * Returns the stored playgroups text.
     */
    public String getPlaygroups() {
        return realm.where(UserSession.class).findFirst().getPlaygroups();
    }
    /**
     * A null argument leaves the previous playgroups text in place.
     */
    public void setPlaygroups(String playgroups) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (playgroups != null) profile.setPlaygroups(playgroups);
            }
        });
    }
    /**
     * Returns the text most recently passed to setSelectedGroup with a non-null value.
     */
    public String getSelectedGroup() {
        return realm.where(UserSession.class).findFirst().getSelectedGroup();
    }
    /**
     * Same null-guard rule: setSelectedGroup(null) changes nothing.
     */
    public void setSelectedGroup(String group) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (group != null) profile.setSelectedGroup(group);
            }
        });
    }
    /**
     * Stores the array's JSON text, so an empty array is stored as "[]". There is no null guard,
     * so json must be non-null.
     */
    public void setPracticeMatches(JSONArray json) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                profile.setPracticeMatches(json.toString());
            }
        });
    }
    /**
     * Writes the location field. This is separate from both selectedLocation and storedLocations,
     * so this call changes neither.
     */
    public void saveLocation(String location) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.where(UserSession.class).findFirst();
                if (location != null) profile.setLocation(location);
            }
        });
    }

    /**
     * Counts every stored message. Unlike countFriends, it has no filter.
     */
    public long countMessages() {
        return realm.where(Message2.class).count();
    }

    /**
     * Returns live results that update as messages are added or deleted through this Realm. They
     * become unusable after close().
     */
    public RealmResults<Message2> getMessages() {
        return realm.where(Message2.class).findAll();
    }
    /**
     * Wraps a pure read in a write transaction. It reads the field realm instead of the execute
     * parameter, and the two refer to the same instance here. With no messages stored, it returns
     * cachedMessage unchanged, which is null if no earlier call found one.
     */
    public  Message2 getFirstMessage() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The execute parameter named realm shadows the field.
                // CricketRepository.this.realm reaches the repository's own instance explicitly.
                // The newest message is the last one stored.
                RealmResults<Message2> messages = CricketRepository.this.realm.where(Message2.class).findAll();
                if (!messages.isEmpty()) cachedMessage = messages.get(messages.size() - 1);
            }
        });
        return cachedMessage;
    }

    public void addMessage(String text, String status) {
        // The id is generated before the transaction so the inner class captures a fixed value.
        // Each message gets a fresh random UUID string as its key.
        String id = UUID.randomUUID().toString();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Passes id as the primary-key value, so two calls never produce the same key
                // unless UUID generation repeats.
                Message2 message = realm.createObject(Message2.class, id);
                message.setMessage(text);
                message.setStatus(status);
            }
        });
    }

    /**
     * The results are fetched before the transaction, and only the deletion runs inside it,
     * because Realm allows deletes only in a write transaction. With no messages, the transaction
     * deletes nothing.
     */
    public void clearMessages() {
        RealmResults<Message2> messages = realm.where(Message2.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                messages.deleteAllFromRealm();
            }
        });
    }
    /**
     * Filters on the Realm field names "user_id" and "friend_id", which must match the ChatRecord
     * model's field names. Order matters: countFriends("a", "b") counts only records whose user_id
     * is "a" and friend_id is "b", not the reverse pair. When the table is empty, it returns 0
     * without running the filtered query.
     */
    public  long countFriends(String id1, String id2) {
        if (realm.where(ChatRecord.class).count() > 0) {
            return realm.where(ChatRecord.class).equalTo("user_id", id1).equalTo("friend_id", id2).count();
        }
        return 0;

   }
    /**
     * Returns the first record for the ordered pair, or null when none matches, so callers must
     * check for null before using it.
     */
    public  ChatRecord getFriendship(String userId, String friendId) {
        return realm.where(ChatRecord.class).equalTo("user_id", userId).equalTo("friend_id", friendId).findFirst();
    }
    /**
     * Deletes every record for the ordered pair, so duplicates left by repeated addFriendship
     * calls are all removed together. The reverse pair is left alone.
     */
    public  void removeFriend(String userId, String friendId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CricketRepository.this.realm.where(ChatRecord.class).equalTo("user_id", userId).equalTo("friend_id", friendId).findAll().deleteAllFromRealm();

            }
        });
    }
    /**
     * Adds a record without checking for an existing one. Calling addFriendship("a", "b", s) twice
     * makes countFriends("a", "b") return 2.
     */
    public  void addFriendship(String userId, String friendId, String status) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord friend = realm.createObject(ChatRecord.class);
                friend.setUserId(userId);
                friend.setFriendId(friendId);
                // The status argument is stored through setMessages, so
                // getFriendship(...).getMessages() later returns this status text.
                friend.setMessages(status);
            }
        });
    }
    /**
     * Changes only the first matching record. If the pair has no record, friend is null and a
     * non-null status throws inside the transaction. A null status writes nothing.
     */
    public  void updateFriendship(String userId, String friendId, String status) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord friend = realm.where(ChatRecord.class).equalTo("user_id", userId).equalTo("friend_id", friendId).findFirst();
                if(status!=null) friend.setMessages(status);
            }
        });
    }

    /**
     * Returns the first innings record, or null when none exists. addPreference creates one.
     */
    public InningsStore getInningsStore() {
        return realm.where(InningsStore.class).findFirst();

    }

    /**
     * Same lookup-then-delete pattern as clearProfile. It needs a record to exist and removes only
     * the first one found.
     */
    public void clearPreferences() {
        InningsStore old = realm.where(InningsStore.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                 old.deleteFromRealm();
            }
        });
    }

    /**
     * No existing InningsStore record is checked or cleared here. clearPreferences removes only
     * the one returned by realm.where(InningsStore.class).findFirst().
     */
    public void addPreference(String payload) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InningsStore innings = realm.createObject(InningsStore.class);
                innings.setPendingUpdatesJson(payload);

            }
        });
    }

    /**
     * Updates only the record that findFirst returns. A null payload is skipped, and a missing
     * record makes a non-null payload throw inside the transaction.
     */
    public void savePendingUpdates(String payload) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InningsStore innings = realm.where(InningsStore.class).findFirst();
                if(payload!=null) innings.setPendingUpdatesJson(payload);
            }
        });
    }

    /**
     * Returns the first EventData record or null. The single-field match setters below all write
     * to this same record.
     */
    public  EventData getMatch() {
        return realm.where(EventData.class).findFirst();

    }
    /**
     * Deletes every EventData record, so after this call getMatch returns null until addMatch
     * creates a new one.
     */
    public  void clearMatches() {

        RealmResults<EventData> old = realm.where(EventData.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });

    }
    /**
     * Creates a record with all nine values as given. Nulls are stored as they are, unlike
     * updateMatch, which treats null as leave unchanged.
     */
    public  void addMatch(String eventJson, String plan, String players, String teams, String completedData, String matches, String overBallsJson, String ballHistoryJson, String extras) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.createObject(EventData.class);
                match.setEventJson(eventJson);
                match.setPlan(plan);
                match.setPlayers(players);
                match.setTeams(teams);
                match.setCompletedData(completedData);
                match.setMatches(matches);
                match.setOverBallsJson(overBallsJson);
                match.setBallHistoryJson(ballHistoryJson);
                match.setExtras(extras);
            }
        });
    }
    /**
     * Each argument is applied only when it is non-null, so passing null for a field keeps its
     * stored value. Example: updateMatch(null, null, null, "LIVE", null, null, null, null, null)
     * changes only teams and leaves the other eight as they were.
     */
    public  void updateMatch(String eventJson, String plan, String players, String teams, String completedData, String matches, String overBallsJson, String ballHistoryJson, String extras) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Needs a match record to exist. If none does, the first non-null argument throws
                // on the null match, and Realm cancels the whole transaction, so no field changes.
                EventData match = realm.where(EventData.class).findFirst();
                if (eventJson != null) match.setEventJson(eventJson);
                if (plan != null) match.setPlan(plan);
                if (players != null) match.setPlayers(players);
                if (teams != null) match.setTeams(teams);
                if (completedData != null) match.setCompletedData(completedData);
                if (matches != null) match.setMatches(matches);
                if (overBallsJson != null) match.setOverBallsJson(overBallsJson);
                if (ballHistoryJson != null) match.setBallHistoryJson(ballHistoryJson);
                if (extras != null) match.setExtras(extras);
            }
        });
    }
    /**
     * Writes only eventJson on the existing match. It has the same null skip as updateMatch, so
     * saveBasicData(null) runs an empty transaction.
     */
    public void saveBasicData(String eventJson) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (eventJson != null) match.setEventJson(eventJson);
            }
        });


    }
    /**
     * Single-field form of the players argument to updateMatch, with the same null skip.
     */
    public  void savePlayers(String players) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (players != null) match.setPlayers(players);
            }
        });

    }
    /**
     * Single-field form of the teams argument to updateMatch. Null leaves the stored teams
     * unchanged.
     */
    public  void setMatchTeams(String teams) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (teams != null) match.setTeams(teams);
            }
        });

    }
    /**
     * Writes the matches text of the current match record. A null argument changes nothing.
     */
    public  void saveMatches(String matches) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (matches != null) match.setMatches(matches);
            }
        });

    }
    /**
     * Null-guarded single-field write to the current match's overBallsJson.
     */
    public  void setOverBallsJson(String overBallsJson) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (overBallsJson != null) match.setOverBallsJson(overBallsJson);
            }
        });

    }
    /**
     * Null-guarded single-field write to the current match's ballHistoryJson.
     */
    public  void setBallHistoryJson(String ballHistoryJson) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.where(EventData.class).findFirst();
                if (ballHistoryJson != null) match.setBallHistoryJson(ballHistoryJson);
            }
        });

    }
    public void close() {

        // After this call the Realm is closed. Every later query here fails, and managed records
        // held in the cached fields or returned to callers can no longer be read.
        realm.close();
    }

    /**
     * Scratch reference overwritten by each AppConfig accessor just before use. No method relies
     * on a value it held from an earlier call.
     */
    private AppConfig appConfig;

    /**
     * Deletes every AppConfig record. Single-field AppConfig accessors then fail until
     * saveAppConfig creates a new one.
     */
    public void clearAppConfig() {

        RealmResults<AppConfig> old = realm.where(AppConfig.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });

    }
    /**
     * Creates a new record each call. locale, timezone, currency and eventsType are not set here;
     * only their own setters below write them.
     */
    public void saveAppConfig(String url, String path, String createGroup, String token, String fragment, String role, String currentScreen, String userId, String json, String name, String nameAlt, String nameBackup, String nameFinal, String landingType) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppConfig app = realm.createObject(AppConfig.class);
                app.setUrl(url);
                app.setPath(path);
                app.setCreateGroup(createGroup);
                app.setToken(token);
                app.setFragment(fragment);
                app.setRole(role);
                app.setCurrentScreen(currentScreen);
                app.setUserId(userId);
                app.setJson(json);
                // Each call overwrites the same value; only the last one is kept.
                app.setEventsList(name);
                app.setEventsList(nameAlt);
                app.setEventsList(nameBackup);
                app.setEventsList(nameFinal);
                app.setLandingType(landingType);
            }
        });

    }
    /**
     * Writes every argument as given, nulls included, unlike updateMatch. landingType has no
     * counterpart here, so the landing type that saveAppConfig stored stays as it was.
     */
    public void updateAppConfig(String url, String path, String createGroup, String token, String fragment, String role, String currentScreen, String userId, String json, String name, String nameAlt, String nameBackup, String nameFinal) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Uses a local reference rather than the appConfig field and needs an existing
                // record. Unlike updateMatch, a null argument overwrites the stored value with
                // null.
                AppConfig app = realm.where(AppConfig.class).findFirst();
                app.setUrl(url);
                app.setPath(path);
                app.setCreateGroup(createGroup);
                app.setToken(token);
                app.setFragment(fragment);
                app.setRole(role);
                app.setCurrentScreen(currentScreen);
                app.setUserId(userId);
                app.setJson(json);
                // Each call overwrites the same value; only the last one is kept.
                app.setEventsList(name);
                app.setEventsList(nameAlt);
                app.setEventsList(nameBackup);
                app.setEventsList(nameFinal);
            }
        });

    }
    /**
     * Reads the landing type that saveAppConfig or setLandingType stored. updateAppConfig never
     * changes it.
     */
    public String getLandingType() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getLandingType();
    }
    public void setLandingType(String landingType) {
        // The record is queried before the transaction, and the inner class reads the field when
        // execute runs. Because executeTransaction runs synchronously on this thread, the field
        // still holds this lookup.
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // landingType.toString() throws NullPointerException for a null landingType, inside execute.
                appConfig.setLandingType(landingType.toString());
            }
        });
    }
    /**
     * Returns the value last written to eventsList. After saveAppConfig, that is the nameFinal
     * argument, because the three earlier values are overwritten within the same transaction.
     */
    public String getEventsList() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getEventsList();
    }
    /**
     * Stores the argument as given, so null clears the stored events list, unlike the null-guarded
     * session setters.
     */
    public void setEventsList(String eventsList) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setEventsList(eventsList);
            }
        });
    }
    /**
     * Scratch object shared by all JSONObject getters in the class. Each getter resets it to an
     * empty object and replaces it with the parsed value, so it is never read back between calls.
     */
    private JSONObject jsonObject;
    /**
     * Returns the parsed config JSON. If the stored text fails to parse, the JSONException is
     * caught and the empty object made just before is returned.
     */
    public JSONObject getAppConfigJson() {
        try {
            jsonObject=new JSONObject();
            appConfig=realm.where(AppConfig.class).findFirst();
            jsonObject=new JSONObject(appConfig.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * Stores json.toString() into the same field that updateAppConfig and saveAppConfig fill from
     * their json argument. A null json throws inside the transaction.
     */
    public void setAppConfigJson(JSONObject json) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setJson(json.toString());
            }
        });
    }
    /**
     * Reads the url stored by saveAppConfig, updateAppConfig or setAppConfigUrl, whichever ran
     * last.
     */
    public String getAppConfigUrl() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getUrl();
    }
    /**
     * Overwrites the url as given, null included.
     */
    public void setAppConfigUrl(String url) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setUrl(url);
            }
        });
    }
    /**
     * Returns the stored path text of the first AppConfig record.
     */
    public String getAppConfigPath() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getPath();
    }
    /**
     * Writes the path as given. Null is stored as null.
     */
    public void setAppConfigPath(String path) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setPath(path);
            }
        });
    }
    /**
     * Returns the token text exactly as stored, without parsing or checks.
     */
    public String getAppConfigToken() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getToken();
    }
    /**
     * Replaces the stored token as given. updateAppConfig also overwrites this field.
     */
    public void setAppConfigToken(String token) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setToken(token);
            }
        });
    }
    /**
     * Reads currentScreen from AppConfig. This is separate from the screen-related fields kept on
     * Squad and Player.
     */
    public String getCurrentScreen() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getCurrentScreen();
    }
    /**
     * Writes currentScreen as given. Null clears it.
     */
    public void setCurrentScreen(String screen) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setCurrentScreen(screen);
            }
        });
    }
    /**
     * Reads locale, which only setAppConfigLocale writes in this class.
     */
    public String getAppConfigLocale() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getLocale();
    }
    /**
     * Stores locale as given. The other AppConfig write methods leave it untouched.
     */
    public void setAppConfigLocale(String locale) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setLocale(locale);
            }
        });
    }
    /**
     * Reads timezone, which only setAppConfigTimezone writes in this class.
     */
    public String getAppConfigTimezone() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getTimezone();
    }
    /**
     * Stores timezone as given, null included.
     */
    public void setAppConfigTimezone(String timezone) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setTimezone(timezone);
            }
        });
    }
    /**
     * Reads currency, which only setAppConfigCurrency writes in this class.
     */
    public String getAppConfigCurrency() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getCurrency();
    }
    /**
     * Stores currency as given, null included.
     */
    public void setAppConfigCurrency(String currency) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setCurrency(currency);
            }
        });
    }
    /**
     * Reads userId from AppConfig. getUserId reads a different userId field kept on Stats.
     */
    public String getAppConfigUserId() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getUserId();
    }
    /**
     * Reads eventsType, which only setEventsType writes in this class.
     */
    public String getEventsType() {
        appConfig=realm.where(AppConfig.class).findFirst();
        return appConfig.getEventsType();
    }
    /**
     * Stores the type as given, null included.
     */
    public void setEventsType(String type) {
        appConfig=realm.where(AppConfig.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.setEventsType(type);
            }
        });
    }

    /**
     * Scratch reference re-queried at the start of every Scorecard accessor, so it always points
     * to the current first Scorecard record.
     */
    private Scorecard scorecard;
    /**
     * Deletes every Scorecard record. Each single-field Scorecard accessor then fails until
     * saveScorecard creates one.
     */
    public void clearScorecard() {

        RealmResults<Scorecard> old = realm.where(Scorecard.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });

    }


    // The savedPlanGame argument is accepted but not stored.
    public void saveScorecard(JSONObject teamA, JSONObject basicData, JSONObject planGame, JSONObject schedulingBasicData, JSONObject schedulingPlanGame, JSONObject playerOfMatch, JSONObject umpires, JSONObject officials, JSONObject innings1, JSONObject savedPlanGame, JSONArray rounds, JSONArray breaks, int matchLength, String availabilityWhere, String locationAvailabilityWhere, boolean scheduleFirst, boolean datesConfigured, boolean locationsConfigured, String eventId, String currentPage, String entryMode, String eventStep, JSONObject savedPlan, boolean teamsStepDone, JSONObject scorecardId, String title) {

        // Every JSONObject and JSONArray argument is converted with toString(), so none may be
        // null; a null one throws NullPointerException inside execute.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Creates a record with no key argument, so a second call adds a second Scorecard.
                // groupsStepDone, scheduleStepDone, planInfo, currentStage, locationReturnScreen,
                // manualMatches and locationList are not written here.
                Scorecard card = realm.createObject(Scorecard.class);
                card.setTeamA(teamA.toString());
                card.setBasicData(basicData.toString());
                card.setPlanGame(planGame.toString());
                // savedPlanGame receives planGame here, so it starts with the same text as
                // planGame. updateScorecard fills it from its savedPlanGame argument instead.
                card.setSavedPlanGame(planGame.toString());
                card.setSchedulingBasicData(schedulingBasicData.toString());
                card.setSchedulingPlanGame(schedulingPlanGame.toString());
                card.setPlayerOfMatch(playerOfMatch.toString());
                card.setUmpires(umpires.toString());
                card.setOfficials(officials.toString());
                card.setInnings1(innings1.toString());
                card.setRounds(rounds.toString());
                card.setBreaks(breaks.toString());
                // The int and boolean arguments are primitives, so they cannot be null and are
                // always written, unlike the JSON arguments above.
                card.setMatchLength(matchLength);
                card.setAvailabilityWhere(availabilityWhere);
                card.setLocationAvailabilityWhere(locationAvailabilityWhere);
                card.setScheduleFirst(scheduleFirst);
                card.setDatesConfigured(datesConfigured);
                card.setLocationsConfigured(locationsConfigured);
                // The String arguments are stored as given, so unlike the JSON arguments they may
                // be null.
                card.setEventId(eventId);
                card.setCurrentPage(currentPage);
                card.setEntryMode(entryMode);
                card.setEventStep(eventStep);
                card.setSavedPlan(savedPlan.toString());
                card.setTeamsStepDone(teamsStepDone);
                card.setScorecardId(scorecardId.toString());
                card.setTitle(title);
            }
        });

    }

    /**
     * Follows the same null rules as saveScorecard. Unlike saveScorecard, it also needs a non-null
     * savedPlanGame.
     */
    public void updateScorecard(JSONObject teamA, JSONObject basicData, JSONObject planGame, JSONObject schedulingBasicData, JSONObject schedulingPlanGame, JSONObject playerOfMatch, JSONObject umpires, JSONObject officials, JSONObject innings1, JSONObject savedPlanGame, JSONArray rounds, JSONArray breaks, int matchLength, String availabilityWhere, String locationAvailabilityWhere, boolean scheduleFirst, boolean datesConfigured, boolean locationsConfigured, String eventId, String currentPage, String entryMode, String eventStep, JSONObject savedPlan, boolean teamsStepDone, JSONObject scorecardId, String title) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Overwrites the first existing Scorecard instead of creating one. The fields that
                // saveScorecard also skips keep their values.
                Scorecard card =realm.where(Scorecard.class).findFirst();
                 card.setTeamA(teamA.toString());
                card.setBasicData(basicData.toString());
                card.setPlanGame(planGame.toString());
                card.setSavedPlanGame(savedPlanGame.toString());
                card.setSchedulingBasicData(schedulingBasicData.toString());
                card.setSchedulingPlanGame(schedulingPlanGame.toString());
                card.setPlayerOfMatch(playerOfMatch.toString());
                card.setUmpires(umpires.toString());
                card.setOfficials(officials.toString());
                card.setInnings1(innings1.toString());
                card.setRounds(rounds.toString());
                card.setBreaks(breaks.toString());
                card.setMatchLength(matchLength);
                card.setAvailabilityWhere(availabilityWhere);
                card.setLocationAvailabilityWhere(locationAvailabilityWhere);
                card.setScheduleFirst(scheduleFirst);
                card.setDatesConfigured(datesConfigured);
                card.setLocationsConfigured(locationsConfigured);
                card.setEventId(eventId);
                card.setCurrentPage(currentPage);
                card.setEntryMode(entryMode);
                card.setEventStep(eventStep);
                card.setSavedPlan(savedPlan.toString());
                card.setTeamsStepDone(teamsStepDone);
                card.setScorecardId(scorecardId.toString());
                card.setTitle(title);
            }
        });

    }

    /**
     * Parses the teamA text. If it fails to parse, the caught JSONException leaves the empty
     * object created just before.
     */
    public JSONObject getScorecardTeamA() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getTeamA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * Requires a non-null json. Only teamA changes.
     */
    public void setScorecardTeamA(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setTeamA(json.toString());
            }
        });
    }
    /**
     * Returns basicData parsed as JSON. This is the Scorecard copy, separate from the Squad
     * basicData that getEvent reads.
     */
    public JSONObject getScorecardBasicData() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getBasicData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * One JSON value is written to both basicData and schedulingBasicData, so the two start out
     * with identical text.
     */
    public void setBasicDataAndSchedulingBasicData(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setBasicData(json.toString());
                scorecard.setSchedulingBasicData(json.toString());
            }
        });
    }
    /**
     * Writes basicData alone. setBasicDataAndSchedulingBasicData writes it together with
     * schedulingBasicData.
     */
    public void setScorecardBasicData(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setBasicData(json.toString());
            }
        });
    }
    /**
     * Reads the Scorecard's planGame. Squad keeps its own planGame, which getPlanGame reads, and
     * the two are not linked.
     */
    public JSONObject getScorecardPlanGame() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getPlanGame());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * The same text goes to planGame, schedulingPlanGame and savedPlanGame in one transaction, so
     * a single call keeps the three
     * identical.
     */
    public void setAllPlanGames(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setPlanGame(json.toString());
                scorecard.setSchedulingPlanGame(json.toString());
                scorecard.setSavedPlanGame(json.toString());
            }
        });
    }
    /**
     * Returns schedulingBasicData parsed as JSON, with {} when the text does not parse.
     */
    public JSONObject getSchedulingBasicData() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getSchedulingBasicData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Writes planGame and savedPlanGame together; schedulingPlanGame is left as it was, unlike
     * setAllPlanGames.
     */
    public void setPlanGameAndSavedPlanGame(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setPlanGame(json.toString());
                scorecard.setSavedPlanGame(json.toString());
            }
        });
    }
    /**
     * Returns schedulingPlanGame parsed as JSON, with {} when the text does not parse.
     */
    public JSONObject getSchedulingPlanGame() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getSchedulingPlanGame());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * The same JSON text is written to both schedulingBasicData and playerOfMatch, so after this
     * call getSchedulingBasicData and getScorecardPlayerOfMatch return equal objects.
     */
    public void setSchedulingBasicDataAndPlayerOfMatch(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setSchedulingBasicData(json.toString());
                scorecard.setPlayerOfMatch(json.toString());
            }
        });
    }
    /**
     * Parses playerOfMatch. That field is also written by setSchedulingBasicDataAndPlayerOfMatch
     * and setScorecardPlayerOfMatch.
     */
    public JSONObject getScorecardPlayerOfMatch() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getPlayerOfMatch());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * One JSON text goes to both schedulingPlanGame and umpires, so the two read back as equal
     * objects until either is written separately.
     */
    public void setSchedulingPlanGameAndUmpires(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setSchedulingPlanGame(json.toString());
                scorecard.setUmpires(json.toString());
            }
        });
    }
    /**
     * Parses umpires. That field is also written by setSchedulingPlanGameAndUmpires.
     */
    public JSONObject getScorecardUmpires() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getUmpires());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Right after saveScorecard this matches getScorecardPlanGame, because the create method fills
     * savedPlanGame from planGame.
     */
    public JSONObject getSavedPlanGame() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getSavedPlanGame());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Writes playerOfMatch alone. A null json throws inside the transaction.
     */
    public void setScorecardPlayerOfMatch(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setPlayerOfMatch(json.toString());
            }
        });
    }
    /**
     * Changes only savedPlanGame. planGame and schedulingPlanGame keep their text.
     */
    public void setSavedPlanGame(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setSavedPlanGame(json.toString());
            }
        });
    }
    /**
     * Scratch array shared by all JSONArray getters in the class, reset to an empty array before
     * each parse.
     */
    private JSONArray jsonArray;
    /**
     * Parses rounds as a JSON array. Text that fails to parse gives [].
     */
    public  JSONArray getRounds() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonArray=new JSONArray(scorecard.getRounds());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Stores the array text, so an empty array is stored as "[]". A null json throws inside the
     * transaction.
     */
    public void setRounds(JSONArray json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setRounds(json.toString());
            }
        });
    }
    /**
     * Parses breaks as a JSON array, with [] when the text does not parse.
     */
    public JSONArray getBreaks() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonArray=new JSONArray(scorecard.getBreaks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Replaces the stored breaks text. It needs a non-null array.
     */
    public void setBreaks(JSONArray json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setBreaks(json.toString());
            }
        });
    }
    /**
     * Returns the primitive int stored by saveScorecard, updateScorecard or setMatchLength.
     */
    public  int getMatchLength() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getMatchLength();
    }
    /**
     * Overwrites the int directly. Any int value is accepted, since there is no range check here.
     */
    public void setMatchLength(int matchLength) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setMatchLength(matchLength);
            }
        });
    }
    /**
     * Returns availabilityWhere as stored.
     */
    public String getAvailabilityWhere() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getAvailabilityWhere();
    }
    /**
     * Writes availabilityWhere as given, null included.
     */
    public void setAvailabilityWhere(String availabilityWhere) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setAvailabilityWhere(availabilityWhere);
            }
        });
    }
    /**
     * Returns locationAvailabilityWhere as stored.
     */
    public String getLocationAvailabilityWhere() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getLocationAvailabilityWhere();
    }
    /**
     * Writes locationAvailabilityWhere as given, null included.
     */
    public void setLocationAvailabilityWhere(String locationAvailabilityWhere) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setLocationAvailabilityWhere(locationAvailabilityWhere);
            }
        });
    }
    /**
     * Returns the boolean last written by saveScorecard, updateScorecard or setScheduleFirst.
     */
    public  boolean isScheduleFirst() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.isScheduleFirst();
    }
    public  void setScheduleFirst(boolean scheduleFirst) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setScheduleFirst(scheduleFirst);
            }
        });
    }
    /**
     * Writes the datesConfigured flag on the first Scorecard.
     */
    public  void setDatesConfigured(boolean datesConfigured) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setDatesConfigured(datesConfigured);
            }
        });
    }
    /**
     * Returns the stored currentPage text.
     */
    public String getCurrentPage() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getCurrentPage();
    }
    /**
     * Stores the page as given, null included.
     */
    public void setCurrentPage(String page) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setCurrentPage(page);
            }
        });
    }
    /**
     * Returns the entryMode field, the value passed as entryMode to saveScorecard or
     * updateScorecard.
     */
    public  String getScorecardNotes() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getEntryMode();
    }
    /**
     * Returns eventStep as stored. This class has no single-field setter for it, so only
     * saveScorecard and updateScorecard write it.
     */
    public String getEventStep() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getEventStep();
    }
    /**
     * Writes the teamsStepDone flag. saveScorecard and updateScorecard also write this flag.
     */
    public  void setTeamsStepDone(boolean teamsStepDone) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setTeamsStepDone(teamsStepDone);
            }
        });
    }

    /**
     * Returns the stored text unparsed. setScorecardId({"id":7}) makes this return the string
     * {"id":7}.
     */
    public String getScorecardId() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getScorecardId();
    }
    /**
     * Stores the object's JSON text. The create and update methods store scorecardId in the same
     * way.
     */
    public void setScorecardId(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setScorecardId(json.toString());
            }
        });
    }
    /**
     * Returns the title text as stored.
     */
    public  String getScorecardTitle() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getTitle();
    }
    /**
     * Writes the title as given, null included.
     */
    public  void setScorecardTitle(String title) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setTitle(title);
            }
        });
    }
    /**
     * Writes planGame alone, while setAllPlanGames and setPlanGameAndSavedPlanGame write it
     * together with sibling fields.
     */
    public void setScorecardPlanGame(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setPlanGame(json.toString());
            }
        });
    }
    /**
     * Writes schedulingBasicData alone. The combined setters above also write basicData or
     * playerOfMatch with it.
     */
    public void setSchedulingBasicData(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setSchedulingBasicData(json.toString());
            }
        });
    }
    /**
     * Writes schedulingPlanGame alone. setSchedulingPlanGameAndUmpires also writes umpires.
     */
    public void setSchedulingPlanGame(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setSchedulingPlanGame(json.toString());
            }
        });
    }
    /**
     * Writes locationsConfigured. saveScorecard and updateScorecard also write this flag.
     */
    public void setLocationsConfigured(boolean configured) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setLocationsConfigured(configured);
            }
        });
    }
    /**
     * groupsStepDone is written only here. The create and update methods do not touch it.
     */
    public void setGroupsStepDone(boolean done) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setGroupsStepDone(done);
            }
        });
    }
    /**
     * scheduleStepDone is written only here, never by saveScorecard or updateScorecard.
     */
    public void setScheduleStepDone(boolean done) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setScheduleStepDone(done);
            }
        });
    }
    /**
     * Returns the stored savedPlan text, which is the toString() of the JSONObject given to
     * saveScorecard or updateScorecard.
     */
    public String getSavedPlan() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getSavedPlan();
    }
    /**
     * Parses planInfo, which only setPlanInfo writes in this class. Text that fails to parse gives
     * {}.
     */
    public JSONObject getPlanInfo() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonObject=new JSONObject(scorecard.getPlanInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores planInfo as JSON text. A null json throws inside the transaction.
     */
    public void setPlanInfo(JSONObject json) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setPlanInfo(json.toString());
            }
        });
    }
    /**
     * Returns currentStage, which only setCurrentStage writes in this class.
     */
    public String getCurrentStage() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getCurrentStage();
    }
    /**
     * Stores the stage as given, null included.
     */
    public void setCurrentStage(String stage) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setCurrentStage(stage);
            }
        });
    }
    /**
     * Returns locationReturnScreen, which only its setter writes in this class.
     */
    public String getLocationReturnScreen() {
        scorecard=realm.where(Scorecard.class).findFirst();
        return scorecard.getLocationReturnScreen();
    }
    /**
     * Stores the screen text as given.
     */
    public void setLocationReturnScreen(String screen) {
        scorecard=realm.where(Scorecard.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.setLocationReturnScreen(screen);
            }
        });
    }
    /**
     * Parses manualMatches as a JSON array. Text that fails to parse gives [].
     */
    public JSONArray getManualMatches() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonArray=new JSONArray(scorecard.getManualMatches());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Parses locationList as a JSON array. Text that fails to parse gives [].
     */
    public JSONArray getLocationList() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.where(Scorecard.class).findFirst();
            jsonArray=new JSONArray(scorecard.getLocationList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Scratch reference re-queried at the start of every Squad accessor.
     */
    private Squad squad;
    /**
     * Deletes every Squad record. The Squad accessors below then fail until saveSquad creates one.
     */
    public void clearSquad() {

        RealmResults<Squad> old = realm.where(Squad.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });
    }
    /**
     * inviteData is not touched by updateSquad, so it keeps the value written here.
     */
    public void saveSquad(String organizerId, String eventId, String eventMode, String teamData, String planGame, String basicData, String eventAccess, String manageTab, String whereToGo, String fromWhere, String userProfile, String joineeScreen, String manageScreen, String inviteData) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Creates a new Squad each call without looking for one. myMatches, stage,
                // entries, selectedTab, eventExtras, eventSummary and eventName are not written
                // here.
                Squad teams = realm.createObject(Squad.class);
                teams.setOrganizerId(organizerId);
                teams.setEventId(eventId);
                teams.setEventMode(eventMode);
                teams.setTeamData(teamData);
                teams.setPlanGame(planGame);
                teams.setBasicData(basicData);
                teams.setEventAccess(eventAccess);
                teams.setManageTab(manageTab);
                teams.setWhereToGo(whereToGo);
                teams.setFromWhere(fromWhere);
                teams.setUserProfile(userProfile);
                teams.setJoineeScreen(joineeScreen);
                teams.setManageScreen(manageScreen);
                teams.setInviteData(inviteData);
            }
        });

    }
    /**
     * Writes all thirteen arguments as given, nulls included. inviteData, written by saveSquad and
     * saveInviteData, is left as it is.
     */
    public void updateSquad(String organizerId, String eventId, String eventMode, String teamData, String planGame, String basicData, String eventAccess, String manageTab, String whereToGo, String fromWhere, String userProfile, String joineeScreen, String manageScreen) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Overwrites the first existing Squad, so one must exist.
                Squad teams =realm.where(Squad.class).findFirst();
                teams.setOrganizerId(organizerId);
                teams.setEventId(eventId);
                teams.setEventMode(eventMode);
                teams.setTeamData(teamData);
                teams.setPlanGame(planGame);
                teams.setBasicData(basicData);
                teams.setEventAccess(eventAccess);
                teams.setManageTab(manageTab);
                teams.setWhereToGo(whereToGo);
                teams.setFromWhere(fromWhere);
                teams.setUserProfile(userProfile);
                teams.setJoineeScreen(joineeScreen);
                teams.setManageScreen(manageScreen);
            }
        });

    }
    /**
     * Returns myMatches, which only setMyMatches writes in this class.
     */
    public  String getMyMatches() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getMyMatches();
    }
    /**
     * Stores myMatches as given, null included.
     */
    public  void setMyMatches(String myMatches) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setMyMatches(myMatches);
            }
        });
    }
    /**
     * Returns organizerId. saveSquad and updateSquad are the only writers of this field.
     */
    public  String getOrganizerId() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getOrganizerId();
    }
    /**
     * Reads eventId from Squad. getMatchEventId reads the separate eventId on Stats.
     */
    public  String getEventId() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getEventId();
    }
    /**
     * Returns the eventMode text as stored.
     */
    public  String getEventMode() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getEventMode();
    }
    /**
     * Stores eventMode as given, null included.
     */
    public  void setEventMode(String eventMode) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setEventMode(eventMode);
            }
        });
    }
    /**
     * jsonArray is reset before the try rather than inside it. The effect matches the other array
     * getters: text that fails to parse gives [].
     */
    public  JSONArray getTeamData() {
        jsonArray=new JSONArray();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonArray=new JSONArray(squad.getTeamData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Stores teamData as array text. A null json throws inside the transaction.
     */
    public  void setTeamData(JSONArray json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setTeamData(json.toString());
            }
        });
    }
    /**
     * Reads the Squad's planGame, which is not linked to the Scorecard planGame that
     * getScorecardPlanGame reads.
     */
    public  JSONObject getPlanGame() {
        jsonObject=new JSONObject();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getPlanGame());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Writes the Squad's planGame only. The Scorecard plan fields are unaffected.
     */
    public  void savePlanGame(JSONObject json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setPlanGame(json.toString());
            }
        });
    }
    /**
     * Reads and parses the Squad basicData field. saveEvent writes the same field.
     */
    public  JSONObject getEvent() {
        jsonObject=new JSONObject();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getBasicData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores the event object as JSON text in Squad basicData.
     */
    public  void saveEvent(JSONObject json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setBasicData(json.toString());
            }
        });
    }
    /**
     * Parses eventAccess as JSON, with {} when the text does not parse.
     */
    public  JSONObject getEventAccess() {
        jsonObject=new JSONObject();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getEventAccess());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores eventAccess as JSON text. A null json throws inside the transaction.
     */
    public  void setEventAccess(JSONObject json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setEventAccess(json.toString());
            }
        });
    }
    /**
     * Returns the manageTab text as stored.
     */
    public  String getManageTab() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getManageTab();
    }
    /**
     * Stores manageTab as given, null included.
     */
    public  void setManageTab(String manageTab) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setManageTab(manageTab);
            }
        });
    }
    /**
     * Reads whereToGo from Squad. getMatchWhereToGo reads the separate Stats field.
     */
    public  String getWhereToGo() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getWhereToGo();
    }
    /**
     * Stores whereToGo as given.
     */
    public  void setWhereToGo(String whereToGo) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setWhereToGo(whereToGo);
            }
        });
    }
    /**
     * Returns fromWhere as stored.
     */
    public  String getFromWhere() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getFromWhere();
    }
    /**
     * Stores fromWhere as given, null included.
     */
    public  void setFromWhere(String fromWhere) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setFromWhere(fromWhere);
            }
        });
    }
    /**
     * Parses userProfile as a JSONObject. setUserProfile stores raw text, so text that is not a
     * JSON object comes back as {}.
     */
    public  JSONObject getUserProfile() {
        jsonObject=new JSONObject();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getUserProfile());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Returns the joinee screen key, which setManageScreen sets to "".
     */
    public  String getJoineeScreen() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getJoineeScreen();
    }
    /**
     * Blanks the organizer screen key that setManageScreen writes before storing the joinee key, and
     * setManageScreen does the
     * reverse. Of the two, only the latest call leaves a non-empty value. Example:
     * setManageScreen("X") followed by setJoineeScreen("Y") leaves the organizer key "" and the
     * joinee key "Y".
     */
    public  void setJoineeScreen(String screen) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Both writes run in one transaction, so no read sees both keys non-empty after
                // the call returns.
                squad.setManageScreen("");
                squad.setJoineeScreen(screen);
            }
        });
    }
    public  String getManageScreen() {
        squad=realm.where(Squad.class).findFirst();
        // Returns the organizer screen key, which setJoineeScreen sets to "".
        return squad.getManageScreen();
    }
    /**
     * Mirror of setJoineeScreen: it blanks the joinee key before writing the organizer key.
     */
    public  void setManageScreen(String screen) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setJoineeScreen("");
                squad.setManageScreen(screen);
            }
        });
    }
    /**
     * Parses inviteData. Either saveInviteData overload may have written it.
     */
    public  JSONObject getInviteData() {
        jsonObject=new JSONObject();
        try {
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getInviteData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Takes raw text rather than a JSONObject and stores it as given. getInviteData parses it and
     * returns an empty object if the text is not valid JSON.
     */
    public  void saveInviteData(String json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setInviteData(json);
            }
        });
    }
    /**
     * Takes raw text, while getUserProfile parses the field as a JSON object.
     */
    public void setUserProfile(String profile) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setUserProfile(profile);
            }
        });
    }
    /**
     * JSONObject overload. It stores json.toString() into the same inviteData field that the
     * String overload writes.
     */
    public void saveInviteData(JSONObject json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setInviteData(json.toString());
            }
        });
    }
    /**
     * Returns stage, which only setStage writes in this class.
     */
    public String getStage() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getStage();
    }
    /**
     * Stores the stage as given, null included.
     */
    public void setStage(String stage) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setStage(stage);
            }
        });
    }
    /**
     * Stores the entries array as JSON text. A null array throws inside the transaction.
     */
    public void setEntries(JSONArray json) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setEntries(json.toString());
            }
        });
    }
    /**
     * Returns selectedTab, which only setSelectedTab writes in this class.
     */
    public String getSelectedTab() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getSelectedTab();
    }
    /**
     * Stores the tab text as given.
     */
    public void setSelectedTab(String tab) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setSelectedTab(tab);
            }
        });
    }
    /**
     * Parses eventExtras as JSON, with {} when the text does not parse.
     */
    public JSONObject getEventExtras() {
        try {
            jsonObject=new JSONObject();
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getEventExtras());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Parses eventSummary as JSON. setEventSummary is its writer in this class.
     */
    public JSONObject getEventSummary() {
        try {
            jsonObject=new JSONObject();
            squad=realm.where(Squad.class).findFirst();
            jsonObject=new JSONObject(squad.getEventSummary());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores the summary's JSON text. A null summary throws inside the transaction.
     */
    public void setEventSummary(JSONObject summary) {
        squad=realm.where(Squad.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                squad.setEventSummary(summary.toString());
            }
        });
    }
    /**
     * Returns eventName as stored. No write method in this class sets it.
     */
    public String getEventName() {
        squad=realm.where(Squad.class).findFirst();
        return squad.getEventName();
    }
    /**
     * Scratch reference re-queried at the start of every Stats accessor. saveStats does not write
     * it, because its local variable of the same name shadows it.
     */
    private Stats stats;
    /**
     * Deletes every Stats record. The Stats accessors then fail until saveStats creates one.
     */
    public  void clearStats() {

        RealmResults<Stats> old = realm.where(Stats.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });
    }

    public void saveStats(String eventId, String match, String score, String team1Lineup, String team2Lineup, String userRole, String currentUser, String userId, String where, String whereToGo, String currentFragment, String currentJoinFragment, String lineupPlayers) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // This local variable shadows the field of the same name, so the field is not
                // updated here. Each call adds a new Stats record.
                Stats stats = realm.createObject(Stats.class);
                stats.setEventId(eventId);
                stats.setMatch(match);
                stats.setScore(score);
                stats.setTeam1Lineup(team1Lineup);
                stats.setTeam2Lineup(team2Lineup);
                stats.setUserRole(userRole);
                stats.setCurrentUser(currentUser);
                stats.setUserId(userId);
                stats.setWhere(where);
                stats.setWhereToGo(whereToGo);
                stats.setCurrentFragment(currentFragment);
                stats.setCurrentJoinFragment(currentJoinFragment);
                stats.setLineupPlayers(lineupPlayers);
            }
        });
    }
    /**
     * The argument order differs from saveStats: score comes after currentJoinFragment here, not
     * third. Passing a saveStats argument list unchanged shifts the values. Example: ("1", "cat",
     * "T", "body", ...) stores "T" as team1Lineup and "body" as team2Lineup, and score then
     * receives whatever sits in the twelfth position.
     */
    public void updateStats(String eventId, String match, String team1Lineup, String team2Lineup, String userRole, String currentUser, String userId, String where, String whereToGo, String currentFragment, String currentJoinFragment, String score, String lineupPlayers) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Overwrites the first existing Stats record with every argument as given, nulls
                // included.
                Stats stats = realm.where(Stats.class).findFirst();
                stats.setEventId(eventId);
                stats.setMatch(match);
                stats.setScore(score);
                stats.setTeam1Lineup(team1Lineup);
                stats.setTeam2Lineup(team2Lineup);
                stats.setUserRole(userRole);
                stats.setCurrentUser(currentUser);
                stats.setUserId(userId);
                stats.setWhere(where);
                stats.setWhereToGo(whereToGo);
                stats.setCurrentFragment(currentFragment);
                stats.setCurrentJoinFragment(currentJoinFragment);
                stats.setLineupPlayers(lineupPlayers);
            }
        });
    }
    /**
     * Reads eventId from Stats, not the Squad eventId that getEventId returns.
     */
    public  String getMatchEventId() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getEventId();
    }
    /**
     * Parses the match text as JSON. Either saveMatchJson overload may have written it.
     */
    public  JSONObject getMatchJson() {
        jsonObject=new JSONObject();
        try {
            stats=realm.where(Stats.class).findFirst();
            jsonObject=new JSONObject(stats.getMatch());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Object overload: stores json.toString(), so json must be non-null.
     */
    public  void saveMatchJson(JSONObject json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setMatch(json.toString());
            }
        });
    }
    /**
     * String overload: stores the text unchanged, so text that is not JSON later makes
     * getMatchJson return {}.
     */
    public  void saveMatchJson(String json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setMatch(json);
            }
        });
    }
    /**
     * Reads the score field. saveScores writes a different field, scores, so saveScores does not
     * change what this returns.
     */
    public  JSONObject getScoreJson() {
        jsonObject=new JSONObject();
        try {
            stats=realm.where(Stats.class).findFirst();
            jsonObject=new JSONObject(stats.getScore());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores the score object as JSON text in the score field read by getScoreJson.
     */
    public  void saveScoreJson(JSONObject json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setScore(json.toString());
            }
        });
    }
    /**
     * Parses team1Lineup as a JSON array, with [] when the text does not parse.
     */
    public  JSONArray getTeam1Lineup() {
        jsonArray=new JSONArray();
        try {
            stats=realm.where(Stats.class).findFirst();
            jsonArray=new JSONArray(stats.getTeam1Lineup());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Stores team1Lineup as array text. A null json throws inside the transaction.
     */
    public  void setTeam1Lineup(JSONArray json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setTeam1Lineup(json.toString());
            }
        });
    }
    /**
     * Parses team2Lineup as a JSON array, with [] when the text does not parse.
     */
    public  JSONArray getTeam2Lineup() {
        jsonArray=new JSONArray();
        try {
            stats=realm.where(Stats.class).findFirst();
            jsonArray=new JSONArray(stats.getTeam2Lineup());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Stores team2Lineup as array text. It needs a non-null array.
     */
    public  void setTeam2Lineup(JSONArray json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setTeam2Lineup(json.toString());
            }
        });
    }
    /**
     * Returns userRole as stored in Stats.
     */
    public  String getUserRole() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getUserRole();
    }
    /**
     * Returns the raw text, while setCurrentUser takes a JSONObject and stores its toString()
     * output.
     */
    public  String getCurrentUser() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getCurrentUser();
    }
    public  void setCurrentUser(JSONObject json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setCurrentUser(json.toString());
            }
        });
    }
    /**
     * Reads userId from Stats, which is separate from the AppConfig userId that getAppConfigUserId
     * returns.
     */
    public  String getUserId() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getUserId();
    }
    /**
     * Stores userId as given, null included.
     */
    public  void setUserId(String userId) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setUserId(userId);
            }
        });
    }
    /**
     * Returns the where text as stored.
     */
    public  String getWhere() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getWhere();
    }
    /**
     * Stores where as given, null included.
     */
    public  void setWhere(String where) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setWhere(where);
            }
        });
    }
    /**
     * Returns currentFragment as stored.
     */
    public  String getCurrentFragment() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getCurrentFragment();
    }
    /**
     * Stores currentFragment as given.
     */
    public  void setCurrentFragment(String currentFragment) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setCurrentFragment(currentFragment);
            }
        });
    }
    /**
     * Returns currentJoinFragment as stored.
     */
    public  String getCurrentJoinFragment() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getCurrentJoinFragment();
    }
    /**
     * Stores currentJoinFragment as given, null included.
     */
    public  void setCurrentJoinFragment(String currentJoinFragment) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setCurrentJoinFragment(currentJoinFragment);
            }
        });
    }

    /**
     * Parses lineupPlayers as a JSON array. saveStats and updateStats store it as plain text, so
     * text that is not a JSON array comes back as [].
     */
    public  JSONArray getLineupPlayers() {
        jsonArray=new JSONArray();
        try {
            stats=realm.where(Stats.class).findFirst();
            jsonArray=new JSONArray(stats.getLineupPlayers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Stores lineupPlayers as array text. A null json throws inside the transaction.
     */
    public  void setLineupPlayers(JSONArray json) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setLineupPlayers(json.toString());
            }
        });
    }
    /**
     * Stores the role as given, null included.
     */
    public void setUserRole(String role) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setUserRole(role);
            }
        });
    }
    /**
     * Reads whereToGo from the Stats record, not from Squad.
     */
    public String getMatchWhereToGo() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getWhereToGo();
    }
    /**
     * Writes the scores field, which getScoreJson does not read.
     */
    public void saveScores(String scores) {
        stats=realm.where(Stats.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.setScores(scores);
            }
        });
    }
    /**
     * Returns matchId. No write method in this class sets it.
     */
    public String getMatchId() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getMatchId();
    }
    /**
     * Returns eventTitle. No write method in this class sets it.
     */
    public String getEventTitle() {
        stats=realm.where(Stats.class).findFirst();
        return stats.getEventTitle();
    }
    /**
     * Scratch reference re-queried at the start of every Player accessor. savePlayer's local
     * variable of the same name shadows it.
     */
    private Player player;

    /**
     * Creates a new Player each call. inviteStatus is not written here; only setInviteStatus
     * writes it.
     */
    public  void savePlayer(String backScreen, String community, String currentUserId, String status, String selectedCommunity, String communityType, String tabSection, String members, boolean additionalAdmin, String draftEvents, String name) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Player player = realm.createObject(Player.class);
                player.setBackScreen(backScreen);
                player.setCommunity(community);
                player.setCurrentUserId(currentUserId);
                player.setStatus(status);
                player.setSelectedCommunity(selectedCommunity);
                player.setCommunityType(communityType);
                player.setTabSection(tabSection);
                player.setMembers(members);
                player.setAdditionalAdmin(additionalAdmin);
                player.setDraftEvents(draftEvents);
                player.setName(name);
            }
        });

    }
    /**
     * Writes only seven fields, nulls included. The values that savePlayer passed to members,
     * additionalAdmin, draftEvents and name are left as they were.
     */
    public  void updatePlayer(String backScreen, String community, String currentUserId, String status, String selectedCommunity, String communityType, String tabSection) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Overwrites the first existing Player, so one must exist. communityType is
                // written after tabSection, but both run in the same transaction, so the order has
                // no visible effect.
                Player player =realm.where(Player.class).findFirst();
                player.setBackScreen(backScreen);
                player.setCommunity(community);
                player.setCurrentUserId(currentUserId);
                player.setStatus(status);
                player.setSelectedCommunity(selectedCommunity);
                player.setTabSection(tabSection);
                player.setCommunityType(communityType);
            }
        });

    }

    /**
     * Returns the name text stored by savePlayer or setPlayerName.
     */
    public  String getPlayerName() {
        player=realm.where(Player.class).findFirst();
        return player.getName();
    }
    /**
     * name.toString() on a String returns the same text, so a non-null name is stored unchanged. A
     * null name throws inside execute, and no write happens.
     */
    public  void setPlayerName(String name) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setName(name.toString());
            }
        });
    }
    /**
     * Returns the primitive flag last written by savePlayer or setAdditionalAdmin.
     */
    public  boolean isAdditionalAdmin() {
        player=realm.where(Player.class).findFirst();
        return player.isAdditionalAdmin();
    }
    /**
     * Writes the flag directly. updatePlayer never changes it.
     */
    public  void setAdditionalAdmin(boolean additionalAdmin) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setAdditionalAdmin(additionalAdmin);
            }
        });
    }
    /**
     * Returns the members text, the only Player field called members.
     */
    public  String getCommunityMembers() {
        player=realm.where(Player.class).findFirst();
        return player.getMembers();
    }
    /**
     * Stores members as given, null included. updatePlayer leaves this field alone.
     */
    public  void setCommunityMembers(String members) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setMembers(members);
            }
        });
    }
    /**
     * Returns tabSection as stored.
     */
    public  String getTabSection() {
        player=realm.where(Player.class).findFirst();
        return player.getTabSection();
    }
    /**
     * Stores tabSection as given, null included.
     */
    public  void setTabSection(String tabSection) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setTabSection(tabSection);
            }
        });
    }
    /**
     * Returns backScreen as stored.
     */
    public  String getBackScreen() {
        player=realm.where(Player.class).findFirst();
        return player.getBackScreen();
    }
    /**
     * Stores backScreen as given. updatePlayer also overwrites it.
     */
    public  void setBackScreen(String backScreen) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setBackScreen(backScreen);
            }
        });
    }
    /**
     * Parses the community text. savePlayer and updatePlayer store it as plain text, so text that
     * is not a JSON object gives {}.
     */
    public  JSONObject getCommunity() {
        try {
            jsonObject=new JSONObject();
            player=realm.where(Player.class).findFirst();
            jsonObject=new JSONObject(player.getCommunity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores the community as JSON text. A null json throws inside the transaction.
     */
    public  void setCommunity(JSONObject json) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setCommunity(json.toString());
            }
        });
    }
    /**
     * Returns currentUserId from Player, separate from the userId fields on Stats and AppConfig.
     */
    public  String getCurrentUserId() {
        player=realm.where(Player.class).findFirst();
        return player.getCurrentUserId();
    }
    /**
     * Stores currentUserId as given, null included.
     */
    public  void setCurrentUserId(String currentUserId) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setCurrentUserId(currentUserId);
            }
        });
    }
    /**
     * Parses selectedCommunity as JSON, with {} when the text does not parse.
     */
    public  JSONObject getSelectedCommunity() {
        try {
            jsonObject=new JSONObject();
            player=realm.where(Player.class).findFirst();
            jsonObject=new JSONObject(player.getSelectedCommunity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores selectedCommunity as JSON text. A null json throws inside the transaction.
     */
    public  void setSelectedCommunity(JSONObject json) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setSelectedCommunity(json.toString());
            }
        });
    }
    /**
     * Returns communityType as stored.
     */
    public  String getCommunityType() {
        player=realm.where(Player.class).findFirst();
        return player.getCommunityType();
    }
    /**
     * Stores communityType as given, null included.
     */
    public  void setCommunityType(String communityType) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setCommunityType(communityType);
            }
        });
    }
    /**
     * Reads the Player draftEvents, which is separate from the UserSession draftEvents written by
     * setDraftEvents.
     */
    public  String getCommunityDraftEvents() {
        player=realm.where(Player.class).findFirst();
        return player.getDraftEvents();
    }
    /**
     * Writes the Player draftEvents as given. The session copy is unaffected.
     */
    public  void setCommunityDraftEvents(String draftEvents) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setDraftEvents(draftEvents);
            }
        });
    }
    /**
     * Parses inviteStatus, which only setInviteStatus writes in this class. This is separate from
     * the Squad inviteData.
     */
    public JSONObject getInviteStatus() {
        try {
            jsonObject=new JSONObject();
            player=realm.where(Player.class).findFirst();
            jsonObject=new JSONObject(player.getInviteStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Stores inviteStatus as JSON text. A null json throws inside the transaction.
     */
    public void setInviteStatus(JSONObject json) {
        player=realm.where(Player.class).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.setInviteStatus(json.toString());
            }
        });
    }
    /**
     * Deletes every Player record. The Player accessors then fail until savePlayer creates a new
     * one.
     */
    public void clearPlayer() {

        RealmResults<Player> old = realm.where(Player.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.deleteAllFromRealm();
            }
        });
    }



}
