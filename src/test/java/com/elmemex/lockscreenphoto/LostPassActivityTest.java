/*
 * Robolectric tests for LostPassActivity, the recovery screen. The user types five phone numbers
 * on an on-screen keypad and reaches LockScreenEditActivity when enough of them match the recently
 * called numbers that GoingCallHandler stored. The tests also cover isPasscodeCorrect's matching
 * rules, the digit and delete keys, what each kind of pause starts, and that a ringing call closes
 * the screen. Each test opens a fresh activity with READ_PHONE_STATE granted.
 */
package com.elmemex.lockscreenphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.elmemex.lockscreen.exo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LostPassActivityTest {
	/**
	 * Fields 1 to 5 in screen order; field(n) reads index n - 1.
	 */
	private static final int[] FIELDS = { R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5 };
	/**
	 * Indexed by digit, so KEYS[key - '0'] is the button for that digit character.
	 */
	private static final int[] KEYS = { R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
			R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn };
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<LostPassActivity> controller;
	private LostPassActivity activity;

	@Before
	public void open() {
		// Granted before the activity is built, so it holds phone-state permission from creation.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		controller = Robolectric.buildActivity(LostPassActivity.class).setup();
		activity = controller.get();
	}

	/** Focuses field 1-5 and types on the keypad; 'x' is the delete key. */
	private void type(int field, String keys) {
		// Focus decides which field the keypad writes into.
		field(field).requestFocus();
		for (char key : keys.toCharArray()) {
			// Only x and the digits 0 to 9 map to a key; any other character indexes outside KEYS.
			activity.findViewById(key == 'x' ? R.id.delete_btn : KEYS[key - '0']).performClick();
		}
	}

	private EditText field(int field) {
		return (EditText) activity.findViewById(FIELDS[field - 1]);
	}

	/**
	 * Writes GoingCallHandler's list directly, in its newest-first, comma-terminated form.
	 */
	private void storeCalled(String numbers) {
		app.getSharedPreferences(GoingCallHandler.preferencesName, 0).edit()
				.putString("phone_number_called", numbers).commit();
	}

	@Test
	public void fiveRecentlyCalledNumbersOpenTheEditScreen() {
		// A dialog is already showing when the screen opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String[] called = { "0901111111", "0902222222", "0903333333", "0904444444", "0905555555",
				"0906666666" };
		// Six numbers are dialled, so the rule for five or fewer calls does not apply and four
		// matches are needed.
		for (String number : called) {
			GoingCallHandlerTest.dial(number);
		}
		type(1, called[0]);
		type(2, called[1]);
		type(3, called[2]);
		// Fields 4 and 5 hold numbers never called, so only three match. The toast says
		// lostpass_incorrect, and the fields keep their text.
		type(4, "1234567");
		type(5, "7654321");
		activity.findViewById(R.id.ok).performClick();
		assertEquals(activity.getString(R.string.lostpass_incorrect), ShadowToast.getTextOfLatestToast());
		assertEquals(called[0], field(1).getText().toString());

		// Seven deletes clear 1234567. The fourth called number then makes four matches, and the
		// edit screen starts.
		type(4, "xxxxxxx" + called[3]);
		activity.findViewById(R.id.ok).performClick();
		assertEquals(LockScreenEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A pause after that success starts nothing more, unlike the pauses in the next test.
		controller.pause();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelLandsOnTheLockScreenWhileAnyOtherPauseGoesHome() {
		// After cancel, the pause starts UnLockScreenAppActivity and nothing else.
		activity.findViewById(R.id.cancel).performClick();
		controller.pause();
		assertEquals(UnLockScreenAppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A fresh screen paused without cancel starts a home-category intent.
		Robolectric.buildActivity(LostPassActivity.class).setup().pause();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void numbersAreTrimmedToSixDigitsAndRepeatsCountOnce() {
		storeCalled("111111,222222,333333,444444,555555,666666,");
		// 99111111 matches 111111, because only the last six digits count. With 222222, 333333 and
		// 444444 that makes four matches, and the empty fifth field is allowed.
		assertTrue(activity.isPasscodeCorrect("99111111", "222222", "333333", "444444", ""));
		// 111111 typed twice counts once, and 99111111 is 111111 again, so only three distinct
		// numbers match.
		assertFalse(activity.isPasscodeCorrect("111111", "111111", "222222", "333333", "99111111"));
	}

	@Test
	public void fourMatchesAreNeededUnlessFiveOrFewerNumbersWereCalled() {
		storeCalled("111111,222222,333333,444444,555555,666666,");
		// Six stored numbers need four matches, so three fail.
		assertFalse(activity.isPasscodeCorrect("111111", "222222", "333333", "", ""));
		storeCalled("111111,222222,333333,444444,555555,");
		// With five stored numbers, three matches suffice, while two still fail.
		assertTrue(activity.isPasscodeCorrect("111111", "222222", "333333", "", ""));
		assertFalse(activity.isPasscodeCorrect("111111", "222222", "", "", ""));
	}

	@Test
	public void theKeypadWritesIntoTheFocusedFieldAndDeleteLeavesAnEmptyOne() {
		// Typing 12 reaches only the focused field 3.
		type(3, "12");
		assertEquals("12", field(3).getText().toString());
		assertEquals("", field(1).getText().toString());
		// Delete on an empty field leaves it empty.
		type(2, "x");
		assertEquals("", field(2).getText().toString());
		// x removes the last digit and 5 is appended: 12 becomes 1, then 15.
		type(3, "x5");
		assertEquals("15", field(3).getText().toString());
	}

	@Test
	public void aRingingCallClosesTheScreen() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Robolectric's telephony shadow reports the new state to registered listeners. After the
		// looper drains, the activity is expected to be finishing.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
