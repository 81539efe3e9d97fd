/*
 * Checks that MainActivity's only view is the Change pattern button, that tapping it starts
 * LockOldPasswordActivity, and that pressing back on that screen starts MainActivity again and
 * finishes the screen.
 */
package com.elmemex.lockscreenphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theButtonOpensThePatternGateAndBackReturnsHere() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setContentView with a single view makes it child 0 of android.R.id.content.
		Button button = (Button) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Compares the label text from R.string.change_pattern as resolved under Robolectric's
		// default locale.
		assertEquals("Change pattern", button.getText().toString());

		button.performClick();
		Intent gate = shadowOf(main).getNextStartedActivity();
		assertEquals(LockOldPasswordActivity.class.getName(), gate.getComponent().getClassName());

		// The gate screen is built from the very intent MainActivity sent.
		LockOldPasswordActivity gateScreen = Robolectric.buildActivity(LockOldPasswordActivity.class, gate)
				.setup().get();
		gateScreen.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(gateScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gateScreen.isFinishing());
	}
}
