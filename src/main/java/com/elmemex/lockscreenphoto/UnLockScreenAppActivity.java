package com.elmemex.lockscreenphoto;

import android.app.Activity;

/** The lock screen itself; its screen is not part of this code. */
public class UnLockScreenAppActivity extends Activity {
}
