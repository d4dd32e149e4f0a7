/*
 * A board piece for one wall cell whose drawing shape is fixed at construction; getBounds maps the
 * cell to screen pixels exactly as Goal does.
 */
package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

public class Wall extends Piece {
    private final WallShape shape;

    public Wall(int posX, int posY, WallShape shape) {
        super(posX, posY);
        this.shape = shape;
    }

    public WallShape getShape() {
        return this.shape;
    }

    public RectF getBounds() {
        return new RectF(GameController.offsetX + getPosX() * GameController.tileSize, GameController.offsetY + getPosY() * GameController.tileSize,
            GameController.offsetX + (getPosX() + 1) * GameController.tileSize, GameController.offsetY + (getPosY() + 1) * GameController.tileSize);
    }
}
