/*
 * Robolectric tests that drive CropImageUI with generated photos. One test drags the crop frame
 * and saves, then checks the two round button images written to external storage and that
 * ChangeButtonImageActivity and LockPatternView pick them up. Another checks that rotation acts on
 * a reduced-size decode, and a third checks that a button lacking its hover image keeps the
 * bundled images. Native graphics mode makes bitmaps, canvas drawing and PNG encoding real, so
 * pixel colours can be checked.
 */
package com.elmemex.lockscreenphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.elmemex.lockscreen.exo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageUITest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A PNG photo whose left third is red and the rest blue. */
	private File photo(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// After clipRect, only the left third takes the red fill. For 300x200, that is x 0 to 99.
		canvas.clipRect(0, 0, width / 3, height);
		canvas.drawColor(Color.RED);
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Passes the photo as a file URI string under img_direction and the button number under
	 * button_num. setup() runs create, start and resume, so the views are laid out before touches.
	 */
	private CropImageUI openCrop(File photo, int button) {
		Intent intent = new Intent(app, CropImageUI.class)
				.putExtra("img_direction", Uri.fromFile(photo).toString())
				.putExtra("button_num", button);
		return Robolectric.buildActivity(CropImageUI.class, intent).setup().get();
	}

	/**
	 * Each channel may differ by less than 40, since scaling and PNG encoding shift colours
	 * slightly. The failure message is the actual colour in hex.
	 */
	private static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void theSavedRoundPhotoGoesOnItsPatternButton() throws Exception {
		CropImageUI crop = openCrop(photo("photo.png", 300, 200), 3);
		View cropView = crop.findViewById(R.id.cropImg);
		// The down records x 200 and the move to x 0 asks for a 200-pixel drag left. The crop view
		// keeps the frame inside the image, and the checks below expect the frame's middle to lie
		// over the red third.
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		crop.findViewById(R.id.save).performClick();

		// The next activity does not start at once. The loop therefore sleeps and drains the main
		// looper up to 200 times, about ten seconds, until a started intent appears.
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ChangeButtonImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("number_btn_crop", 0));
		String path = next.getStringExtra("img_direction_after_crop");
		// Button 3's image is expected under external storage as
		// lockscreen_highsecure/lockscreen_3.png.
		assertEquals(StoragePaths.externalDir + "/lockscreen_highsecure/lockscreen_3.png", path);

		Bitmap round = BitmapFactory.decodeFile(path);
		// The hover image has the same path, with _hover before .png.
		Bitmap hover = BitmapFactory.decodeFile(path.replace(".png", "_hover.png"));
		// Both images are 82 pixels square. The round one is red at its centre (41,41) and white
		// near the top edge (41,4), where the hover image is still red. Its corner (1,1) is fully
		// transparent, outside the circle.
		assertEquals(82, round.getWidth());
		assertEquals(82, hover.getHeight());
		assertColour(Color.RED, round.getPixel(41, 41));
		assertColour(Color.WHITE, round.getPixel(41, 4));
		assertColour(Color.RED, hover.getPixel(41, 4));
		assertEquals(Color.TRANSPARENT, round.getPixel(1, 1));

		// Running ChangeButtonImageActivity with the same intent stores the path in slot 3, before
		// a new LockPatternView loads its bitmaps.
		Robolectric.buildActivity(ChangeButtonImageActivity.class, next).setup();
		LockPatternView patternView = new LockPatternView(app);
		// Button 3's avatar and active bitmaps come from the 82-pixel files, while button 1 keeps
		// its 64-pixel bundled image.
		assertEquals(82, ((Bitmap) ReflectionHelpers.getField(patternView, "avatarBitmap3")).getWidth());
		assertEquals(82, ((Bitmap) ReflectionHelpers.getField(patternView, "activeBitmap3")).getWidth());
		assertEquals(64, ((Bitmap) ReflectionHelpers.getField(patternView, "avatarBitmap1")).getWidth());
	}

	@Test
	public void aRotateClickTurnsTheShownImageDecodedAtReducedSize() throws Exception {
		// A 1200x600 photo is expected to be shown decoded down to 200x100, so after a quarter
		// turn the drawable reports 100 wide and 200 high.
		CropImageUI crop = openCrop(photo("wide.png", 1200, 600), 1);
		View cropView = crop.findViewById(R.id.cropImg);
		crop.findViewById(R.id.rotate_90).performClick();
		// image is the crop view's private drawable, read by reflection.
		Drawable shown = ReflectionHelpers.getField(cropView, "image");
		assertEquals(100, shown.getIntrinsicWidth());
		assertEquals(200, shown.getIntrinsicHeight());
	}

	@Test
	public void aButtonWithoutItsHoverImageKeepsTheBundledImages() throws Exception {
		// Only the normal image exists, with no lockscreen_2_hover.png beside it. Slot 2 of the
		// list points to it and every other slot is None.
		File normal = photo("lockscreen_2.png", 82, 82);
		app.getSharedPreferences(LockPatternView.prefsName, 0).edit()
				.putString("list_image_btns", "None:" + normal + ":None:None:None:None:None:None:None")
				.commit();
		LockPatternView patternView = new LockPatternView(app);
		// Without the hover file, both of button 2's bitmaps stay at the bundled 64 pixels rather
		// than the file's 82.
		assertEquals(64, ((Bitmap) ReflectionHelpers.getField(patternView, "avatarBitmap2")).getWidth());
		assertEquals(64, ((Bitmap) ReflectionHelpers.getField(patternView, "activeBitmap2")).getWidth());
	}
}
