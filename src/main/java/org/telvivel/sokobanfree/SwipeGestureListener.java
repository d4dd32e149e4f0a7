/*
 * Turns a fling into a left or right swipe when its horizontal travel exceeds both its vertical
 * travel and the pixel threshold; subclasses supply the two swipe actions.
 */
package org.telvivel.sokobanfree;

import android.view.GestureDetector;
import android.view.MotionEvent;

abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final int swipeThreshold;

	SwipeGestureListener(int swipeThreshold) {
		this.swipeThreshold = swipeThreshold;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Example: with threshold 75, dx 120 and dy 30 call onSwipeRight; dx -50 is too short and
		// returns false.
		if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > swipeThreshold) {
			if (dx > 0) {
				onSwipeRight();
			} else {
				onSwipeLeft();
			}
			result = true;
		}
		return result;
	}

	public abstract void onSwipeRight();
	public abstract void onSwipeLeft();
}
