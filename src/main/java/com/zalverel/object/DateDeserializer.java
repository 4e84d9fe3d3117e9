/*
 * Lets Gson turn a JSON date string into a Date by delegating to Post.getDateFromRawValue, so
 * server dates and stored dates are parsed the same way.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/** Reads the server's dates, "yyyy-MM-dd kk:mm:ss". */
public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return Post.getDateFromRawValue(json.getAsString());
    }
}
