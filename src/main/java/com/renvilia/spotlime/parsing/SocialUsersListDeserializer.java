package com.renvilia.spotlime.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renvilia.spotlime.model.SocialUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Il Deserializer personalizzato per la lista di utenti
 */
public class SocialUsersListDeserializer implements JsonDeserializer<List<SocialUser>> {

	@Override
	public List<SocialUser> deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		return parseSocialUsersList(jsonElement, typeOfT, context);
	}

	/**
	 * Il parsing della lista di utenti
	 * @param jsonElement JsonElement recuperato dala chiamda
	 * @param typeOfT Tipo da dover parsare
	 * @param context Contesto dell'elemento
	 * @return Il risultato in formato lista
	 */
	public List<SocialUser> parseSocialUsersList(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		// A null element returns null rather than an empty list.
		List<SocialUser> list = null;
		if (jsonElement != null) {
			if (jsonElement.isJsonArray()) {
				JsonArray jsonArray = jsonElement.getAsJsonArray();
				// Array order is kept, and duplicate users are all added.
				list = new ArrayList<SocialUser>(jsonArray.size());
				for (JsonElement socialUserJson : jsonArray) {
					SocialUser socialUser = context.deserialize(socialUserJson, SocialUser.class);
					// initializeId is called on every parsed user before it is returned.
					socialUser.initializeId();
					list.add(socialUser);
				}
			} else if (jsonElement.isJsonObject()) {
				// A single object becomes a one-element list, so callers always receive a list.
				list = new ArrayList<SocialUser>(1);
				SocialUser socialUser = context.deserialize(jsonElement, SocialUser.class);
				socialUser.initializeId();
				list.add(socialUser);
			} else {
				throw new JsonParseException("unable to parse jsonElement");
			}
		}
		return list;
	}

}
