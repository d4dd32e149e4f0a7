/*
 * A fixed floor tile whose screen rectangle comes from its grid cell scaled by GameController's
 * shared tile size and offset, with no per-piece pixel shift.
 */
package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

/**
 * Represents the playground base element.
 */
public class Floor extends Piece {

    public Floor(int posX, int posY) {
        super(posX, posY);
    }

    /**
     * Cell (1, 0) with tileSize 40 and zero offsets gives 40,0 to 80,40.
     */
    public RectF getBounds() {
        return new RectF(GameController.offsetX + getPosX() * GameController.tileSize,
                         GameController.offsetY + getPosY() * GameController.tileSize,
                         GameController.offsetX + (getPosX() + 1) * GameController.tileSize,
                         GameController.offsetY + (getPosY() + 1) * GameController.tileSize);
    }
}
