/*
 * A box piece on the level grid whose screen rectangle is built from its grid cell, the static
 * offset and tile size shared through GameController, and its own pixel offset. move shifts it by
 * whole cells, while the offsets shift only the drawn position. onTarget is stored as given and
 * never recomputed by move, so callers must update it.
 */
package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

/**
 * Represents player's boxes in the playground.
 */
public class Box extends Piece {

    // Pixel offsets added to the drawn position
    private int offsetX = 0;
    private int offsetY = 0;

    // True if box on a target position
    private boolean onTarget = false;

    public Box(int posX, int posY, boolean onTarget) {
        super(posX, posY);
        this.onTarget = onTarget;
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

    public boolean isOnTarget() {
        return onTarget;
    }

    public void setOnTarget(boolean onTarget) {
        this.onTarget = onTarget;
    }

    /**
     * Each edge is global offset plus cell times tileSize plus box offset: posX 2, tileSize 50,
     * GameController.offsetX 10, offsetX 5 gives left 115, right 165.
     */
    public RectF getBounds() {
        return new RectF(GameController.offsetX + getPosX() * GameController.tileSize + getOffsetX(),
                         GameController.offsetY + getPosY() * GameController.tileSize + getOffsetY(),
                         GameController.offsetX + (getPosX() + 1) * GameController.tileSize + getOffsetX(),
                         GameController.offsetY + (getPosY() + 1) * GameController.tileSize + getOffsetY());
    }

    /**
     * Moves by whole cells without checking walls or targets.
     */
    public void move(int dx, int dy) {
        setPosX(getPosX() + dx);
        setPosY(getPosY() + dy);
    }
}
