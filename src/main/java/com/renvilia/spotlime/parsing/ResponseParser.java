package com.renvilia.spotlime.parsing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.JsonError;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.Nonce;
import com.renvilia.spotlime.model.Paginator;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservationResult;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.model.SocialDetails;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.model.SpotcointPocket;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.model.VTResult;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Il parser delle risposte da parte del server.
 */
public class ResponseParser {

	/**
	 * Reads the "error" object with a default Gson. The result is null when the key is absent or
	 * not an object.
	 */
	public static JsonError parseError(String responseString) {
		return parseObject(responseString, "error", JsonError.class);
	}

	public static Paginator parsePaginator(String responseString) {
		return parseObject(responseString, "paginator", Paginator.class);
	}

	public static Paginator parseEventPaginator(String responseString) {
		return parseObject(responseString, "eventPaginator", Paginator.class);
	}

	public static Event[] parseEvents(String responseString) {
		// The "events" value may be an array or a single object. A single object yields a
		// one-element array.
		return parseArrayWithGson(responseString, "events", Event[].class, new GsonBuilder());
	}

	public static ClientFilter[] parseFilters(String responseString) {
		return parseArrayWithGson(responseString, "filters", ClientFilter[].class, new GsonBuilder());
	}

	public static ReservedEvent[] parseReservedEvents(String responseString) {
		return parseArrayWithGson(responseString, "reservations", ReservedEvent[].class, new GsonBuilder());
	}

	public static Reservation parseReservation(String responseString) {
		return parseObjectWithGson(responseString, "reservation", Reservation.class, new GsonBuilder());
	}

	public static Event parseEvent(String responseString) {
		return parseObjectWithGson(responseString, "event", Event.class, new GsonBuilder());
	}

	public static ReservationResult parseReservationResult(String responseString) {
		// A null key makes the whole response body the object to parse.
		return parseObject(responseString, null, ReservationResult.class);
	}

	public static User parseUser(String responseString) {
		return parseObjectWithGson(responseString, "user", User.class, new GsonBuilder());
	}

	public static Nonce parseNonce(String responseString) {
		return parseObject(responseString, null, Nonce.class);
	}

	public static SpotcointPocket[] parseSpotcointPockets(String responseString) {
		return parseArrayWithGson(responseString, "accruals", SpotcointPocket[].class, new GsonBuilder());
	}

	public static VTResult parseVTResult(String responseString) {
		return parseObjectWithGson(responseString, "vtResult", VTResult.class, new GsonBuilder());
	}

	public static SocialDetails parseSocialDetails(String responseString) {
		return parseObjectWithGson(responseString, "userSocialDetail", SocialDetails.class, new GsonBuilder());
	}

	public static EventSocialProfile parseEventSocialProfile(String responseString) {
		return parseObjectWithGson(responseString, null, EventSocialProfile.class, new GsonBuilder());
	}

	public static List<SocialUser> parseFollowedUsers(String responseString) {
		List<SocialUser> users = null;
		// The literal text "null" also counts as an empty response.
		if (!isEmptyResponse(responseString)) {
			// A body that is not a JSON object throws IllegalStateException. A missing key gives a
			// null element, and Gson then returns null.
			JsonElement usersArrayJson = new JsonParser().parse(responseString).getAsJsonObject().get("followedUsers");
			Type type = new TypeToken<List<SocialUser>>() {}.getType();
			// The custom list deserializer accepts either an array or a single object and calls
			// initializeId on each user.
			Gson gson = new GsonBuilder().registerTypeAdapter(type, new SocialUsersListDeserializer()).create();
			users = gson.fromJson(usersArrayJson, type);
		}
		return users;
	}

	public static SocialUser parseFollowedUser(String responseString) {
		SocialUser user = null;
		if (!isEmptyResponse(responseString)) {
			JsonElement userJson = new JsonParser().parse(responseString).getAsJsonObject().get("followedUser");
			Gson gson = new GsonBuilder().create();
			user = gson.fromJson(userJson, SocialUser.class);
		}
		return user;
	}

	public static Locality[] parseLocalities(String responseString) {
		return parseArrayWithGson(responseString, "localities", Locality[].class, new GsonBuilder());
	}

	private static <T> T parseObject(String responseString, String jsonDataObjectName, Class<T> clazz) {
		// A null builder makes parseObjectWithGson use a default Gson.
		return parseObjectWithGson(responseString, jsonDataObjectName, clazz, null);
	}

	/**
	 * The object to parse.
	 *
	 * @param responseString       The response data.
	 * @param jsonDataObjectName   The name of the root JSON Data object. If NULL the responseString is directly
	 *                             parsed.
	 * @param resultObjectClass    The result object class.
	 * @param <ResultObjectType>   The result object type.
	 * @param gson                 The optional Gson builder (a default Gson is used if NULL).
	 * @return The parsing result
	 */
	private static <ResultObjectType> ResultObjectType parseObjectWithGson(
			String responseString,
			String jsonDataObjectName,
			Class<ResultObjectType> resultObjectClass,
			GsonBuilder gson
	) {
		ResultObjectType result = null;
		if (!isEmptyResponse(responseString)) {
			try {
				JSONObject jsonObject;
				// Blank here also covers the literal "null", which is treated like a missing key.
				if (isBlankKey(jsonDataObjectName)) {
					jsonObject = new JSONObject(responseString);
				} else {
					// optJSONObject returns null for an absent key or a non-object value, so the
					// result stays null.
					jsonObject = new JSONObject(responseString).optJSONObject(jsonDataObjectName);
				}

				if (jsonObject != null) {
					// The object is turned back into text for Gson, and any builder is built anew
					// on every call.
					result = (gson != null ? gson.create() : new Gson()).fromJson(jsonObject.toString(), resultObjectClass);
				}

			} catch (JSONException e) {
				// Malformed JSON is only logged and null is returned, the same result as a missing
				// key.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The object list to parse.
	 *
	 * @param responseString       The response data.
	 * @param jsonDataObjectName   The name of the root JSON Data object.
	 * @param resultObjectClass    The result object class.
	 * @param <ResultObjectType>   The result object type.
	 * @param gson                 The optional Gson builder (a default Gson is used if NULL).
	 * @return The parsing result
	 */
	private static <ResultObjectType> ResultObjectType[] parseArrayWithGson(
			String responseString,
			String jsonDataObjectName,
			Class<ResultObjectType[]> resultObjectClass,
			GsonBuilder gson
	) {
		ResultObjectType[] result = null;
		// Arrays always need a key. A blank key returns null without parsing.
		if (!isEmptyResponse(responseString) && !isBlankKey(jsonDataObjectName)) {
			try {
				// An array under the key is used as is. Otherwise the body is parsed again to look
				// for a single object, e.g. {"events":{...}} gives a one-element Event[].
				JSONArray jsonArray = new JSONObject(responseString).optJSONArray(jsonDataObjectName);
				if (jsonArray == null) {
					JSONObject jsonObject = new JSONObject(responseString).optJSONObject(jsonDataObjectName);
					if (jsonObject != null) {
						jsonArray = new JSONArray();
						jsonArray.put(jsonObject);
					}
				}

				if (jsonArray != null) {
					// An empty JSON array yields an empty Java array, not null.
					result = (gson != null ? gson.create() : new Gson()).fromJson(jsonArray.toString(), resultObjectClass);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Checks whether the response string is empty.
	 *
	 * @param responseString The response string.
	 * @return TRUE if the response string is empty, false otherwise.
	 */
	private static boolean isEmptyResponse(String responseString) {
		return isNullOrEmpty(responseString);
	}

	/**
	 * Checks whether the object name is blank.
	 *
	 * @param objectName The object name.
	 * @return TRUE if the object name is blank, FALSE otherwise.
	 */
	private static boolean isBlankKey(String objectName) {
		return isNullOrEmpty(objectName);
	}

	/**
	 * Verifica se la stringa è vuota
	 *
	 * @param item la stringa
	 * @return TRUE se la stringa è nulla, vuota o uguale a "null", FALSE altrimenti
	 */
	public static boolean isNullOrEmpty(final String item) {
		// Only exact matches count. For example, "null" gives TRUE, but " " or "NULL" give FALSE.
		return item == null || item.isEmpty() || item.equals("null");
	}

}
