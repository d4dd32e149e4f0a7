package org.telvivel.sokobanfree.level;

/**
 * Represents a direction for moving the player or pushing the boxes.
 */
public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
