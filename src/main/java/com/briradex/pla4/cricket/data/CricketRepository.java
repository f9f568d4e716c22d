package com.briradex.pla4.cricket.data;

import com.briradex.pla4.cricket.data.store.AppConfig;
import com.briradex.pla4.cricket.data.store.Player;
import com.briradex.pla4.cricket.data.store.Scorecard;
import com.briradex.pla4.cricket.data.store.Squad;
import com.briradex.pla4.cricket.data.store.Stats;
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
 * accessors query the record again through realm.b(Type.class).c() on every call instead of
 * holding it between calls.
 */
public class CricketRepository {

    /**
     * Opened once in the constructor and shared by every method. A Realm instance may only be used
     * on the thread that opened it, so a repository must stay on the thread that constructed it.
     */
    private final Realm realm;
    /**
     * Carries the result out of getFirstMessage's transaction, because an anonymous class cannot
     * assign a local of the enclosing method. It keeps the last value found, even across later
     * calls.
     */
    Message2 cachedMessage;
    /**
     * Hands out the shared instance itself. Closing it through here has the same effect as
     * close(), after which every method of this repository fails.
     */
    public Realm getRealm() {
        return realm;
    }

    public CricketRepository() {
        this.realm = Realm.l();
    }


    /**
     * Writes all profile fields in one transaction, so a failure part way leaves none of them
     * written by this call.
     */
    public void saveProfile(String nickname, String phone, String city, String country) {


        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.a(UserSession.class);
                profile.c(nickname);
                profile.d(phone);
                profile.e(city);
                profile.a(city);
                profile.f(country);
                // The value that setProfileAvatar later writes starts out as the literal "no".
                profile.b("no");
            }
        });

    }

    public String getProfileId() {
        return realm.b(UserSession.class).c().a();
    }

    /**
     * In this and the following profile setters, a null argument leaves the stored value
     * unchanged. Only a non-null value is written.
     */
    public void setProfileId(String profileId) {
        realm.b(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (profileId != null) profile.a(profileId);
            }
        });
    }

    public void setProfileNickname(String nickname) {
         realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (nickname != null) profile.c(nickname);
            }
        });
    }

    public void setProfileCity(String city) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (city != null) profile.e(city);
            }
        });
    }

    public void setProfileCountry(String country) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (country != null) profile.f(country);
            }
        });
    }

    public void setProfilePhone(String phone) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (phone != null) profile.d(phone);
            }
        });
    }

    public void setProfileAvatar(String avatar) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserSession profile = realm.b(UserSession.class).c();
                if (avatar != null) profile.b(avatar);
            }
        });
    }

    /**
     * Counts UserSession records. The profile getters query the record directly and do no count
     * check of their own.
     */
    public long countProfiles() {
        return realm.b(UserSession.class).a();
    }

    /**
     * Returns a record tied to this repository's Realm. It cannot be used after close() or from
     * another thread.
     */
    public UserSession getProfile() {
        return realm.b(UserSession.class).c();
    }


    /**
     * The record is fetched before the transaction and captured by the anonymous Transaction. Java
     * allows that only because old is never reassigned.
     */
    public void clearProfile() {
        UserSession old = realm.b(UserSession.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                 old.V();
            }
        });
    }

    public long countMessages() {
        return realm.b(Message2.class).a();
    }

    /**
     * The RealmResults returned are tied to this repository's Realm. They cannot be used after
     * close() or from another thread.
     */
    public RealmResults<Message2> getMessages() {
        return realm.b(Message2.class).b();
    }
    /**
     * Looks the message up inside a transaction and returns it through cachedMessage. If execute
     * has not run by the time of the return, the value from an earlier call comes back.
     */
    public  Message2 getFirstMessage() {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The execute parameter named realm shadows the field.
                // CricketRepository.this.realm reaches the repository's own instance explicitly.
                RealmResults<Message2> messages = CricketRepository.this.realm.b(Message2.class).b();
                cachedMessage = messages.a();
            }
        });
        return cachedMessage;
    }

    public void addMessage(String text, String status) {
        // A new random UUID is generated per call, outside the transaction. Two messages with
        // identical text and status therefore still get different id values.
        String id = UUID.randomUUID().toString();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message2 message = realm.a(Message2.class, id);
                message.a(text);
                message.b(status);
            }
        });
    }

    /**
     * The results are queried before the transaction opens and captured by the anonymous
     * Transaction. messages must stay effectively final for that.
     */
    public void clearMessages() {
        RealmResults<Message2> messages = realm.b(Message2.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                messages.b();
            }
        });
    }
    /**
     * Matches only the ordered pair: id1 against user_id and id2 against friend_id, so the reverse
     * pair is not counted. When no ChatRecord exists at all, it returns 0 without running the
     * filtered query.
     */
    public  long countFriends(String id1, String id2) {
        if (realm.b(ChatRecord.class).a() > 0) {
            return realm.b(ChatRecord.class).a("user_id", id1).a("friend_id", id2).a();
        }
        return 0;

   }
    /**
     * Uses the same ordered-pair match as countFriends; swapping the arguments looks up the
     * reverse pair.
     */
    public  ChatRecord getFriendship(String userId, String friendId) {
        return realm.b(ChatRecord.class).a("user_id", userId).a("friend_id", friendId).c();
    }
    public  void removeFriend(String userId, String friendId) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Uses the field realm through CricketRepository.this, not the execute parameter
                // that shadows it.
                CricketRepository.this.realm.b(ChatRecord.class).a("user_id", userId).a("friend_id", friendId).b().b();

            }
        });
    }
    /**
     * Nothing here checks for an existing record with the same pair. countFriends can be used
     * first to detect one.
     */
    public  void addFriendship(String userId, String friendId, String status) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord friend = realm.a(ChatRecord.class);
                friend.a(userId);
                friend.b(friendId);
                friend.c(status);
            }
        });
    }
    /**
     * userId and friendId select the record by the same ordered pair as getFriendship. A null
     * status leaves the stored one unchanged.
     */
    public  void updateFriendship(String userId, String friendId, String status) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRecord friend = realm.b(ChatRecord.class).a("user_id", userId).a("friend_id", friendId).c();
                if(status!=null) friend.c(status);
            }
        });
    }

    public InningsStore getPreferences() {
        return realm.b(InningsStore.class).c();

    }

    public void clearPreferences() {
        InningsStore old = realm.b(InningsStore.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                 old.V();
            }
        });
    }

    /**
     * No existing InningsStore record is checked or cleared here. clearPreferences removes only
     * the one returned by realm.b(InningsStore.class).c().
     */
    public void addPreference(String payload) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InningsStore innings = realm.a(InningsStore.class);
                innings.a(payload);

            }
        });
    }

    /**
     * A null payload leaves the stored one unchanged.
     */
    public void updatePreference(String payload) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InningsStore innings = realm.b(InningsStore.class).c();
                if(payload!=null) innings.a(payload);
            }
        });
    }

    public  EventData getMatch() {
        return realm.b(EventData.class).c();

    }
    public  void clearMatches() {

        RealmResults<EventData> old = realm.b(EventData.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.b();
            }
        });

    }
    /**
     * Every argument is written as given, nulls included. updateMatch is the variant that skips
     * nulls.
     */
    public  void addMatch(String title, String country, String text, String status, String result, String info, String time, String date, String sport) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.a(EventData.class);
                match.b(title);
                match.c(country);
                match.d(text);
                match.e(status);
                match.f(result);
                match.g(info);
                match.a(time);
                match.h(date);
                match.i(sport);
            }
        });
    }
    /**
     * Each argument is applied only when it is non-null, so passing null for a field keeps its
     * stored value. Example: updateMatch(null, null, null, "LIVE", null, null, null, null, null)
     * changes only the value that e receives and leaves the other eight as they were.
     */
    public  void updateMatch(String title, String country, String text, String status, String result, String info, String time, String date, String sport) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (title != null) match.b(title);
                if (country != null) match.c(country);
                if (text != null) match.d(text);
                if (status != null) match.e(status);
                if (result != null) match.f(result);
                if (info != null) match.g(info);
                if (time != null) match.a(time);
                if (date != null) match.h(date);
                if (sport != null) match.i(sport);
            }
        });
    }
    /**
     * As in updateMatch, a null argument leaves the stored value unchanged. The same holds for the
     * other setMatch methods below.
     */
    public void setMatchTitle(String title) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (title != null) match.b(title);
            }
        });


    }
    public  void setMatchDate(String date) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (date != null) match.d(date);
            }
        });

    }
    public  void setMatchVenue(String venue) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (venue != null) match.e(venue);
            }
        });

    }
    public  void setMatchResult(String result) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (result != null) match.g(result);
            }
        });

    }
    public  void setMatchStatus(String status) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (status != null) match.a(status);
            }
        });

    }
    public  void setMatchOvers(String overs) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventData match = realm.b(EventData.class).c();
                if (overs != null) match.h(overs);
            }
        });

    }
    /**
     * Closes the instance opened in the constructor. RealmResults and records already handed out,
     * such as those from getMessages or getProfile, are tied to it and can no longer be used
     * afterwards. Call this once, when the repository is no longer needed.
     */
    public void close() {

        realm.close();
    }

    /**
     * Reassigned by every app-config accessor before use. The anonymous Transaction reads this
     * field when execute runs, not the value it had when the Transaction was created.
     */
    private AppConfig appConfig;

    public void clearAppConfig() {

        RealmResults<AppConfig> old = realm.b(AppConfig.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.b();
            }
        });

    }
    /**
     * No earlier AppConfig record is cleared here; clearAppConfig does that.
     */
    public void saveAppConfig(String simple, String time, String type, String token, String version, String espblogo, String cricapilogo, String localicon, String coinicon, String name, String nameAlt, String nameBackup, String nameFinal, String configName) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppConfig app = realm.a(AppConfig.class);
                app.d(simple);
                app.e(time);
                app.f(type);
                app.g(token);
                app.h(version);
                app.i(espblogo);
                app.j(cricapilogo);
                app.k(localicon);
                app.c(coinicon);
                // Each call overwrites the same value; only the last one is kept.
                app.b(name);
                app.b(nameAlt);
                app.b(nameBackup);
                app.b(nameFinal);
                app.a(configName);
            }
        });

    }
    /**
     * Writes every argument as given, nulls included, unlike updateMatch. configName has no
     * counterpart here, so the value that saveAppConfig passed to a stays as it was.
     */
    public void updateAppConfig(String simple, String time, String type, String token, String version, String espblogo, String cricapilogo, String localicon, String coinicon, String name, String nameAlt, String nameBackup, String nameFinal) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                AppConfig app = realm.b(AppConfig.class).c();
                app.d(simple);
                app.e(time);
                app.f(type);
                app.g(token);
                app.h(version);
                app.i(espblogo);
                app.j(cricapilogo);
                app.k(localicon);
                app.c(coinicon);
                // Each call overwrites the same value; only the last one is kept.
                app.b(name);
                app.b(nameAlt);
                app.b(nameBackup);
                app.b(nameFinal);
            }
        });

    }
    public String getAppConfigName() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.a();
    }
    public void setAppConfigName(String name) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // name.toString() throws NullPointerException for a null name, inside execute.
                appConfig.a(name.toString());
            }
        });
    }
    public String getAppConfigKey() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.b();
    }
    public void setAppConfigKey(String key) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.b(key);
            }
        });
    }
    /**
     * Shared by every JSONObject getter and reassigned on each call. Each call returns a new
     * object, so objects returned earlier are not changed by later calls.
     */
    private JSONObject jsonObject;
    /**
     * Returns an empty JSONObject when the stored text is not valid JSON. The empty object is
     * assigned first and stays in place when the parser throws JSONException, whose stack trace is
     * only printed. Every JSON getter below follows the same pattern.
     */
    public JSONObject getAppConfigJson() {
        try {
            jsonObject=new JSONObject();
            appConfig=realm.b(AppConfig.class).c();
            jsonObject=new JSONObject(appConfig.c());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * json.toString() throws NullPointerException for a null json. Every setter below that takes a
     * JSONObject or JSONArray needs a non-null argument for the same reason.
     */
    public void setAppConfigJson(JSONObject json) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.c(json.toString());
            }
        });
    }
    public String getAppConfigUrl() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.d();
    }
    /**
     * Unlike the profile setters, the value is passed on without a null check. The same is true
     * for the remaining app-config, scorecard, squad, stats and player setters.
     */
    public void setAppConfigUrl(String url) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.d(url);
            }
        });
    }
    public String getAppConfigPath() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.e();
    }
    public void setAppConfigPath(String path) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.e(path);
            }
        });
    }
    public String getAppConfigToken() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.f();
    }
    public void setAppConfigToken(String token) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.g(token);
            }
        });
    }
    public String getAppConfigRegion() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.g();
    }
    public void setAppConfigRegion(String region) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.j(region);
            }
        });
    }
    public String getAppConfigLocale() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.i();
    }
    public void setAppConfigLocale(String locale) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.l(locale);
            }
        });
    }
    public String getAppConfigTimezone() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.j();
    }
    public void setAppConfigTimezone(String timezone) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.m(timezone);
            }
        });
    }
    public String getAppConfigCurrency() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.k();
    }
    public void setAppConfigCurrency(String currency) {
        appConfig=realm.b(AppConfig.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                appConfig.n(currency);
            }
        });
    }
    public String getAppConfigLanguage() {
        appConfig=realm.b(AppConfig.class).c();
        return appConfig.h();
    }

    /**
     * Same role as appConfig, for the Scorecard accessors. It is queried again before each use and
     * read by the Transaction at execute time.
     */
    private Scorecard scorecard;
    public void clearScorecard() {

        RealmResults<Scorecard> old = realm.b(Scorecard.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.b();
            }
        });

    }


    // jsevinning2 is accepted but not stored.
    public void saveScorecard(JSONObject teamA, JSONObject teamB, JSONObject tossDetails, JSONObject results, JSONObject toss, JSONObject winner, JSONObject man, JSONObject umpires, JSONObject jsevinning1, JSONObject jsevinning2, JSONArray overs, JSONArray balls, int wickets, String location, String format, boolean winner2, boolean tie, boolean live, String timezone, String weather, String notes, String status, JSONObject playable, boolean payed, JSONObject jsevenning, String series) {

        // Every JSONObject and JSONArray argument is converted with toString(), so none may be
        // null; a null one throws NullPointerException inside execute. The a, b, c and d calls
        // resolve to different overloads by argument type: card.a(wickets) takes the int,
        // card.a(winner2) the boolean and card.a(series) the String.
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Scorecard card = realm.a(Scorecard.class);
                card.c(teamA.toString());
                card.d(teamB.toString());
                card.e(tossDetails.toString());
                // The l slot receives tossDetails here, so it starts with the same text as e.
                // updateScorecard fills it from jsevinning2 instead.
                card.l(tossDetails.toString());
                card.f(results.toString());
                card.g(toss.toString());
                card.h(winner.toString());
                card.i(man.toString());
                card.j(umpires.toString());
                card.k(jsevinning1.toString());
                card.m(overs.toString());
                card.n(balls.toString());
                card.a(wickets);
                card.o(location);
                card.p(format);
                card.a(winner2);
                card.b(tie);
                card.c(live);
                card.q(timezone);
                card.r(weather);
                card.s(notes);
                card.t(status);
                card.u(playable.toString());
                card.d(payed);
                card.b(jsevenning.toString());
                card.a(series);
            }
        });

    }

    /**
     * Follows the same null rules as saveScorecard. Unlike saveScorecard, it also needs a non-null
     * jsevinning2.
     */
    public void updateScorecard(JSONObject teamA, JSONObject teamB, JSONObject tossDetails, JSONObject results, JSONObject toss, JSONObject winner, JSONObject man, JSONObject umpires, JSONObject jsevinning1, JSONObject jsevinning2, JSONArray overs, JSONArray balls, int wickets, String location, String format, boolean winner2, boolean tie, boolean live, String timezone, String weather, String notes, String status, JSONObject playable, boolean payed, JSONObject jsevenning, String series) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Scorecard card =realm.b(Scorecard.class).c();
                 card.c(teamA.toString());
                card.d(teamB.toString());
                card.e(tossDetails.toString());
                card.l(jsevinning2.toString());
                card.f(results.toString());
                card.g(toss.toString());
                card.h(winner.toString());
                card.i(man.toString());
                card.j(umpires.toString());
                card.k(jsevinning1.toString());
                card.m(overs.toString());
                card.n(balls.toString());
                card.a(wickets);
                card.o(location);
                card.p(format);
                card.a(winner2);
                card.b(tie);
                card.c(live);
                card.q(timezone);
                card.r(weather);
                card.s(notes);
                card.t(status);
                card.u(playable.toString());
                card.d(payed);
                card.b(jsevenning.toString());
                card.a(series);
            }
        });

    }

    public JSONObject getScorecardTeamA() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.c());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    public void setScorecardTeamA(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.c(json.toString());
            }
        });
    }
    public JSONObject getScorecardTeamB() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.d());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * One JSON value is written through both d and f, so the two start out with identical text.
     */
    public void setScorecardTeamBAndToss(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.d(json.toString());
                scorecard.f(json.toString());
            }
        });
    }
    public void setScorecardTeamB(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.d(json.toString());
            }
        });
    }
    public JSONObject getScorecardToss() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.e());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * The same text goes to e, g and l in one transaction, so a single call keeps the three
     * identical.
     */
    public void setScorecardTossAndSummary(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.e(json.toString());
                scorecard.g(json.toString());
                scorecard.l(json.toString());
            }
        });
    }
    public JSONObject getScorecardResult() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.f());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Writes e and l together; g is left as it was, unlike setScorecardTossAndSummary.
     */
    public void setScorecardTossAndResult(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.e(json.toString());
                scorecard.l(json.toString());
            }
        });
    }
    public JSONObject getScorecardSummary() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.g());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public void setScorecardResultAndSummary(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.f(json.toString());
                scorecard.h(json.toString());
            }
        });
    }
    public JSONObject getScorecardPlayerOfMatch() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.h());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public void setScorecardSummaryAndPom(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.g(json.toString());
                scorecard.i(json.toString());
            }
        });
    }
    public JSONObject getScorecardUmpires() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.i());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public JSONObject getScorecardScore() {
        try {
            jsonObject=new JSONObject();
            scorecard=realm.b(Scorecard.class).c();
            jsonObject=new JSONObject(scorecard.j());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public void setScorecardPlayerOfMatch(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.h(json.toString());
            }
        });
    }
    public void setScorecardScore(JSONObject json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.l(json.toString());
            }
        });
    }
    /**
     * Shared by every JSONArray getter, the same way jsonObject is shared by the JSONObject
     * getters. Each call assigns a new array.
     */
    private JSONArray jsonArray;
    /**
     * Falls back to an empty JSONArray when the stored text does not parse, as the JSONObject
     * getters do.
     */
    public  JSONArray getScorecardOvers() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.b(Scorecard.class).c();
            jsonArray=new JSONArray(scorecard.k());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public void setScorecardOvers(JSONArray json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.m(json.toString());
            }
        });
    }
    public JSONArray getScorecardBalls() {
        try {
            jsonArray=new JSONArray();
            scorecard=realm.b(Scorecard.class).c();
            jsonArray=new JSONArray(scorecard.l());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public void setScorecardBalls(JSONArray json) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.n(json.toString());
            }
        });
    }
    public  int getScorecardWickets() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.m();
    }
    public void setScorecardWickets(int number) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.a(number);
            }
        });
    }
    public String getScorecardVenue() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.n();
    }
    public void setScorecardVenue(String venue) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.o(venue);
            }
        });
    }
    public String getScorecardSeries() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.o();
    }
    public void setScorecardSeries(String series) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.p(series);
            }
        });
    }
    public  boolean isScorecardFinished() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.p();
    }
    public  void setScorecardFinished(boolean finished) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.a(finished);
            }
        });
    }
    public  void setScorecardDrawn(boolean drawn) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.b(drawn);
            }
        });
    }
    public String getScorecardWeather() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.q();
    }
    public void setScorecardWeather(String weather) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.r(weather);
            }
        });
    }
    public  String getScorecardNotes() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.r();
    }
    public String getScorecardStatus() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.s();
    }
    public  void setScorecardLive(boolean live) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.d(live);
            }
        });
    }

    public String getScorecardId() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.b();
    }
    public void setScorecardId(JSONObject winner) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.b(winner.toString());
            }
        });
    }
    public  String getScorecardTitle() {
        scorecard=realm.b(Scorecard.class).c();
        return scorecard.a();
    }
    public  void setScorecardTitle(String title) {
        scorecard=realm.b(Scorecard.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                scorecard.a(title);
            }
        });
    }

    /**
     * Holds the Squad record for the squad accessors. It is queried again before each use and read
     * by the Transaction at execute time.
     */
    private Squad auction;
    public void clearSquad() {

        RealmResults<Squad> old = realm.b(Squad.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.b();
            }
        });
    }
    /**
     * opponent_image goes to b, which updateSquad does not touch, so b keeps the value written
     * here.
     */
    public void saveSquad(String id, String winner, String opponent_name, String opponent_runs, String opponent_wickets, String opponent_overs, String opponent_players, String opponent_team, String opponent_squad, String opponent_batting, String opponent_key, String opponent_category, String opponent_city, String opponent_image) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Squad teams = realm.a(Squad.class);
                teams.d(id);
                teams.e(winner);
                teams.f(opponent_name);
                teams.g(opponent_runs);
                teams.h(opponent_wickets);
                teams.c(opponent_overs);
                teams.i(opponent_players);
                teams.j(opponent_team);
                teams.k(opponent_squad);
                teams.l(opponent_batting);
                teams.m(opponent_key);
                teams.n(opponent_category);
                teams.o(opponent_city);
                teams.b(opponent_image);
            }
        });

    }
    /**
     * Writes all thirteen arguments as given, nulls included. b, written by saveSquad and
     * setSquadRoster, is left as it is.
     */
    public void updateSquad(String id, String winner, String opponent_name, String opponent_runs, String opponent_wickets, String opponent_overs, String opponent_players, String opponent_team, String opponent_squad, String opponent_batting, String opponent_key, String opponent_category, String opponent_city) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Squad teams =realm.b(Squad.class).c();
                teams.d(id);
                teams.e(winner);
                teams.f(opponent_name);
                teams.g(opponent_runs);
                teams.h(opponent_wickets);
                teams.c(opponent_overs);
                teams.i(opponent_players);
                teams.j(opponent_team);
                teams.k(opponent_squad);
                teams.l(opponent_batting);
                teams.m(opponent_key);
                teams.n(opponent_category);
                teams.o(opponent_city);
            }
        });

    }
    public  String getSquadName() {
        auction=realm.b(Squad.class).c();
        return auction.a();
    }
    public  void setSquadName(String name) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.a(name);
            }
        });
    }
    public  String getSquadCaptain() {
        auction=realm.b(Squad.class).c();
        return auction.d();
    }
    public  String getSquadCoach() {
        auction=realm.b(Squad.class).c();
        return auction.e();
    }
    public  String getSquadManager() {
        auction=realm.b(Squad.class).c();
        return auction.f();
    }
    public  void setSquadManager(String manager) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.f(manager);
            }
        });
    }
    /**
     * Here the empty array is assigned before the try. The effect is the same as in the other
     * getters: malformed text yields an empty array.
     */
    public  JSONArray getSquadPlayers() {
        jsonArray=new JSONArray();
        try {
            auction=realm.b(Squad.class).c();
            jsonArray=new JSONArray(auction.g());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public  void setSquadPlayers(JSONArray json) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.g(json.toString());
            }
        });
    }
    public  JSONObject getSquadStats() {
        jsonObject=new JSONObject();
        try {
            auction=realm.b(Squad.class).c();
            jsonObject=new JSONObject(auction.h());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setSquadStats(JSONObject json) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.h(json.toString());
            }
        });
    }
    public  JSONObject getSquadBench() {
        jsonObject=new JSONObject();
        try {
            auction=realm.b(Squad.class).c();
            jsonObject=new JSONObject(auction.c());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setSquadBench(JSONObject json) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.c(json.toString());
            }
        });
    }
    public  JSONObject getSquadKit() {
        jsonObject=new JSONObject();
        try {
            auction=realm.b(Squad.class).c();
            jsonObject=new JSONObject(auction.i());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setSquadKit(JSONObject json) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.i(json.toString());
            }
        });
    }
    public  String getSquadKitColor() {
        auction=realm.b(Squad.class).c();
        return auction.j();
    }
    public  void setSquadKitColor(String color) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.j(color);
            }
        });
    }
    public  String getSquadLogo() {
        auction=realm.b(Squad.class).c();
        return auction.k();
    }
    public  void setSquadLogo(String logo) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.k(logo);
            }
        });
    }
    public  String getSquadHomeGround() {
        auction=realm.b(Squad.class).c();
        return auction.l();
    }
    public  void setSquadHomeGround(String home) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.l(home);
            }
        });
    }
    public  JSONObject getSquadSchedule() {
        jsonObject=new JSONObject();
        try {
            auction=realm.b(Squad.class).c();
            jsonObject=new JSONObject(auction.m());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  String getSquadNotes() {
        auction=realm.b(Squad.class).c();
        return auction.n();
    }
    /**
     * Blanks the value that setSquadVenue writes before storing notes, and setSquadVenue does the
     * reverse. Of the two, only the latest call leaves a non-empty value. Example:
     * setSquadVenue("X") followed by setSquadNotes("Y") leaves o as "" and n as "Y".
     */
    public  void setSquadNotes(String notes) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.o("");
                auction.n(notes);
            }
        });
    }
    public  String getSquadVenue() {
        auction=realm.b(Squad.class).c();
        return auction.o();
    }
    /**
     * Mirror of setSquadNotes: it blanks n before writing o.
     */
    public  void setSquadVenue(String venue) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.n("");
                auction.o(venue);
            }
        });
    }
    public  JSONObject getSquadRoster() {
        jsonObject=new JSONObject();
        try {
            auction=realm.b(Squad.class).c();
            jsonObject=new JSONObject(auction.b());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Takes raw text rather than a JSONObject and stores it as given. getSquadRoster parses it and
     * returns an empty object if the text is not valid JSON.
     */
    public  void setSquadRoster(String json) {
        auction=realm.b(Squad.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                auction.b(json);
            }
        });
    }
    /**
     * Same role as scorecard, for the Stats accessors.
     */
    private Stats stats;
    public  void clearStats() {

        RealmResults<Stats> old = realm.b(Stats.class).b();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                old.b();
            }
        });
    }

    public void saveStats(String id, String category, String title, String text, String info, String time, String date, String sport, String country, String city, String league, String text1, String time1) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Stats pushed = realm.a(Stats.class);
                pushed.a(id);
                pushed.b(category);
                pushed.c(title);
                pushed.d(text);
                pushed.e(info);
                pushed.f(time);
                pushed.g(date);
                pushed.h(sport);
                pushed.i(country);
                pushed.j(city);
                pushed.k(league);
                pushed.l(text1);
                pushed.m(time1);
            }
        });
    }
    /**
     * The argument order differs from saveStats: title comes after text1 here, not third. Passing
     * a saveStats argument list unchanged shifts the values. Example: ("1", "cat", "T", "body",
     * ...) stores "T" through d and "body" through e, and c then receives whatever sits in the
     * twelfth position.
     */
    public void updateStats(String id, String category, String text, String info, String time, String date, String sport, String country, String city, String league, String text1, String title, String time1) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Stats pushed = realm.b(Stats.class).c();
                pushed.a(id);
                pushed.b(category);
                pushed.c(title);
                pushed.d(text);
                pushed.e(info);
                pushed.f(time);
                pushed.g(date);
                pushed.h(sport);
                pushed.i(country);
                pushed.j(city);
                pushed.k(league);
                pushed.l(text1);
                pushed.m(time1);
            }
        });
    }
    public  String getStatsId() {
        stats=realm.b(Stats.class).c();
        return stats.a();
    }
    public  JSONObject getStatsBatting() {
        jsonObject=new JSONObject();
        try {
            stats=realm.b(Stats.class).c();
            jsonObject=new JSONObject(stats.b());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setStatsBatting(JSONObject json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.b(json.toString());
            }
        });
    }
    public  JSONObject getStatsBowling() {
        jsonObject=new JSONObject();
        try {
            stats=realm.b(Stats.class).c();
            jsonObject=new JSONObject(stats.c());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setStatsBowling(JSONObject json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.c(json.toString());
            }
        });
    }
    public  JSONArray getStatsFielding() {
        jsonArray=new JSONArray();
        try {
            stats=realm.b(Stats.class).c();
            jsonArray=new JSONArray(stats.d());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public  void setStatsFielding(JSONArray json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.d(json.toString());
            }
        });
    }
    public  JSONArray getStatsRecords() {
        jsonArray=new JSONArray();
        try {
            stats=realm.b(Stats.class).c();
            jsonArray=new JSONArray(stats.e());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public  void setStatsRecords(JSONArray json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.e(json.toString());
            }
        });
    }
    public  String getStatsSeason() {
        stats=realm.b(Stats.class).c();
        return stats.f();
    }
    public  String getStatsTeam() {
        stats=realm.b(Stats.class).c();
        return stats.g();
    }
    public  void setStatsTeam(JSONObject json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.g(json.toString());
            }
        });
    }
    public  String getStatsRank() {
        stats=realm.b(Stats.class).c();
        return stats.h();
    }
    public  void setStatsRank(String rank) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.h(rank);
            }
        });
    }
    public  String getStatsAverage() {
        stats=realm.b(Stats.class).c();
        return stats.i();
    }
    public  void setStatsAverage(String average) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.i(average);
            }
        });
    }
    public  String getStatsStrikeRate() {
        stats=realm.b(Stats.class).c();
        return stats.j();
    }
    public  void setStatsStrikeRate(String rate) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.k(rate);
            }
        });
    }
    public  String getStatsEconomy() {
        stats=realm.b(Stats.class).c();
        return stats.k();
    }
    public  void setStatsEconomy(String economy) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.l(economy);
            }
        });
    }

    public  JSONArray getStatsHistory() {
        jsonArray=new JSONArray();
        try {
            stats=realm.b(Stats.class).c();
            jsonArray=new JSONArray(stats.l());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public  void setStatsHistory(JSONArray json) {
        stats=realm.b(Stats.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                stats.m(json.toString());
            }
        });
    }
    /**
     * Same role as scorecard, for the Player accessors.
     */
    private Player player;

    /**
     * The boolean city goes to the a(boolean) overload and text1 to a(String). These are different
     * methods despite sharing a name.
     */
    public  void savePlayer(String category, String title, String text, String info, String time, String date, String sport, String country, boolean city, String league, String text1) {

        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Player derby = realm.a(Player.class);
                derby.d(category);
                derby.e(title);
                derby.f(text);
                derby.g(info);
                derby.h(time);
                derby.i(date);
                derby.c(sport);
                derby.b(country);
                derby.a(city);
                derby.j(league);
                derby.a(text1);
            }
        });

    }
    /**
     * Writes only seven fields, nulls included. The values that savePlayer passed to b, j and both
     * a overloads are left as they were.
     */
    public  void updatePlayer(String category, String title, String text, String info, String time, String date, String sport) {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Player derby =realm.b(Player.class).c();
                derby.d(category);
                derby.e(title);
                derby.f(text);
                derby.g(info);
                derby.h(time);
                derby.c(sport);
                derby.i(date);
            }
        });

    }

    public  String getPlayerName() {
        player=realm.b(Player.class).c();
        return player.a();
    }
    public  void setPlayerName(String name) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // name.toString() throws NullPointerException for a null name, inside execute.
                player.a(name.toString());
            }
        });
    }
    public  boolean isPlayerActive() {
        player=realm.b(Player.class).c();
        return player.b();
    }
    public  void setPlayerActive(boolean active) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.a(active);
            }
        });
    }
    public  String getPlayerRole() {
        player=realm.b(Player.class).c();
        return player.c();
    }
    public  void setPlayerRole(String role) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.b(role);
            }
        });
    }
    public  String getPlayerTeam() {
        player=realm.b(Player.class).c();
        return player.d();
    }
    public  void setPlayerTeam(String team) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.c(team);
            }
        });
    }
    public  String getPlayerCountry() {
        player=realm.b(Player.class).c();
        return player.e();
    }
    public  void setPlayerCountry(String country) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.d(country);
            }
        });
    }
    public  JSONObject getPlayerStats() {
        try {
            jsonObject=new JSONObject();
            player=realm.b(Player.class).c();
            jsonObject=new JSONObject(player.f());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setPlayerStats(JSONObject json) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.e(json.toString());
            }
        });
    }
    public  String getPlayerBattingStyle() {
        player=realm.b(Player.class).c();
        return player.g();
    }
    public  void setPlayerBattingStyle(String style) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.f(style);
            }
        });
    }
    public  JSONObject getPlayerBowlingStats() {
        try {
            jsonObject=new JSONObject();
            player=realm.b(Player.class).c();
            jsonObject=new JSONObject(player.h());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public  void setPlayerBowlingStats(JSONObject json) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.h(json.toString());
            }
        });
    }
    public  String getPlayerBowlingStyle() {
        player=realm.b(Player.class).c();
        return player.i();
    }
    public  void setPlayerBowlingStyle(String style) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.i(style);
            }
        });
    }
    public  String getPlayerPhoto() {
        player=realm.b(Player.class).c();
        return player.j();
    }
    public  void setPlayerPhoto(String photo) {
        player=realm.b(Player.class).c();
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                player.j(photo);
            }
        });
    }



}
