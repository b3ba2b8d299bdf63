/*
 * Thin wrapper over a list of JSON objects whose index and last-element lookups give a new empty
 * object rather than failing past the end.
 */
package mn.mta.vatps;

import java.util.ArrayList;

import org.json.JSONObject;

public class Collection {

    ArrayList<JSONObject> collection;

    public Collection() {
        this.collection = new ArrayList<JSONObject>();
    }

    /**
     * Returns the backing list itself, so changes made through it show in this collection.
     */
    public ArrayList<JSONObject> getCollection() {
        return collection;
    }

    public int size() {
        return collection.size();
    }

    public void addCollection(JSONObject item) {
        collection.add(item);
    }

    /**
     * ArrayList.add throws for an index below zero or above size; an index equal to size appends.
     */
    public void insertAt(JSONObject item, int i){
        collection.add(i, item);
    }

    /**
     * An index at or past the end gives a fresh empty object; a negative index still throws from
     * get.
     */
    public JSONObject elementAt(int index) {
        if (index < collection.size()) {
            return collection.get(index);
        } else {
            return new JSONObject();
        }
    }

    public JSONObject lastElement() {
        if (collection.size() > 0) {
            return collection.get(collection.size() - 1);
        }
        return new JSONObject();
    }
}
