// Stand-in for scionoftech.json.JsonDocument (unknown small JSON helper library, no artifact
// served; re-created over org.json): a JSON object as an insertion-ordered java.util.Map whose
// toString() is JSON text. get(key) gives the raw value (null when absent).
package scionoftech.json;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class JsonDocument extends LinkedHashMap<String, Object> {

    public JsonDocument() {
    }

    /** The value under key, which must be a JSON object. */
    public JsonDocument getDocument(String key) {
        return (JsonDocument) get(key);
    }

    /** The value under key, which must be a JSON array. */
    public JsonList getArray(String key) {
        return (JsonList) get(key);
    }

    /** The value under key as text, as JSONObject.getString gives it. */
    public String getString(String key) {
        return String.valueOf(value(key));
    }

    /** The value under key as an int (a number, or text holding one), as JSONObject.getInt does. */
    public int getInt(String key) {
        Object value = value(key);
        return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }

    private Object value(String key) {
        Object value = get(key);
        if (value == null) {
            throw new IllegalArgumentException("No value for " + key);
        }
        return value;
    }
}
