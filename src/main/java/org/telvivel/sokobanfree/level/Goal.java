/*
 * A stationary board piece that reports its grid cell as a screen rectangle.
 */
package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

public class Goal extends Piece {

    public Goal(int posX, int posY) {
        super(posX, posY);
    }

    /**
     * With offsetX 10, tileSize 32 and posX 2, the left edge is 74 and the right edge is 106.
     */
    public RectF getBounds() {
        return new RectF(GameController.offsetX + getPosX() * GameController.tileSize, GameController.offsetY + getPosY() * GameController.tileSize,
            GameController.offsetX + (getPosX() + 1) * GameController.tileSize, GameController.offsetY + (getPosY() + 1) * GameController.tileSize);
    }
}
