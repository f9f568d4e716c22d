// Stand-in for scionoftech.json.JsonList (unknown small JSON helper library, no artifact served;
// re-created over org.json): a JSON array as a java.util.List whose toString() is JSON text.
package scionoftech.json;

import org.json.JSONArray;

import java.util.ArrayList;

public class JsonList extends ArrayList<Object> {

    public JsonList() {
    }

    /** The element at index, which must be a JSON object. */
    public JsonDocument getDocument(int index) {
        return (JsonDocument) get(index);
    }

    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}
