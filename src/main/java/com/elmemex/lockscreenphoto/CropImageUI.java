/*
 * Lets the user rotate a chosen picture, crop it, and save the crop as two round button images
 * before handing off to ChangeButtonImageActivity. The image location arrives as the
 * "img_direction" extra and is decoded at reduced size by decodeScaledBitmap. That same decoder
 * feeds the first display and every rotate click, so each rotation starts again from the source
 * image. Saving runs on a new thread. It crops through cropView, scales the result to a 74dp
 * square and masks it to a circle, then writes a white-ringed PNG and a red-ringed "_hover" PNG
 * named after the "button_num" extra.
 */
package com.elmemex.lockscreenphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.elmemex.lockscreen.exo.R;
import com.open.crop.CropImageView4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageUI extends Activity {

	CropImageView4 cropView;
	Uri imageUri;
	String imagePath;
	/**
	 * Running angle in degrees, shared by all four rotate buttons and starting at 0; it always
	 * holds the total turn from the unrotated image, not the step of the last click.
	 */
	int rotation;



	int fileIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_cropimage4);

		cropView = findViewById(R.id.cropImg);
		// The extra is parsed as a Uri and later opened through the content resolver, so it has to
		// be a Uri the resolver can open rather than a bare file path.
		imagePath = getIntent().getStringExtra("img_direction");
		imageUri = Uri.parse(imagePath);

		Log.d("devcrop", "img direction "+ imagePath);
		Log.d("devcrop", "img_uri "+ imageUri);

		// Decoded through the same downsampling path as the rotate buttons, so the first view and
		// the rotated views start from the same pixel size.
		Drawable img = loadDrawable(imageUri);
		cropView.a(img);
		Log.d("devcrop", "width before: "+img.getIntrinsicWidth());
		Log.d("devcrop", "height before: "+img.getIntrinsicHeight());

		//set on click for rotate btn

		findViewById(R.id.rotate_5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    // The source is decoded again on every click instead of reusing the last
                    // rotated bitmap, which is why the full running angle is applied each time.
                    Bitmap bmp = decodeScaledBitmap(imageUri);

					int w = bmp.getWidth();
					int h = bmp.getHeight();
					// The decoded size is shrunk by a further factor of 1.5 with int truncation,
					// so 400x600 becomes 266x400.
					w = (int) (w/1.5);
					h = (int) (h/1.5);

					Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, w, h, true);
					Matrix mtx = new Matrix();

					Log.d("devcrop", "w before: "+w);
					Log.d("devcrop", "h before: "+h);

					rotation = rotation +5;
					// The angle resets to 0 instead of wrapping, so 350 plus 15 gives 365, which
					// becomes 0 rather than 5.
					if (rotation

							>=360)
						rotation=0;
					mtx.postRotate(rotation);
					// With a matrix, createBitmap sizes the result to the bounding box of the
					// rotated pixels, so at 90 degrees a 266x400 bitmap comes out 400x266, and
					// other angles make it larger than the source.
					bmp= Bitmap.createBitmap(bmpScaled, 0, 0, w, h, mtx, true);

					Drawable img = new BitmapDrawable(getResources(), bmp);
					Log.d("devcrop", "width after: "+img.getIntrinsicWidth());
					Log.d("devcrop", "height after: "+img.getIntrinsicHeight());

					cropView.a(img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same steps as the 5 degree button, with a step of 15 degrees.
		findViewById(R.id.rotate_15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bmp = decodeScaledBitmap(imageUri);
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					w = (int) (w/1.5);
					h = (int) (h/1.5);
					Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, w, h, true);
					Matrix mtx = new Matrix();

					Log.d("devcrop", "w before: "+w);
					Log.d("devcrop", "h before: "+h);

					rotation = rotation +15;
					if (rotation

							>=360)
						rotation=0;
					mtx.postRotate(rotation);
					bmp= Bitmap.createBitmap(bmpScaled, 0, 0, w, h, mtx, true);

					Drawable img = new BitmapDrawable(getResources(), bmp);
					Log.d("devcrop", "width after: "+img.getIntrinsicWidth());
					Log.d("devcrop", "height after: "+img.getIntrinsicHeight());

					cropView.a(img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Same steps again, with a step of 30 degrees.
		findViewById(R.id.rotate_30).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bmp = decodeScaledBitmap(imageUri);
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					w = (int) (w/1.5);
					h = (int) (h/1.5);
					Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, w, h, true);
					Matrix mtx = new Matrix();

					Log.d("devcrop", "w before: "+w);
					Log.d("devcrop", "h before: "+h);

					rotation = rotation + 30;
					if (rotation

							>=360)
						rotation=0;
					mtx.postRotate(rotation);
					bmp= Bitmap.createBitmap(bmpScaled, 0, 0, w, h, mtx, true);

					Drawable img = new BitmapDrawable(getResources(), bmp);
					Log.d("devcrop", "width after: "+img.getIntrinsicWidth());
					Log.d("devcrop", "height after: "+img.getIntrinsicHeight());

					cropView.a(img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// With 90 degree steps from 0 the angle cycles through 90, 180, 270 and back to 0, because
		// reaching 360 resets it.
		findViewById(R.id.rotate_90).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bmp = decodeScaledBitmap(imageUri);
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					w = (int) (w/1.5);
					h = (int) (h/1.5);
					Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, w, h, true);
					Matrix mtx = new Matrix();

					Log.d("devcrop", "w before: "+w);
					Log.d("devcrop", "h before: "+h);

					rotation = rotation +90;
					if (rotation
							>=360)
						rotation=0;
					mtx.postRotate(rotation);
					bmp= Bitmap.createBitmap(bmpScaled, 0, 0, w, h, mtx, true);

					Drawable img = new BitmapDrawable(getResources(), bmp);
					Log.d("devcrop", "width after: "+img.getIntrinsicWidth());
					Log.d("devcrop", "height after: "+img.getIntrinsicHeight());

					cropView.a(img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		//set on click for save button
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Everything below runs on this background thread, including the file writes,
				// startActivity and finish.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// If the extra is missing, 9999 is used, and that number goes into both
						// file names and the result intent.
						int buttonNumber = getIntent().getIntExtra("button_num",9999);
						Resources r = getResources();
						// dp values become pixels for the screen density; at density 2.0 the
						// button is 148 px and the stroke 4 px.
						int buttonSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, r.getDisplayMetrics()));
						int strokeWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics()));
						try {
							// createScaledBitmap throws IllegalArgumentException for a size that
							// is not positive; that exception is caught at the end of this block,
							// so neither file is written and the activity stays open.
							Bitmap bitmap = cropView.a();
							Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap,buttonSize,buttonSize,true);
							int width = resizeBitmap.getWidth();
							int height = resizeBitmap.getHeight();
							int radius = Math.min(height/2, width/2);
							// The canvas is 8 px larger than the image, which is drawn at offset
							// 4, leaving a 4 px margin on each side for the ring.
							Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
							Paint p = new Paint();
							p.setAntiAlias(true);
							Canvas c = new Canvas(output);
							c.drawARGB(0, 0, 0, 0);
							p.setStyle(Paint.Style.FILL);
							// The filled circle has to be drawn first, because the SRC_IN pass
							// below keeps bitmap pixels only where this circle left coverage.
							c.drawCircle((width/2)+4, (height/2)+4, radius, p);
							p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
							c.drawBitmap(resizeBitmap, 4, 4, p);
							// The transfer mode is cleared so the ring paints normally; the stroke
							// is centred on the radius, so at 4 px half of it lies in the margin.
							p.setXfermode(null);
							p.setStyle(Paint.Style.STROKE);
							p.setColor(Color.WHITE);
							p.setStrokeWidth(strokeWidth);
							c.drawCircle((width/2)+4, (height/2)+4, radius, p);
							try {
								// Creates the folder first so the FileOutputStream below does not
								// fail on a missing directory.
								new File(StoragePaths.externalDir+"/lockscreen_highsecure").mkdirs();
								OutputStream fOut = new FileOutputStream(StoragePaths.externalDir+ "/lockscreen_highsecure/lockscreen_"+buttonNumber +".png");
								// PNG is lossless, so the quality value of 100 has no effect on
								// the output.
								output.compress(Bitmap.CompressFormat.PNG, 100, fOut);
								// remember close de FileOutput
								fOut.close();
							} catch (FileNotFoundException e) {
								Log.d("fixbug", "file not found");
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							//round bitmap
							Bitmap output2 = Bitmap.createBitmap(width +8, height +8, Bitmap.Config.ARGB_8888);
							Paint p2 = new Paint();
							p2.setAntiAlias(true);
							Canvas c2 = new Canvas(output2);
							c2.drawARGB(0, 0, 0, 0);
							p2.setStyle(Paint.Style.FILL);
							c2.drawCircle((width/2)+4, (height/2)+4, radius, p2);
							p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
							c2.drawBitmap(resizeBitmap, 4, 4, p2);
							p2.setXfermode(null);
							p2.setStyle(Paint.Style.STROKE);
							p2.setColor(Color.RED);
							p2.setStrokeWidth(strokeWidth);
							c2.drawCircle((width/2)+4, (height/2)+4, radius, p2);



							//save hover bitmap
							try {
								OutputStream hoverOut = new FileOutputStream(StoragePaths.externalDir+ "/lockscreen_highsecure/lockscreen_"+buttonNumber +"_hover"+ ".png");
								output2.compress(Bitmap.CompressFormat.PNG, 100, hoverOut);
								// remember close de FileOutput
								hoverOut.close();
							} catch (FileNotFoundException e) {
								Log.d("fixbug", "file not found");
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Only the white-ringed file path and the button number are passed on;
							// the hover file is found only by its name.
							Intent intent =  new Intent(CropImageUI.this, ChangeButtonImageActivity.class);
							intent.putExtra("img_direction_after_crop", StoragePaths.externalDir + "/lockscreen_highsecure/lockscreen_"+buttonNumber +".png");

							intent.putExtra("number_btn_crop", buttonNumber);
							startActivity(intent);
							finish();
						}
						catch (IllegalArgumentException e) {

						}
					}
				}).start();
			}
		});
	}


	private Drawable loadDrawable(Uri uri) {
		// Stays null if decoding throws; decodeScaledBitmap itself returns null on failure.
		Drawable img=null;
		try {
			Bitmap bmp = decodeScaledBitmap(uri);
			img = new BitmapDrawable(getResources(),bmp);
		} catch (Exception e) {
			
		}
		return img;
	}

	// Decodes the image with a sample size that keeps it within about 400x800
	public Bitmap decodeScaledBitmap(Uri uri) {
		// Reads the stream twice: once for the dimensions only, then for the real decode with a
		// sample size taken from those dimensions.
		try {
			final InputStream is = getContentResolver().openInputStream(uri);

			BitmapFactory.Options o = new BitmapFactory.Options();

			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
			// memory is allocated.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			int origW = o.outWidth;
			int origH = o.outHeight;
			int w = 400, h = 800;

			int scale = 1;
			// Each axis that is too large gets origSize/limit + 1 and the larger value wins; for
			// 1000x1000 that is 1000/400+1 = 3 against 1000/800+1 = 2, so scale is 3.
			if (origW > w || origH > h) {
				int widthScale = (origW > w) ? origW/w + 1 : 1;
				int heightScale = (origH > h) ? origH/h + 1 : 1;
				
				scale = (widthScale > heightScale) ? widthScale : heightScale;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A second stream is opened because the first was consumed by the bounds pass and then
			// closed.
			final InputStream is2 = getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is2, null, o2);
			is2.close();
			return bmp;
		} catch (Exception e) {
			
		}
		// Reached when opening or decoding throws, so callers receive null for an unreadable Uri.
		return null;
	}
}
