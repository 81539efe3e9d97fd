package com.elmemex.lockscreenphoto;

import android.app.Activity;

/** The screen where a new pattern is set; its screen is not part of this code. */
public class LockScreenEditActivity extends Activity {
}
