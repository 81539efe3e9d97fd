/*
 * Draws a 3x3 unlock-pattern grid in which each cell shows an image, and turns touch gestures into
 * an ordered list of selected cells. The constructor reads a colon-separated list of image paths
 * from shared preferences. For each of the nine cells it decodes a normal and a "_hover" bitmap
 * from disk, or falls back to bundled drawables. Touch events go through cellAt, which hit-tests
 * the grid, fills in skipped middle cells and appends to the shared pattern list and cellChecked
 * table, while the listener hears when a pattern starts, grows, clears or finishes. onDraw reads
 * that same state to paint the stroke, the cell images and direction arrows.
 */
package com.elmemex.lockscreenphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elmemex.lockscreen.exo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockPatternView extends View {
	/**
	 * Name of the shared preferences file from which the constructor reads the "list_image_btns"
	 * entry.
	 */
	public static String prefsName = "MY_PREFS";
	int prefsMode = Context.MODE_PRIVATE;
	SharedPreferences prefs;
	String imageList;
	/**
	 * Image paths for cells 1 to 9 in row-major order; "None" means the cell uses its bundled
	 * drawables.
	 */
	String avatarPath1 = "None", avatarPath2 = "None", avatarPath3 = "None",
			avatarPath4 = "None", avatarPath5 = "None", avatarPath6 = "None",
			avatarPath7 = "None", avatarPath8 = "None", avatarPath9 = "None";
	String reservedPath1 = "None", reservedPath2 = "None", reservedPath3 = "None",
			reservedPath4 = "None", reservedPath5 = "None", reservedPath6 = "None",
			reservedPath7 = "None", reservedPath8 = "None", reservedPath9 = "None";
	
	private boolean touchActive=false;
	
	/**
	 * Key for the colour variants in pointAreaBitmaps and dragDirectionBitmaps.
	 */
	public static enum DotColor {
		GREEN, YELLOW, ORANGE, RED
	}

	/**
	 * Callbacks fired from onTouchEvent and addCell; the list handed to onPatternProgress and
	 * onPatternDetected is the view's own pattern field, so it keeps changing after the call
	 * returns.
	 */
	public interface OnPatternListener {
		void onPatternStarted();

		void onPatternProgress(List<Cell> pattern);

		void onPatternCleared();

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Immutable grid coordinate. All nine instances are built once in the static block and then
	 * shared, so equal coordinates always yield the same object and obtain never allocates.
	 */
	public static final class Cell {

		private int row;
		private int column;

		/**
		 * Indexed [row][column], matching the cellChecked table of the view.
		 */
		private static Cell[][] sCells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			checkRange(row, column);
			this.row = row;
			this.column = column;
		}

		public final int getRow() {
			return row;
		}

		public final int getColumn() {
			return column;
		}

		/**
		 * Returns the shared instance for the coordinate and throws IllegalArgumentException when
		 * either value is outside 0-2.
		 */
		public static synchronized Cell obtain(int row, int column) {
			checkRange(row, column);
			return sCells[row][column];
		}

		private static void checkRange(int row, int column) {
			if (row < 0 || row > 2) {
				throw new IllegalArgumentException(
						"row must be in range 0-2");
			}
			if (column < 0 || column > 2) {
				throw new IllegalArgumentException(
						"column must be in range 0-2");
			}
		}

		@Override
		public final String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * Normal and highlighted image for each cell, numbered row-major: cell n sits at row (n-1)/3,
	 * column (n-1)%3, so cell 6 is row 1, column 2.
	 */
	private Bitmap avatarBitmap1, activeBitmap1;
	private Bitmap avatarBitmap2, activeBitmap2;
	private Bitmap avatarBitmap3, activeBitmap3;
	private Bitmap avatarBitmap4, activeBitmap4;
	private Bitmap avatarBitmap5, activeBitmap5;
	private Bitmap avatarBitmap6, activeBitmap6;
	private Bitmap avatarBitmap7, activeBitmap7;
	private Bitmap avatarBitmap8, activeBitmap8;
	private Bitmap avatarBitmap9, activeBitmap9;
	/**
	 * Scratch slots that onDraw reassigns for every cell before choosing which of the two images
	 * to draw.
	 */
	private Bitmap currentBitmap;
	private Bitmap currentActiveBitmap;
	private final HashMap<DotColor, Bitmap> pointAreaBitmaps;
	/**
	 * Arrow bitmaps per colour; dragDirectionBitmap holds the one onDraw currently places between
	 * consecutive pattern cells.
	 */
	private final HashMap<DotColor, Bitmap> dragDirectionBitmaps;
	private Bitmap dragDirectionBitmap;

	private Paint bitmapPaint = new Paint();
	private Paint pathPaint = new Paint();
	/**
	 * Selected cells in selection order, at most nine; a cell cannot appear twice because cellAt
	 * and the fill-in step both skip cells already flagged in cellChecked.
	 */
	private ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Flags per [row][column], kept in step with pattern by addCell and reset together with it by
	 * clearPattern.
	 */
	private boolean[][] cellChecked = new boolean[3][3];

	/**
	 * Size of one grid cell in pixels with padding removed; stays zero until onSizeChanged runs.
	 */
	private float cellWidth;
	private float cellHeight;

	/**
	 * Last touch position; onDraw extends the stroke from the last selected cell to this point
	 * while a pattern is in progress.
	 */
	private float lastX = -1f;
	private float lastY = -1f;

	private OnPatternListener listener;
	private boolean touchEnabled = true;
	private boolean stealthMode = false;
	private boolean tactileFeedback = true;
	private Vibrator vibrator;
	/**
	 * Alternating off/on durations in milliseconds for Vibrator, played once (repeat -1) for each
	 * cell selected by a touch.
	 */
	private static final long[] vibratePattern = { 0, 10, 20, 30 };

	/**
	 * True while a started pattern is being drawn; it decides whether checked cells show their
	 * hover image and whether the stroke trails to the finger.
	 */
	private boolean inProgress = false;

	/**
	 * Stroke width is cellWidth * strokeFactor * 0.5, e.g. a 100 px cell gives a 25 px stroke.
	 */
	private float strokeFactor = 0.5f;
	/**
	 * Fraction of each cell side that accepts touches, centred in the cell: with 100 px cells, 0.6
	 * gives a 60 px band from 20 to 80 px.
	 */
	private float hitFactor = 0.6f;

	/**
	 * Taken from cell 1's normal image and used to place every cell image and arrow, so images of
	 * other sizes are positioned as if they had cell 1's size.
	 */
	private int bitmapWidth, bitmapHeight;

	/**
	 * Both objects are reused on every draw or move instead of being allocated each time; path is
	 * rewound at the start of onDraw.
	 */
	private final Path path = new Path();
	private final Rect dirtyRect = new Rect();

	/**
	 * Code-only construction; delegates with no XML attributes.
	 */
	public LockPatternView(Context context) {
		this(context, null);
	}

	// The highlighted image lives next to the normal one with a "_hover" suffix.
	private static String toHoverPath(String normal) {
		// Example: "/x/crop_2.png" becomes "/x/crop_2_hover.png"; only the text before the first
		// ".png" is kept.
		int index = normal.indexOf(".png");
		return normal.substring(0, index) + "_hover.png";
	}
	
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Makes the view clickable so the framework treats it as an interactive target.
		setClickable(true);

		// Translucent white stroke with round joins and caps; its width is set at the start of
		// each onDraw from the current cell width.
		pathPaint.setAntiAlias(true);
		pathPaint.setDither(true);
		pathPaint.setColor(Color.WHITE);
		pathPaint.setAlpha(0x80);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);

		prefs = context.getSharedPreferences(
				  prefsName, prefsMode);
		// With the default "", split yields a single empty element, so the length test below fails
		// and every path stays "None".
		imageList = prefs.getString("list_image_btns", "");
		String[] imageListArray = imageList.split(":"); 

		// Fewer than nine entries leave all nine paths at "None"; entries past the ninth are
		// ignored.
		if(imageListArray.length > 8) {
			avatarPath1 = imageListArray[0];
			avatarPath2 = imageListArray[1];
			avatarPath3 = imageListArray[2];
			avatarPath4 = imageListArray[3];
			avatarPath5 = imageListArray[4];
			avatarPath6 = imageListArray[5];
			avatarPath7 = imageListArray[6];
			avatarPath8 = imageListArray[7];
			avatarPath9 = imageListArray[8];
		}
		
	// A custom image is used only when both the file and its "_hover" twin exist; otherwise the
	// cell gets both bundled drawables, so the two images of a cell always come from the same
	// source. Cells 2 to 9 below repeat this test with their own drawables.
	if(!avatarPath1.equals("None") && avatarPath1 != null) {
            File avatarFile1 = new File(avatarPath1);
            File activeFile1 = new File(toHoverPath(avatarPath1));
            if (avatarFile1.exists() && activeFile1.exists()) {
                avatarBitmap1 = BitmapFactory.decodeFile(avatarFile1.getAbsolutePath());
                activeBitmap1 = BitmapFactory.decodeFile(activeFile1.getAbsolutePath());
            } else {
			avatarBitmap1 = loadBitmap(R.drawable.avatar_one);
		        activeBitmap1 = loadBitmap(R.drawable.avatar_one_active);
            }
		} else {
		        avatarBitmap1 = loadBitmap(R.drawable.avatar_one);
		        activeBitmap1 = loadBitmap(R.drawable.avatar_one_active);
		}

		if(!avatarPath2.equals("None") && avatarPath2 != null) {
            File avatarFile2 = new File(avatarPath2);
            File activeFile2 = new File(toHoverPath(avatarPath2));
            if (avatarFile2.exists() && activeFile2.exists()) {
                avatarBitmap2 = BitmapFactory.decodeFile(avatarFile2.getAbsolutePath());
                activeBitmap2 = BitmapFactory.decodeFile(activeFile2.getAbsolutePath());
            } else {
			avatarBitmap2 = loadBitmap(R.drawable.avatar_two);
		        activeBitmap2 = loadBitmap(R.drawable.avatar_two_active);
            }
		} else {
		        avatarBitmap2 = loadBitmap(R.drawable.avatar_two);
		        activeBitmap2 = loadBitmap(R.drawable.avatar_two_active);
		}

		if(!avatarPath3.equals("None") && avatarPath3 != null) {
            File avatarFile3 = new File(avatarPath3);
            File activeFile3 = new File(toHoverPath(avatarPath3));
            if (avatarFile3.exists() && activeFile3.exists()) {
                avatarBitmap3 = BitmapFactory.decodeFile(avatarFile3.getAbsolutePath());
                activeBitmap3 = BitmapFactory.decodeFile(activeFile3.getAbsolutePath());
            } else {
			avatarBitmap3 = loadBitmap(R.drawable.avatar_three);
		        activeBitmap3 = loadBitmap(R.drawable.avatar_three_active);
            }
		} else {
		        avatarBitmap3 = loadBitmap(R.drawable.avatar_three);
		        activeBitmap3 = loadBitmap(R.drawable.avatar_three_active);
		}

		if(!avatarPath4.equals("None") && avatarPath4 != null) {
            File avatarFile4 = new File(avatarPath4);
            File activeFile4 = new File(toHoverPath(avatarPath4));
            if (avatarFile4.exists() && activeFile4.exists()) {
                avatarBitmap4 = BitmapFactory.decodeFile(avatarFile4.getAbsolutePath());
                activeBitmap4 = BitmapFactory.decodeFile(activeFile4.getAbsolutePath());
            } else {
			avatarBitmap4 = loadBitmap(R.drawable.avatar_four);
		        activeBitmap4 = loadBitmap(R.drawable.avatar_four_active);
            }
		} else {
		        avatarBitmap4 = loadBitmap(R.drawable.avatar_four);
		        activeBitmap4 = loadBitmap(R.drawable.avatar_four_active);
		}

		if(!avatarPath5.equals("None") && avatarPath5 != null) {
            File avatarFile5 = new File(avatarPath5);
            File activeFile5 = new File(toHoverPath(avatarPath5));
            if (avatarFile5.exists() && activeFile5.exists()) {
                avatarBitmap5 = BitmapFactory.decodeFile(avatarFile5.getAbsolutePath());
                activeBitmap5 = BitmapFactory.decodeFile(activeFile5.getAbsolutePath());
            } else {
			avatarBitmap5 = loadBitmap(R.drawable.avatar_five);
		        activeBitmap5 = loadBitmap(R.drawable.avatar_five_active);
            }
		} else {
		        avatarBitmap5 = loadBitmap(R.drawable.avatar_five);
		        activeBitmap5 = loadBitmap(R.drawable.avatar_five_active);
		}

		if(!avatarPath6.equals("None") && avatarPath6 != null) {
            File avatarFile6 = new File(avatarPath6);
            File activeFile6 = new File(toHoverPath(avatarPath6));
            if (avatarFile6.exists() && activeFile6.exists()) {
                avatarBitmap6 = BitmapFactory.decodeFile(avatarFile6.getAbsolutePath());
                activeBitmap6 = BitmapFactory.decodeFile(activeFile6.getAbsolutePath());
            } else {
			avatarBitmap6 = loadBitmap(R.drawable.avatar_six);
		        activeBitmap6 = loadBitmap(R.drawable.avatar_six_active);
            }
		} else {
		        avatarBitmap6 = loadBitmap(R.drawable.avatar_six);
		        activeBitmap6 = loadBitmap(R.drawable.avatar_six_active);
		}

		if(!avatarPath7.equals("None") && avatarPath7 != null) {
            File avatarFile7 = new File(avatarPath7);
            File activeFile7 = new File(toHoverPath(avatarPath7));
            if (avatarFile7.exists() && activeFile7.exists()) {
                avatarBitmap7 = BitmapFactory.decodeFile(avatarFile7.getAbsolutePath());
                activeBitmap7 = BitmapFactory.decodeFile(activeFile7.getAbsolutePath());
            } else {
			avatarBitmap7 = loadBitmap(R.drawable.avatar_seven);
		        activeBitmap7 = loadBitmap(R.drawable.avatar_seven_active);
            }
		} else {
		        avatarBitmap7 = loadBitmap(R.drawable.avatar_seven);
		        activeBitmap7 = loadBitmap(R.drawable.avatar_seven_active);
		}

		if(!avatarPath8.equals("None") && avatarPath8 != null) {
            File avatarFile8 = new File(avatarPath8);
            File activeFile8 = new File(toHoverPath(avatarPath8));
            if (avatarFile8.exists() && activeFile8.exists()) {
                avatarBitmap8 = BitmapFactory.decodeFile(avatarFile8.getAbsolutePath());
                activeBitmap8 = BitmapFactory.decodeFile(activeFile8.getAbsolutePath());
            } else {
			avatarBitmap8 = loadBitmap(R.drawable.avatar_eight);
		        activeBitmap8 = loadBitmap(R.drawable.avatar_eight_active);
            }
		} else {
		        avatarBitmap8 = loadBitmap(R.drawable.avatar_eight);
		        activeBitmap8 = loadBitmap(R.drawable.avatar_eight_active);
		}

		if(!avatarPath9.equals("None") && avatarPath9 != null) {
            File avatarFile9 = new File(avatarPath9);
            File activeFile9 = new File(toHoverPath(avatarPath9));
            if (avatarFile9.exists() && activeFile9.exists()) {
                avatarBitmap9 = BitmapFactory.decodeFile(avatarFile9.getAbsolutePath());
                activeBitmap9 = BitmapFactory.decodeFile(activeFile9.getAbsolutePath());
            } else {
			avatarBitmap9 = loadBitmap(R.drawable.avatar_nine);
		        activeBitmap9 = loadBitmap(R.drawable.avatar_nine_active);
            }
		} else {
		        avatarBitmap9 = loadBitmap(R.drawable.avatar_nine);
		        activeBitmap9 = loadBitmap(R.drawable.avatar_nine_active);
		}

		// Cell 1's normal image provides the dimensions read at the end of the constructor.
		currentBitmap = avatarBitmap1;

	        File hover1 = new File("/storage/sdcard0/crop_1_hover.png");
		// Whatever this decodes is replaced for each cell in onDraw before it is ever drawn.
		currentActiveBitmap = BitmapFactory.decodeFile(hover1.getAbsolutePath());

		pointAreaBitmaps = new HashMap<LockPatternView.DotColor, Bitmap>();
		pointAreaBitmaps.put(DotColor.GREEN, loadBitmap(R.drawable.indicator_code_lock_point_area_green));
		pointAreaBitmaps.put(DotColor.YELLOW, loadBitmap(R.drawable.indicator_code_lock_point_area_yellow));
		pointAreaBitmaps.put(DotColor.ORANGE, loadBitmap(R.drawable.indicator_code_lock_point_area_orange));
		pointAreaBitmaps.put(DotColor.RED, loadBitmap(R.drawable.indicator_code_lock_point_area_red));

		dragDirectionBitmaps = new HashMap<LockPatternView.DotColor, Bitmap>();
		dragDirectionBitmaps.put(DotColor.GREEN, loadBitmap(R.drawable.indicator_code_lock_drag_direction_green_up));
		dragDirectionBitmaps.put(DotColor.YELLOW, loadBitmap(R.drawable.indicator_code_lock_drag_direction_yellow_up));
		dragDirectionBitmaps.put(DotColor.ORANGE, loadBitmap(R.drawable.indicator_code_lock_drag_direction_orange_up));
		dragDirectionBitmaps.put(DotColor.RED, loadBitmap(R.drawable.indicator_code_lock_drag_direction_red_up));

		// The default arrow colour; this call must come after dragDirectionBitmaps is filled.
		setDragDirectionColor(DotColor.RED);

		// These sizes are fixed here and are not updated if the cell images change later.
		bitmapWidth = currentBitmap.getWidth();
		bitmapHeight = currentBitmap.getHeight();
	}

	/**
	 * Any DotColor is valid because the constructor fills all four keys; invalidate makes the new
	 * arrows show on the next draw.
	 */
	public final void setDragDirectionColor(DotColor color) {
		dragDirectionBitmap = dragDirectionBitmaps.get(color);
		invalidate();
	}

	/**
	 * Decodes a bundled drawable through the resources of the view's context.
	 */
	private Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(getContext().getResources(), resId);
	}

	/**
	 * In stealth mode onDraw skips the stroke and arrows and shows only normal images, so the
	 * traced pattern stays hidden on screen.
	 */
	public final void setStealthMode(boolean bStealth) {
		stealthMode = bStealth;
	}

	public final void setTactileFeedback(boolean bTactile) {
		tactileFeedback = bTactile;
	}

	/**
	 * Setting null is allowed; every callback site checks for it.
	 */
	public final void setOnPatternListener(OnPatternListener onPatternListener) {
		listener = onPatternListener;
	}

	/**
	 * Returns the live list, not a snapshot; it is emptied at the next ACTION_DOWN or
	 * ACTION_CANCEL.
	 */
	public final ArrayList<Cell> getPattern() {
		return pattern;
	}

	/**
	 * Resets the list and the flags together and redraws; listeners are told by the callers, not
	 * here.
	 */
	private void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cellChecked[i][j] = false;
			}
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int width = w - getPaddingLeft() - getPaddingRight();
		cellWidth = width / 3.0f;

		int height = h - getPaddingTop() - getPaddingBottom();
		cellHeight = height / 3.0f;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(Math.min(width, height), Math.min(width, height));
	}

	/**
	 * Maps a touch point to a newly selected cell, or returns null when the point lies outside
	 * every hit band or on a cell already selected. Rows and columns are tested separately, so the
	 * point must fall inside both a row band and a column band. On success it also adds any
	 * skipped middle cell first and vibrates once.
	 */
	private Cell cellAt(float x, float y) {
		int row = -1;
		int column = -1;

		float squareHeight = cellHeight;
		float hitSize = squareHeight * hitFactor;

		// Example with 100 px cells, hitFactor 0.6 and no padding: offset is 20, so the row bands
		// are 20-80, 120-180 and 220-280, and y = 100 selects no row.
		float offset = getPaddingTop()
				+ (squareHeight - hitSize) / 2.0f;
		for (int i = 0; i < 3; i++) {
			final float hitTop = offset + squareHeight * i;

			if (y >= hitTop && y <= hitTop + hitSize) {
				row = i;
				break;
			}
		}

		final float squareWidth = cellWidth;
		hitSize = squareWidth * hitFactor;
		offset = getPaddingLeft() + (squareWidth - hitSize) / 2;
		for (int i = 0; i < 3; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				column = i;
				break;
			}
		}

		if (column < 0 || row < 0) {
			return null;
		}
		if (cellChecked[row][column]) {
			return null;
		}
		Cell newCell = Cell.obtain(row, column);

		if (!pattern.isEmpty()) {
			Cell lastCell = pattern.get(pattern.size() - 1);

			int dRow = newCell.row - lastCell.row;
			int dColumn = newCell.column - lastCell.column;

			// Defaults to the last cell, which is already checked, so nothing is filled in unless
			// a straight two-cell jump is found.
			int fillInRow = lastCell.row;
			int fillInColumn = lastCell.column;

			// A straight jump over a cell also selects the skipped middle cell
			if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
				fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
			}

			// Example: (0,0) to (0,2) gives dColumn 2 and dRow 0, so (0,1) is added first; (0,0)
			// to (2,2) fills (1,1); (0,0) to (2,1) fills nothing because dColumn is 1.
			if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
				fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
			}

			Cell fillInCell = Cell.obtain(fillInRow, fillInColumn);
			if (!cellChecked[fillInCell.row][fillInCell.column])
				addCell(fillInCell);
		}

		// Added after the fill-in cell so that the list order matches the order of the drawn line.
		addCell(newCell);
		if (tactileFeedback) {
			vibrator.vibrate(vibratePattern, -1);
		}
		return newCell;
	}

	/**
	 * Marks and appends one cell and notifies the listener, so one touch can trigger two progress
	 * callbacks when a middle cell is filled in.
	 */
	private void addCell(Cell cell) {
		cellChecked[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (listener != null) {
			listener.onPatternProgress(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = false;
		if (touchEnabled && isEnabled()) {
			final float x = event.getX();
			final float y = event.getY();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Every new touch discards the previous pattern before hit-testing.
				clearPattern();
				Cell cell = cellAt(x, y);
				// inProgress changes only when a listener is set, so without one the hover images
				// and the trailing stroke segment never appear.
				if (cell != null && listener != null) {
					inProgress = true;
					listener.onPatternStarted(); 
				} else if (listener != null) {
					inProgress = false;
					listener.onPatternCleared();
				}
				if (cell != null) {
					final float startX = columnCenter(cell.getColumn());
					final float startY = rowCenter(cell.getRow());

					final float widthOffset = cellWidth / 2.0f;
					final float heightOffset = cellHeight / 2.0f;

					// Redraws just the touched cell's square, half a cell on each side of its
					// centre.
					invalidate((int) (startX - widthOffset),
							(int) (startY - heightOffset),
							(int) (startX + widthOffset),
							(int) (startY + heightOffset));
				}
				lastX = x;
				lastY = y;
				retValue = true;
				break;

			case MotionEvent.ACTION_MOVE:
				retValue = true;
				// Comparing this with the size after cellAt shows how many cells this move added:
				// 0, 1, or 2 when a middle cell was filled in.
				int patternSizePreHitDetect = pattern.size();
				cell = cellAt(x, y);

				int patternSize = pattern.size();
				// A non-null cell with size 1 means this move selected the first cell, which
				// happens when the down event landed outside every hit band.
				if (cell != null && listener != null && patternSize == 1) {
					inProgress = true;
					listener.onPatternStarted();
				}

				final float dx = Math.abs(x - lastX);
				final float dy = Math.abs(y - lastY);
				// Ignores jitter: with 100 px cells, a move must exceed 1 px in combined x and y
				// distance before anything is redrawn.
				if (dx + dy > cellWidth * 0.01f) {
					float oldX = lastX;
					float oldY = lastY;
					lastX = x;
					lastY = y;

					// Without a started pattern there is no stroke to bound, so the whole view is
					// redrawn.
					if (!inProgress || patternSize <= 0) {
						invalidate();
						break;
					}

					final ArrayList<Cell> pattern = this.pattern;
					// Half the stroke width, used to pad the dirty rectangle so the rounded stroke
					// edges are repainted.
					final float radius = (cellWidth * strokeFactor * 0.5f);
					Cell lastCell = pattern.get(patternSize - 1);

					float startX = columnCenter(lastCell.column);
					float startY = rowCenter(lastCell.row);

					final Rect invalidateRect = dirtyRect;

					// Covers the segment from the last cell centre to the current finger position.
					if (startX < x) {
						invalidateRect.left = (int) (startX - radius);
						invalidateRect.right = (int) (x + radius);
					} else {
						invalidateRect.left = (int) (x - radius);
						invalidateRect.right = (int) (startX + radius);
					}

					if (startY < y) {
						invalidateRect.top = (int) (startY - radius);
						invalidateRect.bottom = (int) (y + radius);
					} else {
						invalidateRect.top = (int) (y - radius);
						invalidateRect.bottom = (int) (startY + radius);
					}
					
					// Grows the rectangle to the old finger position too, so the previous trailing
					// segment gets erased.
					if (startX < oldX) {
						invalidateRect.left = Math.min(invalidateRect.left,
								(int) (startX - radius));
						invalidateRect.right = Math.max(invalidateRect.right,
								(int) (oldX + radius));
					} else {
						invalidateRect.left = Math.min(invalidateRect.left,
								(int) (oldX - radius));
						invalidateRect.right = Math.max(invalidateRect.right,
								(int) (startX + radius));
					}

					if (startY < oldY) {
						invalidateRect.top = Math.min(invalidateRect.top,
								(int) (startY - radius));
						invalidateRect.bottom = Math.max(invalidateRect.bottom,
								(int) (oldY + radius));
					} else {
						invalidateRect.top = Math.min(invalidateRect.top,
								(int) (oldY - radius));
						invalidateRect.bottom = Math.max(invalidateRect.bottom,
								(int) (startY + radius));
					}

					// When a cell was hit, the rectangle is replaced by the box between the newly
					// hit cell and the last cell selected before this move, padded by half a cell.
					if (cell != null) {

						final float pathWidth = cellWidth / 2.0f;
						final float pathHeight = cellHeight / 2.0f;

						float curX = columnCenter(cell.column);
						float curY = rowCenter(cell.row);
						float prevX;
						float prevY;
						if (patternSize >= 2) {
							// last cell that was selected before this hit detection
							Cell prevCell = pattern.get(patternSize - 1
									- (patternSize - patternSizePreHitDetect));
							prevX = columnCenter(prevCell.column);
							prevY = rowCenter(prevCell.row);
						} else {
							// For the first cell the box collapses to that single cell.
							prevX = curX;
							prevY = curY;
						}

						invalidateRect.left = (int) (Math.min(curX, prevX) - pathWidth);
						invalidateRect.right = (int) (Math.max(curX, prevX) + pathWidth);
						invalidateRect.top = (int) (Math.min(curY, prevY) - pathHeight);
						invalidateRect.bottom = (int) (Math.max(curY, prevY) + pathHeight);
					}

					invalidate(invalidateRect);
				}

				break;

			case MotionEvent.ACTION_UP:
				// The pattern is kept, not cleared, so it stays on screen until the next touch;
				// clearing inProgress switches checked cells back to normal images and drops the
				// trailing segment.
				if (!this.pattern.isEmpty()) {
					if (listener != null) {
						inProgress = false;
						listener.onPatternDetected(this.pattern);
						invalidate();
					}
				}
				retValue = true;
				break;

			case MotionEvent.ACTION_CANCEL:
				// Unlike ACTION_UP, a cancelled gesture wipes the pattern and reports it as
				// cleared.
				clearPattern();
				if (listener != null) {
					inProgress = false;
					listener.onPatternCleared();
				}
				retValue = true;
				break;
			}
		}
		return retValue;
	}

	private float columnCenter(int i) {
		// Example: no padding and 100 px cells put the centre of column 2 at 250.
		return getPaddingLeft() + i * cellWidth + (cellWidth / 2.0f);
	}

	private float rowCenter(int i) {
		return getPaddingTop() + i * cellHeight + (cellHeight / 2.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ArrayList<Cell> pattern = this.pattern;
		final int count = pattern.size();
		final boolean[][] cellChecked = this.cellChecked;

		final float squareWidth = cellWidth;
		final float squareHeight = cellHeight;

		float radius = (squareWidth * strokeFactor * 0.5f);
		pathPaint.setStrokeWidth(radius);

		final Path currentPath = path;
		currentPath.rewind();

		final boolean drawPath = (!stealthMode);

		if (drawPath) {
			boolean anyCircles = false;
			for (int i = 0; i < count; i++) {
				Cell cell = pattern.get(i);

				// Stops the stroke at the first cell not flagged in cellChecked.
				if (!cellChecked[cell.row][cell.column]) {
					break;
				}
				anyCircles = true;

				final float centerX = columnCenter(cell.column);
				final float centerY = rowCenter(cell.row);

				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}

			// Extends the stroke to the finger only while a pattern is in progress.
			if (inProgress && anyCircles) {
				currentPath.lineTo(lastX, lastY);
			}

			canvas.drawPath(currentPath, pathPaint);
		}

		final int paddingTop = getPaddingTop();
		final int paddingLeft = getPaddingLeft();

		for (int i = 0; i < 3; i++) {
			float topY = paddingTop + i * squareHeight;
			for (int j = 0; j < 3; j++) {
				float leftX = paddingLeft + j * squareWidth;
				int checkX = (int) leftX;
				int checkY = (int) topY;

				final boolean checked = cellChecked[i][j];

				// Row-major cell number 1-9 used to select that cell's image pair, e.g. row 1,
				// column 2 gives 6.
				int position = i * 3 + j + 1;

				switch (position) {
				case 1:
					currentBitmap = avatarBitmap1;
					currentActiveBitmap = activeBitmap1;
					break;
				case 2:
					currentBitmap = avatarBitmap2;
					currentActiveBitmap = activeBitmap2;
					break;
				case 3:
					currentBitmap = avatarBitmap3;
					currentActiveBitmap = activeBitmap3;
					break;
				case 4:
					currentBitmap = avatarBitmap4;
					currentActiveBitmap = activeBitmap4;
					break;
				case 5:
					currentBitmap = avatarBitmap5;
					currentActiveBitmap = activeBitmap5;
					break;
				case 6:
					currentBitmap = avatarBitmap6;
					currentActiveBitmap = activeBitmap6;
					break;
				case 7:
					currentBitmap = avatarBitmap7;
					currentActiveBitmap = activeBitmap7;
					break;
				case 8:
					currentBitmap = avatarBitmap8;
					currentActiveBitmap = activeBitmap8;
					break;
				case 9:
					currentBitmap = avatarBitmap9;
					currentActiveBitmap = activeBitmap9;
					break;
				}

				Bitmap bitmap;
				// A cell shows its hover image only when checked, not in stealth mode and while in
				// progress; after release a selected cell returns to its normal image.
				if (!checked || stealthMode) {
					bitmap = currentBitmap;
				} else if (inProgress) {
					bitmap = currentActiveBitmap;
				} else {
					bitmap = currentBitmap;
				}

				// Every cell is centred using cell 1's image size measured in the constructor.
				final int width = bitmapWidth;
				final int height = bitmapHeight;

				// offset that centers the bitmap inside its cell
				final float cellLeft = (cellWidth - width) / 2.0f;
				final float cellTop = (cellHeight - height) / 2.0f;

				canvas.drawBitmap(bitmap, checkX + ((int) cellLeft),
						checkY + ((int) cellTop), bitmapPaint);
			}
		}

		// Filtering smooths the rotated arrows; the previous flag is restored at the end of
		// onDraw.
		final boolean oldFlag = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
		bitmapPaint.setFilterBitmap(true);

		if (drawPath) {
			for (int i = 0; i < count - 1; i++) {
				Cell cell = pattern.get(i);
				Cell next = pattern.get(i + 1);

				// Stops the arrows at the first target cell not flagged in cellChecked, as the
				// stroke loop does.
				if (!cellChecked[next.row][next.column]) {
					break;
				}

				final float leftX = paddingLeft + cell.column * squareWidth;
				final float topY = paddingTop + cell.row * squareHeight;

				int dY = next.row - cell.row;
				int dX = next.column - cell.column;
				
				// The casts truncate first: a 100.7 px cell and a 61 px image give (100 - 61) / 2
				// = 19 in integer division.
				final float cellLeft = ((int) cellWidth - bitmapWidth) / 2;
				final float cellTop = ((int) cellHeight - bitmapHeight) / 2;

				Matrix matrix = new Matrix();

				
				// atan2 gives 0 degrees for a step right, so adding 90 yields 90 for right, 180
				// for down, 270 for left and 0 for up, rotated clockwise on the canvas.
				float angle = (float) Math.toDegrees((float) Math.atan2(dY, dX)) + 90.0f;
				// Pre-operations apply first: the arrow is centred horizontally in the cell-image
				// box, rotated about that box's centre, then moved to the cell's image position.
				matrix.setTranslate(cellLeft + leftX, cellTop + topY);
				matrix.preRotate(angle, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
				matrix.preTranslate((bitmapWidth - dragDirectionBitmap.getWidth()) / 2.0f, 0.0f);

				canvas.drawBitmap(dragDirectionBitmap, matrix, bitmapPaint);
			}
		}

		bitmapPaint.setFilterBitmap(oldFlag);
	}

}
