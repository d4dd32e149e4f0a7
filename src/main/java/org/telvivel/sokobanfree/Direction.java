package org.telvivel.sokobanfree;

/**
 * Restricts movement to 4 directions
 *
 */
public enum Direction {
	/**
	 * The only four directions; there are no diagonal moves.
	 */
	UP,
	DOWN,
	LEFT,
	RIGHT
}
