/*
 * Starts UnLockScreenAppActivity on every broadcast it receives, without looking at the intent's
 * action.
 */
package com.elmemex.lockscreenphoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmemex.lockscreenphoto.UnLockScreenAppActivity;

/** Brings up the lock screen when the screen goes on or off. */
public class ReceiverUnLockScreen extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent lockScreen = new Intent(context, UnLockScreenAppActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs the
		// new-task flag.
		lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(lockScreen);
	}
}
