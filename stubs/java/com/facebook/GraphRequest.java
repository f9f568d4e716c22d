// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.38). The Graph API is Facebook's
// server; here /me answers from the test identity `me` and /me/friends from `myFriends` (tests may
// replace both), keeping only the fields the request asks for in its "fields" parameter.
// Callbacks arrive on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The Facebook user the stand-in logs in. */
    public static JSONObject me = testUser();
    /** That user's friends who use the app. */
    public static JSONArray myFriends = new JSONArray();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers from the static test data on a later main-looper turn, with no network call. The SDK
     * sends the request to the Graph API off the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (objectCallback != null) {
                        objectCallback.onCompleted(onlyAskedFields(me), new GraphResponse());
                    } else {
                        JSONArray friends = new JSONArray();
                        for (int i = 0; i < myFriends.length(); i++) {
                            friends.put(onlyAskedFields(myFriends.getJSONObject(i)));
                        }
                        arrayCallback.onCompleted(friends, new GraphResponse());
                    }
                } catch (JSONException e) {
                    // Throws on the main thread. The SDK instead reports a failed request to the
                    // callback through the GraphResponse's error.
                    throw new FacebookException(e.getMessage());
                }
            }
        });
    }

    private JSONObject onlyAskedFields(JSONObject user) throws JSONException {
        String fields = parameters.getString("fields");
        // With no fields parameter, this stub copies every field. The Graph API then returns only
        // default fields such as id and name.
        if (fields == null) {
            return new JSONObject(user.toString());
        }
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (user.has(field)) {
                answer.put(field, user.get(field));
            }
        }
        return answer;
    }

    private static JSONObject testUser() {
        JSONObject user = new JSONObject();
        try {
            user.put("id", "10000000001");
            user.put("name", "Test Player");
            user.put("email", "test.player@example.com");
            user.put("gender", "male");
            user.put("birthday", "01/01/1990");
            user.put("token_for_business", "tfb-10000000001");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }
}
