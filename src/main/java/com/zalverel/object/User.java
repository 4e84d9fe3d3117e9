/*
 * Holds an author's id and name parsed from the server's JSON. It keeps the JSON text itself, so
 * the database can store it and rebuild an equal User later.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A post's author; the database keeps the server's JSON form of it. */
public class User implements Serializable {
    public int id;
    public String name;
    private final String json;

    public User(JSONObject json) throws JSONException {
        this.json = json.toString();
        // optInt gives 0 when id is absent, while getString throws when name is.
        id = json.optInt("id");
        name = json.getString("name");
    }

    public String encodeForSQLite() {
        return json;
    }

    public static User decodeForSQLite(String encoded) {
        try {
            // A null stays null and text that does not parse gives null, so readers must allow for
            // no author.
            return encoded == null ? null : new User(new JSONObject(encoded));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
