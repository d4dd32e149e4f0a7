package org.telvivel.sokobanfree.level;

import android.graphics.RectF;

public class Goal extends Piece {

    public Goal(int posX, int posY) {
        super(posX, posY);
    }

    public RectF getBounds() {
        return new RectF(Board.offsetX + getPosX() * Board.tileSize, Board.offsetY + getPosY() * Board.tileSize,
            Board.offsetX + (getPosX() + 1) * Board.tileSize, Board.offsetY + (getPosY() + 1) * Board.tileSize);
    }
}
