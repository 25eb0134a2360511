package com.renvilia.spotlime.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

public class FieldExclusionStrategy implements ExclusionStrategy {

	private final List<String> fieldNames;
	private final Class<?> targetClass;

	/**
	 * Constructor for FieldExclusionStrategy: declares listed fields as
	 * exposed - every field whose name is not listed is skipped.
	 * 
	 * @param fieldNames names of the fields to keep
	 * @param targetClass class the field names refer to
	 */
	public FieldExclusionStrategy(List<String> fieldNames, Class<?> targetClass){
		this.fieldNames = fieldNames;
		this.targetClass = targetClass;
	}
	
	/**
	 * Whitelist: a field is skipped whenever getName() is not in the list, whatever class it belongs
	 * to, so targetClass takes no part in the decision.
	 */
	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) {
		return !fieldNames.contains(fieldAttributes.getName());
	}

	/**
	 * No class is skipped as a whole; all filtering is per field.
	 */
	@Override
	public boolean shouldSkipClass(Class<?> clazzType) {
		return false;
	}
	
}
