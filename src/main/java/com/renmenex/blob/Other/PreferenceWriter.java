/*
 * Wraps one SharedPreferences and the single editor taken from it at construction. Each put method
 * first reports the key and value to Analytics under the prefix, then stages the write on that
 * editor. Nothing is stored until save() commits it, while readInt reads straight from the
 * preferences and so cannot see staged writes.
 */
package com.renmenex.blob.Other;

import android.content.SharedPreferences;

import com.renmenex.blob.utils.Analytics;

public class PreferenceWriter {
	private final SharedPreferences.Editor editor;
	private final SharedPreferences prefs;
	private final String prefix;

	public PreferenceWriter(SharedPreferences prefs, String prefix) {
		this.editor = prefs.edit();
		this.prefs = prefs;
		this.prefix = prefix;
	}

	public void save() {
		editor.commit();
	}

	public int readInt(String itemKey, int def) {
		int val = prefs.getInt(itemKey, def);
		// A stored value equal to the default cannot be told apart from a missing key, so only
		// values differing from the default are logged.
		if (val != def) {
			Analytics.logValue(prefix, "item", itemKey);
		}
		return val;
	}

	public void putBoolean(String key, boolean value) {
		Analytics.logValue(prefix, key, String.valueOf(value));
		editor.putBoolean(key, value);
	}

	public void putFloat(String key, float value) {
		Analytics.logFloatValue(prefix, key, value);
		editor.putFloat(key, value);
	}

	public void putString(String key, String value) {
		Analytics.logValue(prefix, key, value);
		editor.putString(key, value);
	}
}
