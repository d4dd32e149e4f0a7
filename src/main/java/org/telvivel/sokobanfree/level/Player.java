/*
 * A movable board piece that keeps a facing direction and a pixel offset; move changes its grid
 * cell, and getBounds draws it at that cell shifted by the offset.
 */
package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

public class Player extends Piece {
    /**
     * Pixel shifts added to both edges of the drawn rectangle; they leave the grid cell unchanged.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private Direction direction = Direction.UP;

    public Player(int posX, int posY) {
        super(posX, posY);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public RectF getBounds() {
        return new RectF(GameController.offsetX + getPosX() * GameController.tileSize + getOffsetX(), GameController.offsetY + getPosY() * GameController.tileSize + getOffsetY(),
            GameController.offsetX + (getPosX() + 1) * GameController.tileSize + getOffsetX(), GameController.offsetY + (getPosY() + 1) * GameController.tileSize + getOffsetY());
    }

    /**
     * Adds the deltas to the grid position with no wall, box or range check, so callers must
     * validate the target cell first.
     */
    public void move(int deltaX, int deltaY) {
        setPosX(getPosX() + deltaX);
        setPosY(getPosY() + deltaY);
    }
}
