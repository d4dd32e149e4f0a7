package org.telvivel.sokobanfree.level;

/**
 * Basic piece class containing also position calculation. It is super class for {@link Player}, {@link Box} and {@link Wall} classes.
 * 
 */
abstract class Piece {

    /**
     * Tile coordinates in the level grid, not pixels.
     */
    private int posX;
    private int posY;

    Piece(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Retrieves the horizontal coordinate representing piece position in map.
     *
     * @return an integer representing x position of this piece.
     */
    int getPosX() {
        return posX;
    }

    /**
     * Sets the piece horizontal position in map.
     *
     * @param posX an integer representing the piece x position.
     */
    void setPosX(int posX) {
        this.posX = posX;
    }

    /**
     * Retrieves the vertical coordinate representing piece position in map.
     *
     * @return an integer representing y position of this piece.
     */
    int getPosY() {
        return posY;
    }

    /**
     * Sets the piece vertical position in map.
     *
     * @param posY an integer representing the piece y position.
     */
    void setPosY(int posY) {
        this.posY = posY;
    }

    /**
     * Tests whether the actual piece is adjoining given piece in straight direction specified by parameter.
     *
     * @param piece     reference piece to be compared.
     * @param direction direction of piece's movement.
     *
     * @return Returns <code>true</code> if the given piece is one step straight from this piece in a given direction, <code>false</code> otherwise.
     */
    boolean isOneStepAwayIn(Piece piece, Direction direction) {
        // y grows downward: UP is -1 and DOWN is +1.
        int dx = 0, dy = 0;
        switch (direction) {
            case UP: {
                dx = 0;
                dy = -1;
                break;
            }
            case DOWN: {
                dx = 0;
                dy = 1;
                break;
            }
            case LEFT: {
                dx = -1;
                dy = 0;
                break;
            }
            case RIGHT: {
                dx = 1;
                dy = 0;
                break;
            }
        }
        // True only when the given piece sits exactly one tile away. Example: this piece at (2,3)
        // with RIGHT matches a piece at (3,3), but not one at (4,3) or (3,4).
        return dx + getPosX() == piece.getPosX() && dy + getPosY() == piece.getPosY();
    }
}
