package com.belrevex.lepaoplus.core.http;

import com.belrevex.lepaoplus.core.MCLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Maps beans to and from JSON. The keys are the bean's field names, which are also the names of
 * the local DB columns. Text that does not parse gives null.
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T toObj(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			MCLog.e(TAG, "toObj " + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> toList(String json, Class<T> clazz) {
		try {
			return (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
		} catch (JsonParseException e) {
			MCLog.e(TAG, "toList " + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}
}
