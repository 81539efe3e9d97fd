/*
 * Absolute path of the shared external storage root, read once when the class loads.
 */
package com.elmemex.lockscreenphoto;

import android.os.Environment;

public final class StoragePaths {
	public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
}
