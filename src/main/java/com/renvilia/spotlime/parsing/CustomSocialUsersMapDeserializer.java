package com.renvilia.spotlime.parsing;

import android.annotation.SuppressLint;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renvilia.spotlime.model.SocialDetails;
import com.renvilia.spotlime.model.SocialUser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Il Deserializer personalizzato per i dettagli social di utente
 */
public class CustomSocialUsersMapDeserializer implements JsonDeserializer<Map<Long, SocialUser>> {

	@SuppressLint("UseSparseArrays")
	@Override
	public Map<Long, SocialUser> deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		return parseSocialUsersMap(jsonElement, typeOfT, context);
	}

	/**
	 * Il Parsing del risultato sotto forma di Lista utenti
	 * @param jsonElement JsonElement recuperato dala chiamda
	 * @param typeOfT Tipo da dover parsare
	 * @param context Contesto dell'elemento
	 * @return Il risultato in formato Map
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Long, SocialUser> parseSocialUsersMap(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		// A null element yields a null map, not an empty one; JSON null, primitives and other
		// non-container elements reach the exception below.
		Map<Long, SocialUser> map = null;
		if (jsonElement != null) {
			if (jsonElement.isJsonArray()) {
				JsonArray jsonArray = jsonElement.getAsJsonArray();
				// LinkedHashMap keeps the array order. A later user with an already seen id
				// replaces the earlier value but keeps that key's first position.
				map = new LinkedHashMap<Long, SocialUser>(jsonArray.size());
				for (JsonElement socialUserJson : jsonArray) {
					SocialUser socialUser = context.deserialize(socialUserJson, SocialDetails.class);
					// initializeId runs before getId because the map key is read right after.
					socialUser.initializeId();
					map.put(socialUser.getId(), socialUser);
				}
			} else if (jsonElement.isJsonObject()) {
				// A single object becomes a one-entry map, so callers get the same map shape for
				// one user or many.
				map = new HashMap<Long, SocialUser>(1);
				SocialUser socialUser = context.deserialize(jsonElement, SocialUser.class);
				socialUser.initializeId();
				map.put(socialUser.getId(), socialUser);
			} else {
				throw new JsonParseException("unable to parse jsonElement");
			}
		}
		return map;
	}

}
