/*
 * Turns org.json objects into app entities: each subclass implements build(JSONObject) for one
 * entity type, and the inherited build(JSONArray) applies it element by element. The protected
 * getters wrap org.json reads so that a missing or JSON-null field gives null, an empty list or a
 * caller-supplied default instead of an exception.
 */
package com.training.service.builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDataEntityBuilder<T> {


    /**
     * Marker that each subclass's nested Field interface extends to hold its JSON key constants.
     */
    public interface Field {
    }

    public abstract T build(JSONObject json) throws Exception;

    /**
     * Calls the subclass's build(JSONObject) for every element in array order, so the result has
     * the same length and order; an element that is not an object or fails to build aborts the
     * whole list.
     */
    public List<T> build(JSONArray jsonArray) throws Exception {
        List<T> entities = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            entities.add(build(jsonArray.getJSONObject(i)));
        }
        return entities;
    }

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case yields
     * null here.
     */
    protected String getStringOrNullValue(JSONObject jsonObject, String field) throws JSONException {

        String result = null;

        if (!jsonObject.isNull(field)) {
            result = jsonObject.getString(field);
        }

        return result;
    }

    /**
     * An absent or null array gives a new empty list, never null; otherwise every element is read
     * with getString in array order.
     */
    protected List<String> getStringListValue(JSONObject jsonObject, String field) throws JSONException {

        List< String > list;

        if (jsonObject.isNull(field)) {
            list = new ArrayList<>(0);
        }
        else {
            JSONArray array = jsonObject.getJSONArray(field);

            list = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }

        return list;
    }

    /**
     * Same null handling as getStringOrNullValue, except that the absent or null case returns
     * defaultValue.
     */
    protected String getString(JSONObject jsonObject, String field, String defaultValue) throws JSONException {

        String value = null;

        if (!jsonObject.isNull(field)) {
            value = jsonObject.getString(field);
        }
        else {
            value = defaultValue;
        }

        return value;
    }

}
