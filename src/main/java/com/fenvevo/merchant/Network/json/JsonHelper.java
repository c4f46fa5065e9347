/*
 * Wraps one Gson instance whose naming strategy turns the models' field names into the back end's
 * snake_case keys, and reports every read or write failure as a JsonParsingException. parseModel
 * and toJson share that instance, so a field maps to the same key in both directions.
 */
package com.fenvevo.merchant.Network.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;

/**
 * Reads the back end's JSON into the SDK's models. The models name their fields mSomeName; the
 * back end calls them some_name (a @SerializedName name wins).
 */
public class JsonHelper {

    private final Gson mGson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            String name = field.getName();
            // A leading m counts as a prefix only when a capital follows it, so mRate becomes Rate
            // but a field named mode stays mode.
            if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
                name = name.substring(1);
            }
            StringBuilder json = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // Each capital after the first character gets an underscore before it and is
                // lowercased, so TransactionId becomes transaction_id; the i > 0 test keeps a
                // leading capital from producing a leading underscore.
                if (Character.isUpperCase(c)) {
                    if (i > 0) {
                        json.append('_');
                    }
                    json.append(Character.toLowerCase(c));
                } else {
                    json.append(c);
                }
            }
            return json.toString();
        }
    }).create();

    public <T> T parseModel(String json, Class<T> model) throws JsonParsingException {
        try {
            T parsed = mGson.fromJson(json, model);
            // A null result is reported as a failure as well, so callers never get null back.
            if (parsed == null) {
                throw new JsonParsingException("No " + model.getSimpleName() + " in " + json);
            }
            return parsed;
        } catch (JsonParseException e) {
            // Gson's syntax errors are JsonParseExceptions, so malformed text and type mismatches
            // both end here, with the raw JSON kept in the message.
            throw new JsonParsingException("Not a " + model.getSimpleName() + ": " + json, e);
        }
    }

    /** The model as the back end reads it. */
    public String toJson(Object model) throws JsonParsingException {
        try {
            return mGson.toJson(model);
        } catch (JsonIOException e) {
            throw new JsonParsingException("Can't write " + model.getClass().getSimpleName(), e);
        }
    }
}
