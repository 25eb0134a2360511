/*
 * Deserializes as JsonObjectDeserializer does, then throws when any field marked @MandatoryField
 * is still null, so required JSON keys are enforced after Gson has filled the object.
 */
package com.renvilia.spotlime.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Il wrapper per parsare gli oggetti JSon
 */
class MandatoryFieldsJsonDeserializer<T> extends JsonObjectDeserializer<T> {

	@Override
	public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
		T deserializedObject = super.deserialize(jsonElement, typeOfT, context);
		// Only fields declared by the result's own runtime class are checked, not inherited ones.
		// For example, if a marked key is missing from the JSON, Gson leaves that field null and
		// the parse fails with the field's name.
		for (Field field : deserializedObject.getClass().getDeclaredFields()) {
			if (field.getAnnotation(MandatoryField.class) != null) {
				field.setAccessible(true);
				try {
					if (field.get(deserializedObject) == null) {
						throw new JsonParseException("Missing field in JSON: " + field.getName());
					}
				} catch (IllegalAccessException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return deserializedObject;
	}
}
