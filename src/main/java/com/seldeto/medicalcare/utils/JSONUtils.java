package com.seldeto.medicalcare.utils;

import com.google.gson.Gson;

/**
 * JSON to bean and back (Gson: keys are the field names).
 */
public class JSONUtils {
	private static final Gson GSON = new Gson();

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String objToJson(Object obj) {
		return GSON.toJson(obj);
	}
}
