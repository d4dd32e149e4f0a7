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
        return new RectF(Board.offsetX + getPosX() * Board.tileSize, Board.offsetY + getPosY() * Board.tileSize,
            Board.offsetX + (getPosX() + 1) * Board.tileSize, Board.offsetY + (getPosY() + 1) * Board.tileSize);
    }
}
