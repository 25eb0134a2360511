/*
 * Gson adapter that accepts either a JSON array or a single JSON object for the target type. A
 * lone object is wrapped in a one-element array, so both shapes go through the same array
 * conversion. Null input gives null, and any other element kind throws.
 */
package com.renvilia.spotlime.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Il Deserializer personalizzato per un oggetto generico di tipo JsonArray
 */
public class JsonArrayDeserializer<T> implements JsonDeserializer<T> {

	@Override
	public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		T deserializedObject = null;
		if (jsonElement != null) {
			final JsonArray jsonArray;
			if (jsonElement.isJsonArray()) {
				jsonArray = jsonElement.getAsJsonArray();
			} else if (jsonElement.isJsonObject()) {
				JsonObject jsonObject = jsonElement.getAsJsonObject();
				jsonArray = new JsonArray();
				jsonArray.add(jsonObject);
			} else {
				throw new JsonParseException("unable to parse jsonElement");
			}

			// A new default Gson does the conversion instead of the context, so adapters
			// registered on the calling Gson, this one included, are not applied here.
			deserializedObject = new Gson().fromJson(jsonArray, typeOfT);
		}

		return deserializedObject;
	}

}
