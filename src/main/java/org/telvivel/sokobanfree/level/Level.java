package org.telvivel.sokobanfree.level;

import java.util.Set;

/**
 * Represents a whole level configuration.
 */
public class Level {

    private final Set<Floor> floors;
    private final Set<Wall> targets;
    private final Set<Box> boxes;
    private final Set<Goal> walls;
    private final Player player;
    private final int width;
    private final int height;

    public Level(Set<Floor> floors, Set<Wall> targets, Set<Box> boxes, Set<Goal> walls, Player player, int width, int height) {
        this.floors = floors;
        this.targets = targets;
        this.boxes = boxes;
        this.walls = walls;
        this.player = player;
        this.width = width;
        this.height = height;
    }

    public Set<Floor> getFloors() {
        return floors;
    }

    public Set<Wall> getTargets() {
        return targets;
    }

    public Set<Box> getBoxes() {
        return boxes;
    }

    public Set<Goal> getWalls() {
        return walls;
    }

    public Player getPlayer() {
        return player;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Total number of objects held in the four sets
    public int getObjectCount() {
        return floors.size() + targets.size() + boxes.size() + walls.size();
    }
}
