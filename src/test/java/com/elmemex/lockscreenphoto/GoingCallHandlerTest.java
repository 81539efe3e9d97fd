/*
 * Robolectric tests for GoingCallHandler, driven by broadcasts. Outgoing numbers are kept in its
 * preferences as a newest-first, comma-terminated list of their last six digits. Call-state
 * changes set or clear incomming_state and, when the lock state is stored, bring the lock screen
 * back after the call. Each helper drains the main looper after sending, because Robolectric
 * delivers broadcasts there.
 */
package com.elmemex.lockscreenphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoingCallHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static and package-visible, so LostPassActivityTest can record calls the same way.
	 */
	static void dial(String number) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(getMainLooper()).idle();
	}

	private void callState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(GoingCallHandler.preferencesName, 0);
	}

	@Test
	public void outgoingCallsAreRecordedAndTheLockScreenComesBackAfterTheCall() {
		// current_state set to lock is what makes the idle state below start the lock screen. The
		// last test leaves it unset and nothing starts.
		prefs().edit().putString("current_state", "lock").commit();
		dial("+84912345678");
		dial("0987654321");
		// +84912345678 keeps 345678 and 0987654321 keeps 654321. The newest comes first, and each
		// entry is followed by a comma.
		assertEquals("654321,345678,", prefs().getString("phone_number_called", null));
		assertTrue(prefs().getBoolean("incomming_state", false));

		// Idle clears the flag and starts UnLockScreenAppActivity as a new task.
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(prefs().getBoolean("incomming_state", true));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UnLockScreenAppActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void shortNumbersAreIgnoredAndRepeatsKeepTheirPlace() {
		// The four-digit 1234 is dropped, while the five-digit 12345 is kept whole.
		dial("1234");
		dial("12345");
		dial("222222");
		// Dialling 12345 again adds nothing and leaves it behind 222222, so a repeat is not moved
		// to the front.
		dial("12345");
		assertEquals("222222,12345,", prefs().getString("phone_number_called", null));
	}

	@Test
	public void theThirtySixthNumberDropsTheOldest() {
		// 36 numbers, 000000 to 000035, are dialled. Only 35 remain, with 000035 first and 000001
		// last, so the oldest, 000000, is dropped.
		for (int i = 0; i < 36; i++) {
			dial(String.format("%06d", i));
		}
		String[] numbers = prefs().getString("phone_number_called", "").split(",");
		assertEquals(35, numbers.length);
		assertEquals("000035", numbers[0]);
		assertEquals("000001", numbers[34]);
	}

	@Test
	public void aRingingCallIsMarkedAndEndsWithoutTheLockStateStartingNothing() {
		// Ringing sets the flag. Idle then clears it, and with no current_state stored, no
		// activity starts.
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(prefs().getBoolean("incomming_state", false));
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(prefs().getBoolean("incomming_state", true));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
