// Stand-in for scionoftech.json.JsonParser, a small JSON helper library the app was built with;
// no artifact of it is served anywhere, so this re-creates the part the app calls, over org.json.
// JSON objects become JsonDocument (a Map), arrays JsonList (a List), nested ones likewise;
// strings, numbers, booleans and JSONObject.NULL stay as org.json reads them.
package scionoftech.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

public final class JsonParser {

    private JsonParser() {
    }

    /**
     * Parses JSON text: an array gives a JsonList, an object a JsonDocument, handed back as the
     * type the caller assigns it to (a mismatch throws ClassCastException there). Malformed text
     * throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json) {
        try {
            return (T) convert(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not JSON: " + json, e);
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JsonDocument document = new JsonDocument();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                document.put(key, convert(object.get(key)));
            }
            return document;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JsonList list = new JsonList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
