package org.telvivel.sokobanfree;

/**
 * Receives the swipes that MainActivity detects.
 */
public interface SwipeCallback {

	void onSwipeRight();

	void onSwipeLeft();
}
