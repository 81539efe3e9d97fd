/*
 * Builds its whole screen in code. One button, labelled from R.string.change_pattern, starts
 * LockOldPasswordActivity when tapped.
 */
package com.elmemex.lockscreenphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elmemex.lockscreen.exo.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button changePattern = new Button(this);
		changePattern.setText(R.string.change_pattern);
		changePattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LockOldPasswordActivity.class));
			}
		});
		// A wrap-content size with Gravity.CENTER puts the button in the middle of the window's
		// content frame, as that frame's only child.
		setContentView(changePattern, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
