// Stand-in for the app's backend database: the in-memory data the stand-in server's routes share.
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the routes remember between requests. Routes run one at a time while holding this
 * object's lock, so the maps are plain; code outside a route (tests) should read them inside
 * synchronized (store) { ... }.
 */
public class Store {

    /** user _id -> the user's profile, the object the app saves as its profile (has "_id"). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** user _id -> the device the user last logged in from (the logged_in request body). */
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, JSONObject> events = new LinkedHashMap<>();
    public final Map<String, JSONObject> matches = new LinkedHashMap<>();
    public final Map<String, JSONObject> communities = new LinkedHashMap<>();
    public final Map<String, JSONObject> playgroups = new LinkedHashMap<>();
    /** user _id -> wallet. */
    public final Map<String, JSONObject> wallets = new LinkedHashMap<>();
    public final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Map<String, JSONObject>> collections = new HashMap<>();
    private long counter;

    /** A named collection (id -> object) for anything the fields above do not cover. */
    public synchronized Map<String, JSONObject> collection(String name) {
        Map<String, JSONObject> c = collections.get(name);
        if (c == null) {
            c = new LinkedHashMap<>();
            collections.put(name, c);
        }
        return c;
    }

    /** A new 24-hex-digit id in the shape of the real backend's ids (seconds + counter). */
    public synchronized String newId() {
        counter++;
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, counter);
    }
}
