/*
 * Has no setter or constructor, so cells is set only by reflection, as Gson does, and stays null
 * until then.
 */
package com.elmemex.lockscreenphoto;

import com.elmemex.lockscreenphoto.LockPatternView.Cell;

import java.util.List;

/** The lock pattern as stored through ObjectPreferences: its cells in drawing order. */
public class SavedPattern {
	private List<Cell> cells;

	public List<Cell> getCells() {
		return cells;
	}
}
