package com.renvilia.spotlime.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Il Deserializer personalizzato per l'array di stringhe
 */
public class StringArrayDeserializer implements JsonDeserializer<String[]> {

	@Override
	public String[] deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		return parseStringArray(jsonElement, typeOfT, context);
	}

	/**
	 * Il parsing dell'array di stringhe
	 * @param jsonElement JsonElement recuperato dala chiamda
	 * @param typeOfT Tipo da dover parsare
	 * @param context Contesto dell'elemento
	 * @return Il risultato in formato stringhe
	 */
	public String[] parseStringArray(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		String[] result = null;
		if (jsonElement != null) {
			if (jsonElement.isJsonArray()) {
				JsonArray jsonArray = jsonElement.getAsJsonArray();
				result = new String[jsonArray.size()];
				int i = 0;
				for (JsonElement stringJson : jsonArray) {
					// The index follows the iteration order, so the result has exactly
					// jsonArray.size() slots, all filled.
					result[i++] = context.deserialize(stringJson, String.class);
				}
			} else if (jsonElement.toString().startsWith("\"") && jsonElement.toString().endsWith("\"")) {
				result = new String[] { context.deserialize(jsonElement, String.class) };
			} else {
				throw new JsonParseException("unable to parse jsonElement");
			}
		}
		return result;
	}

}
