/*
 * Lists the tile shapes a wall cell can take, and fromNeighbors picks one from a 3x3 grid of
 * '1'/'0' characters around that cell.
 */
package org.telvivel.sokobanfree.level;

public enum WallShape {
    DEFAULT,
    HORIZONTAL,
    VERTICAL,
    CORNER_RIGHT_TOP,
    CORNER_LEFT_TOP,
    CORNER_RIGHT_BOTTOM,
    CORNER_LEFT_BOTTOM,
    END_RIGHT,
    END_LEFT,
    END_TOP,
    END_BOTTOM,
    CROSS,
    FORK_BOTTOM,
    FORK_TOP,
    FORK_RIGHT,
    FORK_LEFT,
    PLAIN;

    /**
     * mask is indexed [row][column] with the cell at [1][1] and must be at least 3x3; apart from
     * PLAIN, only the four orthogonal slots matter: left [1][0], right [1][2], top [0][1], bottom
     * [2][1].
     */
    public static WallShape fromNeighbors(char[][] mask) {
        // Checked first because a fully surrounded cell would otherwise match CROSS.
        if (mask[0][0] == '1' && mask[0][1] == '1' && mask[0][2] == '1' &&
            mask[1][0] == '1' && mask[1][1] == '1' && mask[1][2] == '1' &&
            mask[2][0] == '1' && mask[2][1] == '1' && mask[2][2] == '1') {
            return PLAIN;
        } else if ((mask[1][0] == '1' && mask[1][2] == '1' && mask[0][1] == '0' && mask[2][1] == '0')) {
            return HORIZONTAL;
        } else if ((mask[1][0] == '0' && mask[1][2] == '0' && mask[0][1] == '1' && mask[2][1] == '1')) {
            return VERTICAL;
        } else if ((mask[1][0] == '1' && mask[1][2] == '0' && mask[0][1] == '0' && mask[2][1] == '1')) {
            return CORNER_RIGHT_TOP;
        } else if ((mask[1][0] == '0' && mask[1][2] == '1' && mask[0][1] == '0' && mask[2][1] == '1')) {
            return CORNER_LEFT_TOP;
        } else if ((mask[1][0] == '1' && mask[1][2] == '0' && mask[0][1] == '1' && mask[2][1] == '0')) {
            return CORNER_RIGHT_BOTTOM;
        } else if ((mask[1][0] == '0' && mask[1][2] == '1' && mask[0][1] == '1' && mask[2][1] == '0')) {
            return CORNER_LEFT_BOTTOM;
        } else if ((mask[1][0] == '1' && mask[1][2] == '0' && mask[0][1] == '0' && mask[2][1] == '0')) {
            return END_RIGHT;
        } else if ((mask[1][0] == '0' && mask[1][2] == '1' && mask[0][1] == '0' && mask[2][1] == '0')) {
            return END_LEFT;
        } else if ((mask[1][0] == '0' && mask[1][2] == '0' && mask[0][1] == '0' && mask[2][1] == '1')) {
            return END_TOP;
        } else if ((mask[1][0] == '0' && mask[1][2] == '0' && mask[0][1] == '1' && mask[2][1] == '0')) {
            return END_BOTTOM;
        } else if ((mask[1][0] == '1' && mask[1][2] == '1' && mask[0][1] == '1' && mask[2][1] == '1')) {
            return CROSS;
        } else if ((mask[1][0] == '1' && mask[1][2] == '1' && mask[0][1] == '0' && mask[2][1] == '1')) {
            return FORK_BOTTOM;
        } else if ((mask[1][0] == '1' && mask[1][2] == '1' && mask[0][1] == '1' && mask[2][1] == '0')) {
            return FORK_TOP;
        } else if ((mask[1][0] == '0' && mask[1][2] == '1' && mask[0][1] == '1' && mask[2][1] == '1')) {
            return FORK_RIGHT;
        } else if ((mask[1][0] == '1' && mask[1][2] == '0' && mask[0][1] == '1' && mask[2][1] == '1')) {
            return FORK_LEFT;
        }
        // Reached when all four orthogonal slots are '0', or when any of them holds a character
        // other than '0' or '1'.
        return DEFAULT;
    }
}
