/*
 * Robolectric tests for LockOldPasswordActivity and its LockPatternView. A pattern drawn by
 * synthetic touches is compared with the one saved as JSON under PreferenceKeys, and the drag
 * arrow's colour follows the cell count. Straight jumps pick up the cell between, the display and
 * tactile settings switch stealth mode and vibration, a screen-off broadcast starts the lock
 * screen, and the wallpaper becomes the background. Touch points come from the laid-out view's
 * size, so open() must run before drawing.
 */
package com.elmemex.lockscreenphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmemex.lockscreen.exo.R;
import com.elmemex.lockscreenphoto.LockPatternView.Cell;
import com.elmemex.lockscreenphoto.LockPatternView.DotColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LockOldPasswordActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open(). Tests write any preferences before calling it, because the checks expect the
	 * activity to act on them from creation.
	 */
	private LockOldPasswordActivity activity;
	private LockPatternView view;

	@Implements(WallpaperManager.class)
	public static class ShadowBlueWallpaper {
		@Implementation
		protected Drawable getFastDrawable() {
			return new ColorDrawable(Color.BLUE);
		}
	}

	private void open() {
		activity = Robolectric.buildActivity(LockOldPasswordActivity.class).setup().get();
		view = (LockPatternView) activity.findViewById(R.id.patternss);
	}

	/** Cells are numbered 0-8 in rows; the finger goes down on the first and up on the last. */
	private void draw(int... cells) {
		for (int i = 0; i < cells.length; i++) {
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
		}
		touch(MotionEvent.ACTION_UP, cells[cells.length - 1]);
	}

	private void touch(int action, int cell) {
		// The centre of cell n is at column n % 3 and row n / 3, each plus half a cell. For
		// example, cell 5 on a 300x300 view is column 2, row 1, giving x = 2.5 * 100 = 250 and y =
		// 1.5 * 100 = 150.
		float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
		float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private String message() {
		return ((TextView) activity.findViewById(R.id.resultss)).getText().toString();
	}

	/**
	 * The current arrow must be the very bitmap that dragDirectionBitmaps holds for the colour,
	 * checked with assertSame. The colour's name is the failure message.
	 */
	private void assertDragColour(DotColor expected) {
		Map<DotColor, Object> arrows = ReflectionHelpers.getField(view, "dragDirectionBitmaps");
		assertSame(expected.name(), arrows.get(expected), ReflectionHelpers.getField(view, "dragDirectionBitmap"));
	}

	@Test
	public void theSavedPatternOpensTheEditScreenAndAnotherShowsTheError() {
		// The saved pattern is cells 0, 1, 4 and 8, written in the JSON shape SavedPattern holds:
		// row and column for each cell, in drawing order.
		app.getSharedPreferences(PreferenceKeys.shareFileKey, Context.MODE_PRIVATE).edit()
				.putString(PreferenceKeys.shareFileValue, "{\"cells\":[{\"row\":0,\"column\":0},"
						+ "{\"row\":0,\"column\":1},{\"row\":1,\"column\":1},{\"row\":2,\"column\":2}]}")
				.commit();
		open();
		// Drawing the same cells starts LockScreenEditActivity.
		draw(0, 1, 4, 8);
		assertEquals(LockScreenEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A pattern differing only in its last cell (5 instead of 8) shows error_password in
		// resultss and starts nothing.
		draw(0, 1, 4, 5);
		assertEquals(activity.getString(R.string.error_password), message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theDragColourFollowsStrengthAndWithoutASavedPatternNothingHappens() {
		open();
		// The arrow is red before any touch. Colours then rise with the cell count: 3 cells red, 4
		// orange, 6 yellow, 8 green, the same bands as PasswordStrength.
		assertDragColour(DotColor.RED);
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 1);
		touch(MotionEvent.ACTION_MOVE, 2);
		assertDragColour(DotColor.RED);
		touch(MotionEvent.ACTION_MOVE, 5);
		assertDragColour(DotColor.ORANGE);
		touch(MotionEvent.ACTION_MOVE, 4);
		touch(MotionEvent.ACTION_MOVE, 3);
		assertDragColour(DotColor.YELLOW);
		touch(MotionEvent.ACTION_MOVE, 6);
		touch(MotionEvent.ACTION_MOVE, 7);
		assertDragColour(DotColor.GREEN);
		// With no pattern saved, lifting the finger shows no message and starts nothing.
		touch(MotionEvent.ACTION_UP, 7);

		assertEquals("", message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aStraightJumpFillsInTheCellBetween() {
		open();
		// 0 to 8 passes through the centre, so (1,1) is added. 6 to 0 adds (1,0). 0 to 7 crosses
		// no cell centre, so only the two drawn cells remain.
		draw(0, 8);
		assertEquals(Arrays.asList(Cell.obtain(0, 0), Cell.obtain(1, 1), Cell.obtain(2, 2)), view.getPattern());
		draw(6, 0);
		assertEquals(Arrays.asList(Cell.obtain(2, 0), Cell.obtain(1, 0), Cell.obtain(0, 0)), view.getPattern());
		draw(0, 7);
		assertEquals(Arrays.asList(Cell.obtain(0, 0), Cell.obtain(2, 1)), view.getPattern());
	}

	@Test
	public void displayAndTactilePreferencesSwitchStealthModeAndVibration() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// With both settings off, the view is in stealth mode and drawing does not vibrate.
		prefs.edit().putBoolean("displayPattern", false).putBoolean("tactileFeedback", false).commit();
		open();
		assertTrue((Boolean) ReflectionHelpers.getField(view, "stealthMode"));
		draw(0, 1);
		assertFalse(shadowOf(vibrator).isVibrating());

		// With both keys cleared, opening the activity stores true for each, so the defaults are
		// written and not only read.
		prefs.edit().clear().commit();
		open();
		assertTrue(prefs.getBoolean("displayPattern", false));
		assertTrue(prefs.getBoolean("tactileFeedback", false));
		assertFalse((Boolean) ReflectionHelpers.getField(view, "stealthMode"));
		draw(0, 1);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void theScreenGoingOffBringsUpTheLockScreen() {
		open();
		// Once the activity is open, a screen-off broadcast must start UnLockScreenAppActivity as
		// a new task.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UnLockScreenAppActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	@Config(shadows = ShadowBlueWallpaper.class)
	public void theWallpaperIsTheScreensBackground() {
		open();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content frame carries the wallpaper drawable as its background.
		assertEquals(Color.BLUE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}
}
