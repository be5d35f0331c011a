/*
 * Stand-in for Firebase's DataSnapshot: one node of the local JSON tree (null where the node is
 * absent, as the real snapshot's value is).
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class DataSnapshot {
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node == null || node.isJsonNull() ? null : node;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null);
    }

    /** Strings, booleans and numbers (Long, or Double with a fraction) as the real client gives them. */
    public Object getValue() {
        if (node == null)
            return null;
        if (!node.isJsonPrimitive())
            return new Gson().fromJson(node, Object.class);
        JsonPrimitive value = node.getAsJsonPrimitive();
        if (value.isBoolean())
            return value.getAsBoolean();
        if (value.isNumber()) {
            double number = value.getAsDouble();
            return number == Math.rint(number) ? (Object) value.getAsLong() : (Object) number;
        }
        return value.getAsString();
    }

    public <T> T getValue(Class<T> type) {
        return node == null ? null : new Gson().fromJson(node, type);
    }
}
