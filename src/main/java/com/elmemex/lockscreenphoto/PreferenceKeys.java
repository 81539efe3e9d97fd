/*
 * Constant names that tie the saved-pattern storage together: a file name and the key inside that
 * file.
 */
package com.elmemex.lockscreenphoto;

public final class PreferenceKeys {
	/** Name of the preferences file that holds the saved pattern. */
	public static final String shareFileKey = "saved_pattern_prefs";
	/** Key of the saved pattern, stored as JSON, in that file. */
	public static final String shareFileValue = "saved_pattern";
}
