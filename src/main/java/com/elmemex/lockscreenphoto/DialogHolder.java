/*
 * Keeps a public dialog field for callers to fill and offers a hint dialog that shows the
 * lost-pattern message with a single OK button.
 */
package com.elmemex.lockscreenphoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elmemex.lockscreen.exo.R;

public class DialogHolder {
	public Dialog dialog;

	/** Tells the user how to recover a lost pattern; its button closes it. */
	public static class PasswordHintDialog extends AlertDialog {
		public PasswordHintDialog(Context context) {
			super(context);
			setMessage(context.getString(R.string.lostpass_hint));
			// The cast picks the setButton overload that takes a click listener rather than a
			// Message.
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
					(DialogInterface.OnClickListener) null);
		}
	}
}
