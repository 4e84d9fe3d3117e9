/*
 * Lets Gson build an ImageStructure from a JSON array, taking its first three entries as url,
 * width and height and ignoring any others.
 */
package com.zalverel.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/** Reads an image size in WordPress's form: [url, width, height, is_intermediate]. */
public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {
    @Override
    public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray size = json.getAsJsonArray();
        // Needs at least three entries; e.g. ["a.jpg", 300, 200, true] gives a.jpg at 300 by 200.
        return new Image.ImageStructure(size.get(0).getAsString(), size.get(1).getAsInt(), size.get(2).getAsInt());
    }
}
