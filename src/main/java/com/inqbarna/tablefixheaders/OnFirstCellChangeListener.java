/*
 * Declares one callback taking x, y, left and top integers for first-cell changes.
 */
package com.inqbarna.tablefixheaders;

public interface OnFirstCellChangeListener {

	void onFirstCellChange(int x, int y, int left, int top);
}
