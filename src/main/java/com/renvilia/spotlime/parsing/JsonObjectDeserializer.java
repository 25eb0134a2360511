/*
 * Gson adapter that turns a JSON object or a JSON array into one object of the target type. An
 * object is used as it is, and from an array only the first element is taken and the rest are
 * ignored. Null input gives null, and primitives throw.
 */
package com.renvilia.spotlime.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Il Deserializer personalizzato per un oggetto generico di tipo JsonObject
 */
public class JsonObjectDeserializer<T> implements JsonDeserializer<T> {

	@Override
	public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		T deserializedObject = null;
		if (jsonElement != null) {
			final JsonObject jsonObject;
			if (jsonElement.isJsonObject()) {
				jsonObject = jsonElement.getAsJsonObject();
			} else if (jsonElement.isJsonArray()) {
				jsonObject = jsonElement.getAsJsonArray().get(0).getAsJsonObject();
			} else {
				throw new JsonParseException("unable to parse jsonElement");
			}
			// The conversion uses a fresh default Gson, so adapters registered on the caller's
			// Gson do not take part.
			deserializedObject = new Gson().fromJson(jsonObject, typeOfT);
		}
		return deserializedObject;
	}

}
