/*
 * Gson serializer that turns a Long-keyed SocialDetails map into a JSON array of its values only,
 * dropping the keys.
 */
package com.renvilia.spotlime.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvilia.spotlime.model.SocialDetails;

import java.lang.reflect.Type;
import java.util.Map;

public class CustomFollowingUsersMapSerializer implements JsonSerializer<Map<Long,SocialDetails>> {
	
	@Override
	public JsonElement serialize(Map<Long, SocialDetails> src,
			Type typeOfSrc, JsonSerializationContext context) {
		JsonArray returnArray = new JsonArray();
		// Values are written in the map's own iteration order, and an empty map gives an empty
		// array. Serializing through the context applies whatever adapters and strategies the Gson
		// instance has registered.
		for (SocialDetails value : src.values()) {
			returnArray.add(context.serialize(value));
		}
		return returnArray;
	}

}
