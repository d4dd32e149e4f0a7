/*
 * Holds one level's layout: sets of floors, walls, boxes and goals, one player, and the grid width
 * and height, all fixed at construction. Each getter returns the stored object itself, so changes
 * made through a returned set are seen by every holder of this Level.
 */
package org.telvivel.sokobanfree.level;

import java.util.Set;

/**
 * Represents a whole level configuration.
 */
public class Level {

    private final Set<Floor> floors;
    private final Set<Wall> walls;
    private final Set<Box> boxes;
    private final Set<Goal> goals;
    private final Player player;
    private final int width;
    private final int height;

    /**
     * Stores the given sets without copying or null checks, so a null set fails only on later use.
     */
    public Level(Set<Floor> floors, Set<Wall> walls, Set<Box> boxes, Set<Goal> goals, Player player, int width, int height) {
        this.floors = floors;
        this.walls = walls;
        this.boxes = boxes;
        this.goals = goals;
        this.player = player;
        this.width = width;
        this.height = height;
    }

    public Set<Floor> getFloors() {
        return floors;
    }

    public Set<Wall> getWalls() {
        return walls;
    }

    public Set<Box> getBoxes() {
        return boxes;
    }

    public Set<Goal> getGoals() {
        return goals;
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
        // The player is not counted; 20 floors, 12 walls, 3 boxes and 3 goals give 38.
        return floors.size() + walls.size() + boxes.size() + goals.size();
    }
}
