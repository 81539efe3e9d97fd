/*
 * A stateless rater: callers pass the cells drawn so far and get one of four ratings back.
 */
package com.elmemex.lockscreenphoto;

import com.elmemex.lockscreenphoto.LockPatternView.Cell;

import java.util.List;

/** Rates a pattern by how many cells it joins. */
public class PasswordStrength {

	public enum Strength {
		WEAK, AVERAGE, GOOD, EXCELLENT
	}

	/**
	 * The bands are 0-3 cells WEAK, 4-5 AVERAGE, 6-7 GOOD and 8 or more EXCELLENT. For example, 5
	 * cells fails size < 4 and passes size < 6, giving AVERAGE.
	 */
	public Strength getStrength(List<Cell> pattern) {
		int size = pattern.size();
		if (size < 4) {
			return Strength.WEAK;
		} else if (size < 6) {
			return Strength.AVERAGE;
		} else if (size < 8) {
			return Strength.GOOD;
		}
		return Strength.EXCELLENT;
	}
}
