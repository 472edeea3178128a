/*
 * Static helpers that scan a JSONArray by index; neither one changes the array passed in.
 */
package com.ralneno.theapp.utils;

import org.json.JSONArray;

/**
 * JSONArray helpers that work on every API level.
 */
public class JsonArrayUtils {

	/**
	 * Position of the first element whose text equals value, or -1.
	 */
	public static int indexOf(String value, JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			// optString turns numbers into text, so indexOf("5", [5]) returns 0, and a null value
			// never matches.
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A copy of array without the element at index.
	 */
	public static JSONArray removeAt(int index, JSONArray array) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// An index outside the array skips nothing, so the copy then equals the original.
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}
}
