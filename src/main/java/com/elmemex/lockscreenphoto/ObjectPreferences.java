/*
 * Wraps one private SharedPreferences file opened by name and turns stored JSON strings back into
 * objects with Gson. Each getInstance call makes a new wrapper.
 */
package com.elmemex.lockscreenphoto;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Objects kept as JSON strings in a SharedPreferences file. */
public class ObjectPreferences {
	private final SharedPreferences prefs;
	private final Gson gson = new Gson();

	private ObjectPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static ObjectPreferences getInstance(Context context, String name) {
		return new ObjectPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	/** Returns null when nothing is stored under the key. */
	public <T> T getObject(String key, Class<T> type) {
		// A stored string that is not valid JSON for the type makes fromJson throw. Fields are
		// filled by reflection, so target classes need no setters.
		return gson.fromJson(prefs.getString(key, null), type);
	}
}
