package com.cooldraganddrop;

/**
 * Stand-in for the CoolDragAndDrop library (not served): scrolls whatever holds a CoolDragAndDropGridView while an item is dragged near its edges.
 */
public interface ScrollingStrategy {
	/**
	 * Called on every move of a drag with the finger at (x, y) in the grid's coordinates.
	 * Returns true when it scrolled.
	 */
	boolean performScrolling(int x, int y, CoolDragAndDropGridView view);
}
