/*
 * Runs without a screen of its own: it reads the cropped image's path and its button number from
 * the starting intent, writes the path into the colon-separated nine-entry list in
 * LockPatternView's preferences file, commits, and finishes.
 */
package com.elmemex.lockscreenphoto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Puts the image that CropImageUI saved on its pattern button: the path goes to position
 * "number_btn_crop" (1-9) of the list that LockPatternView reads.
 */
public class ChangeButtonImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String imagePath = getIntent().getStringExtra("img_direction_after_crop");
		int position = getIntent().getIntExtra("number_btn_crop", 0);

		SharedPreferences prefs = getSharedPreferences(LockPatternView.prefsName, MODE_PRIVATE);
		// A list shorter than nine entries is thrown away for nine "None" entries. This includes
		// the empty default, which splits into one empty string.
		String[] imagePaths = prefs.getString("list_image_btns", "").split(":");
		if (imagePaths.length < 9) {
			imagePaths = new String[9];
			Arrays.fill(imagePaths, "None");
		}
		// The intent must carry a position from 1 to 9, because the array is indexed from 0.
		imagePaths[position - 1] = imagePath;
		// commit() writes before returning, so a LockPatternView built right after finish()
		// already reads the new path.
		prefs.edit().putString("list_image_btns", TextUtils.join(":", imagePaths)).commit();
		finish();
	}
}
