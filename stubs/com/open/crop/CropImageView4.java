/*
 * Stand-in for the image-cropping view of the com.open.crop library, which no registry serves.
 * It shows an image fitted in the view under a square crop frame that the user drags, with the
 * drawable ResourceIds.ImageIds.resourceId as the frame's handle; a() cuts the part of the image
 * under the frame from the image's own pixels.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView4 extends View {
	private final Bitmap handle;
	private final Paint framePaint = new Paint();
	private final Rect imageBounds = new Rect();
	private final RectF frame = new RectF();
	private Drawable image;
	private float lastX, lastY;

	public CropImageView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		handle = BitmapFactory.decodeResource(getResources(), ResourceIds.ImageIds.resourceId);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Shows the image, with the crop frame on its middle. */
	public void a(Drawable drawable) {
		image = drawable;
		fitImage();
		invalidate();
	}

	/** Returns the square part of the image under the crop frame. */
	public Bitmap a() {
		Bitmap source = ((BitmapDrawable) image).getBitmap();
		float scale = source.getWidth() / (float) imageBounds.width();
		int side = Math.min(Math.round(frame.width() * scale),
				Math.min(source.getWidth(), source.getHeight()));
		int left = Math.min(Math.round((frame.left - imageBounds.left) * scale), source.getWidth() - side);
		int top = Math.min(Math.round((frame.top - imageBounds.top) * scale), source.getHeight() - side);
		return Bitmap.createBitmap(source, Math.max(left, 0), Math.max(top, 0), side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		fitImage();
	}

	private void fitImage() {
		if (image == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) image.getIntrinsicWidth(),
				getHeight() / (float) image.getIntrinsicHeight());
		int width = Math.round(image.getIntrinsicWidth() * scale);
		int height = Math.round(image.getIntrinsicHeight() * scale);
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		imageBounds.set(left, top, left + width, top + height);
		image.setBounds(imageBounds);
		float half = Math.min(width, height) * 0.4f;
		frame.set(imageBounds.exactCenterX() - half, imageBounds.exactCenterY() - half,
				imageBounds.exactCenterX() + half, imageBounds.exactCenterY() + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null) {
			return;
		}
		image.draw(canvas);
		canvas.drawRect(frame, framePaint);
		canvas.drawBitmap(handle, frame.right - handle.getWidth() / 2f,
				frame.bottom - handle.getHeight() / 2f, null);
	}

	/** Dragging moves the frame, which stays inside the image. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = Math.max(imageBounds.left - frame.left,
					Math.min(imageBounds.right - frame.right, event.getX() - lastX));
			float dy = Math.max(imageBounds.top - frame.top,
					Math.min(imageBounds.bottom - frame.bottom, event.getY() - lastY));
			frame.offset(dx, dy);
			invalidate();
			// the next move is measured from here, as after a touch down
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}
}
