package com.brirevio.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.brirevio.dataeyesdk.NotificationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Turns the SDK's results into JSON for JavaScript: the data classes of DataEyeAPI by their public
 * fields, under the fields' names. An absent result (unknown id) is an empty object.
 */
class Mapper {

    /**
     * Null becomes JSONObject.NULL, so the field's key stays in the output with a JSON null.
     */
    private Object toJson(Object value) throws JSONException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? JSONObject.NULL : value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(item));
            return array;
        }
        // Only object arrays are listed here. A primitive array falls through to the public-field
        // branch below.
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) array.put(toJson(item));
            return array;
        }
        JSONObject object = new JSONObject();
        // getFields returns public fields, including inherited ones. Static ones are skipped so
        // constants never show up as data.
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                object.put(field.getName(), toJson(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return object;
    }

    JSONObject toJsonObject(Object info) {
        try {
            // A null result becomes {} rather than JSON null, so JavaScript always gets an object.
            return info == null ? new JSONObject() : (JSONObject) toJson(info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject toJsonObject(long value) {
        try {
            // For example, 42 gives {"value":42}.
            return new JSONObject().put("value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject toJsonObject(NotificationMessage message) {
        JSONObject object = new JSONObject();
        if (message == null) return object;
        try {
            // org.json removes a key whose value is null, so null getters leave their key out.
            return object.put("id", message.getId())
                    .put("data", message.getData())
                    .put("time", message.getTime())
                    .put("status", message.getStatus())
                    .put("feedbackStatus", message.getFeedbackStatus())
                    .put("topic", message.getTopic())
                    .put("title", message.getTitle())
                    .put("summary", message.getSummary())
                    .put("display", message.getDisplay());
        } catch (JSONException e) {
            // A JSONException here can only come from a NaN or infinite number, and it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A broadcast of the SDK: its action and its extras.
     */
    JSONObject toJsonObject(Intent intent) throws JSONException {
        // An extra named "action" replaces this entry.
        JSONObject object = new JSONObject().put("action", intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // wrap returns null for values it cannot convert, and put then drops that key.
            for (String key : extras.keySet()) object.put(key, JSONObject.wrap(extras.get(key)));
        }
        return object;
    }

    JSONArray toJsonArray(Collection<?> list) {
        try {
            return (JSONArray) toJson(list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
