package org.telvivel.sokobanfree.level;

import android.content.Context;

import org.telvivel.sokobanfree.GameUtils;
import org.telvivel.sokobanfree.LevelListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class representing game controller. Supports move, undo and animation.
 * 
 */

public final class GameController {
    
    /**
     * Public and static so drawing code can read it; updateTileSize overwrites it whenever a level
     * is loaded or the view is resized.
     */
    public static int tileSize = 10; // current size of the game tile; recalculated on view resize
    public static int offsetX = 50;  // current horizontal level layout offset; recalculated on view resize
    public static int offsetY = 50;  // current vertical level layout offset; recalculated on view resize
    public static boolean modified = false;
    
    private static int pushCount; // the number of pushed boxes
    private static int levelTime; // milliseconds played on the current level
    private static Level currentLevel; // level in game
    /**
     * Keys are always 0..size-1 in move order: addMove puts at key size() and undo removes key
     * size()-1, so the size is the move count. Any other insertion or removal breaks that lookup.
     */
    private static final Map<Integer, MoveRecord> moveHistory = new LinkedHashMap<>(); // sequence of moves made
    private static Direction facing = Direction.UP; // last facing direction
    private static int viewWidth = 480; // current view width
    private static int viewHeight = 800; // current view height
    /**
     * Volatile because both the caller of move/undo and AnimationThread read and write these
     * flags.
     */
    private static volatile boolean animating = false; // indicator whether player object is in animation
    private static volatile boolean movePending = false; // indicator whether another move is requested
    private static volatile long moveStartTime; // start time of the movement animation
    private static int moveDirX; // the horizontal component of the current movement
    private static int moveDirY; // the vertical component of the current movement
    /**
     * Set by tryPush before the animation starts; AnimationThread moves it with the player and
     * clears it when the step ends.
     */
    private static Box pushedBox = null; // box being pushed
    private static AnimationThread animationThread; // animation handling
    private static LevelListener listener; // handler of game events

    /**
     * Retrieves current level.
     *
     * @return the current instance of level.
     */
    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Sets the listener receiving game events.
     *
     * @param listener the object implementing {@link LevelListener} interface receiving
     *                 game events.
     */
    public static void setListener(LevelListener listener) {
        GameController.listener = listener;
    }

    /**
     * Retrieves the time played on current level.
     *
     * @return an integer representing the milliseconds played on current level.
     */
    public static int getLevelTime() {
        return levelTime;
    }

    /**
     * Sets the time played on current level.
     *
     * @param levelTime an integer representing the milliseconds played on current level.
     */
    public static void setLevelTime(int levelTime) {
        GameController.levelTime = levelTime;
    }

    /**
     * Retrieves the number of steps taken so far.
     *
     * @return an integer representing the number of steps taken so far.
     */
    public static int getMoveCount() {
        return moveHistory.size();
    }

    /**
     * Retrieves the number of pushed boxes.
     *
     * @return an integer representing the number of pushed boxes.
     */
    public static int getPushCount() {
        return pushCount;
    }

    /**
     * Sets the view size in pixels.
     *
     * @param newWidth  the view new width in pixels.
     * @param newHeight the view new height in pixels.
     */
    public static void setViewSize(int newWidth, int newHeight) {
        viewWidth = newWidth;
        viewHeight = newHeight;
        // updateTileSize divides by the level size, so it needs a loaded level.
        if (currentLevel != null) updateTileSize();
    }

    /**
     * Method saving level state, moves and level pack information to the permanent storage.
     * To load the data call {@link #loadGame}.
     *
     * @param context the caller context #see {@link Context}.
     *
     * @return <code>true</code> if the game was saved successfully, <code>false</code> otherwise.
     */
    public static boolean saveGame(Context context) {
        boolean ok = false;
        try {
            FileOutputStream fos = context.openFileOutput("savegame", Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
            // File layout, one value per line: set name, level index, time, push count, move
            // count. Each move then has its Direction ordinal and either "1", boxX, boxY or just
            // "0". Reordering Direction changes the ordinals and breaks existing save files.
            writer.write(LevelLoader.getLevelSets().get(GameUtils.levelSetIndex).getName() + "\n");
            writer.write(String.valueOf(GameUtils.levelIndex) + "\n");
            writer.write(String.valueOf(levelTime) + "\n");
            writer.write(String.valueOf(pushCount) + "\n");
            writer.write(String.valueOf(moveHistory.size()) + "\n");
            for (Map.Entry<Integer, MoveRecord> entry : moveHistory.entrySet()) {
                writer.write(String.valueOf(entry.getValue().direction.ordinal()) + "\n");
                if (entry.getValue().pushed) {
                    writer.write("1\n");
                    writer.write(String.valueOf(entry.getValue().boxX) + "\n");
                    writer.write(String.valueOf(entry.getValue().boxY) + "\n");
                }
                else writer.write("0\n");
            }
            writer.close();
            fos.close();
            ok = true;
        } catch (IOException ignored) {}
        return ok;
    }

    /**
     * Method loading game state, moves and level pack information from the permanent storage
     * that was saved with {@link #saveGame}.
     *
     * @param context the caller context #see {@link Context}.
     *
     * @return <code>true</code> if the game was loaded successfully, <code>false</code> otherwise.
     */
    public static boolean loadGame(Context context) {
        int levelSet, levelIndex, time, pushes;
        Map<Integer, MoveRecord> history;
        try {
            FileInputStream fis = context.openFileInput("savegame");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            // A missing file throws IOException. A short file yields null lines, which parseInt
            // rejects with NumberFormatException, so both end in false.
            levelSet = LevelLoader.indexOfSet(reader.readLine());
            if (levelSet == -1) {
                // stored levels set doesn't match any in installed packages
                reader.close();
                fis.close();
                return false;
            }
            levelIndex = Integer.parseInt(reader.readLine());
            time = Integer.parseInt(reader.readLine());
            pushes = Integer.parseInt(reader.readLine());
            int moves = Integer.parseInt(reader.readLine());
            // Everything is parsed into a local map first, so a failed read leaves the running
            // game untouched.
            history = new LinkedHashMap<>();
            for (int i = 0; i < moves; i ++) {
                int ordinal = Integer.parseInt(reader.readLine());
                boolean pushed;
                int boxX = 0, boxY = 0;
                if ("1".equals(reader.readLine())) {
                    pushed = true;
                    boxX = Integer.parseInt(reader.readLine());
                    boxY = Integer.parseInt(reader.readLine());
                }
                else pushed = false;
                history.put(i, new MoveRecord(Direction.values()[ordinal], pushed, boxX, boxY));
            }
            reader.close();
            fis.close();
        } catch (IOException | NumberFormatException ex) {
            return false;
        }
        // loadLevel resets the push count, history and time, so the saved values are restored only
        // after it.
        loadLevel(levelSet, levelIndex);
        pushCount = pushes;
        moveHistory.clear();
        // Replays the moves instantly, with no animation. Box coordinates hold the box's position
        // before the push, so the box is found there and moved along the same step.
        for (int i = 0; i < history.size(); i ++) {
            MoveRecord mr = history.get(i);
            moveHistory.put(i,  mr);
            int dx = 0, dy = 0;
            switch (mr.direction) {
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
            if (currentLevel != null) currentLevel.getPlayer().move(dx, dy);
            if (mr.pushed) {
                Box b = findBoxAt(mr.boxX, mr.boxY);
                if (b != null) b.move(dx, dy);
            }
        }
        // Set after loadLevel, which zeroes the time.
        setLevelTime(time);
        // Recomputes onTarget flags for the replayed boxes and reports completion if every goal is
        // covered.
        checkLevelComplete();
        return true;
    }

    /**
     * Method handling movement commands from keyboard or on-screen buttons.
     * If the move is possible, starts its animation; a blocked move stops the movement sounds.
     *
     *  @param direction the direction of movement {@link Direction} to be performed.
     */
    public static void move(Direction direction) {
        // Facing is updated even while a step animates; AnimationThread repeats move(facing) while
        // a move is pending, so a new direction takes effect on the next step.
        if (direction != facing) GameUtils.stopSound(GameUtils.SOUND_PUSH);
        facing = direction;
        if (animating) return;
        // tryPush returns true when the box ahead is blocked. When the box can move, tryPush
        // stores it in pushedBox as a side effect.
        if (currentLevel != null && (isWallAhead(currentLevel.getPlayer(), direction) || tryPush(direction))) {
            GameUtils.stopSound(GameUtils.SOUND_MOVE);
            GameUtils.stopSound(GameUtils.SOUND_PUSH);
            return;
        }
        if (currentLevel != null) currentLevel.getPlayer().setDirection(direction);
        switch (direction) {
            case UP: {
                moveDirX = 0;
                moveDirY = -1;
                break;
            }
            case DOWN: {
                moveDirX = 0;
                moveDirY = 1;
                break;
            }
            case LEFT: {
                moveDirX = -1;
                moveDirY = 0;
                break;
            }
            case RIGHT: {
                moveDirX = 1;
                moveDirY = 0;
                break;
            }
        }
        GameUtils.playSound(GameUtils.SOUND_MOVE);
        if (pushedBox != null) GameUtils.playSound(GameUtils.SOUND_PUSH);
        moveStartTime = System.currentTimeMillis();
        // movePending stays true until clearMovePending, and until then AnimationThread keeps
        // starting new steps.
        movePending = true;
        // Set last, so the thread never sees animating before the direction and start time are
        // set.
        animating = true;
    }

    /**
     * Stops the automatic repetition of steps after the current one finishes.
     */
    public static void clearMovePending() {
        movePending = false;
    }

    /**
     * Reverts the last movement made and removes corresponding action record from {@link #moveHistory}.
     */
    public static void undo() {
        // Refused during animation or while a move is pending, so the history and the piece
        // positions cannot drift apart mid-step.
        if (animating || movePending || moveHistory.size() == 0) return;
        MoveRecord mr = moveHistory.get(moveHistory.size() - 1);
        moveHistory.remove(moveHistory.size() - 1);
        // Opposite of the recorded direction.
        int dx = 0, dy = 0;
        switch (mr.direction) {
            case UP: {
                dx = 0;
                dy = 1;
                break;
            }
            case DOWN: {
                dx = 0;
                dy = -1;
                break;
            }
            case LEFT: {
                dx = 1;
                dy = 0;
                break;
            }
            case RIGHT: {
                dx = -1;
                dy = 0;
                break;
            }
        }
        if (currentLevel != null) {
            // The player keeps facing the recorded direction while stepping back.
            currentLevel.getPlayer().setDirection(mr.direction);
            currentLevel.getPlayer().move(dx, dy);
        }
        if (mr.pushed) {
            // The box now sits one step beyond its recorded position. Example: pushed RIGHT from
            // (3,2), it is at (4,2); dx is -1, so it is looked up at 3 - (-1) = 4 and moved back
            // to (3,2).
            Box b = findBoxAt(mr.boxX - dx, mr.boxY - dy);
            if (b != null) b.move(dx, dy);
            decrementPushCount();
            // Only a box move can change completion, and this also refreshes the onTarget flags.
            checkLevelComplete();
        }
    }

    /**
     * Clears action history.
     */
    private static void clearMoves() {
        moveHistory.clear();
    }

    /**
     * Increasing the pushed-box counter by one.
     */
    private static void incrementPushCount() {
        pushCount ++;
    }

    /**
     * Lowering the pushed-box counter by one.
     */
    private static void decrementPushCount() {
        pushCount --;
    }

    /**
     * Cleanly terminates the previous game, loads the newly selected level and sets the environment.
     *
     * @param setIndex   index of level pack in {@link LevelLoader#getLevelSets()}.
     * @param levelIndex index of level in the level pack.
     */
    public static void loadLevel(int setIndex, int levelIndex) {
        // Notify listener before the level changes
        if (listener != null) listener.stopTimer();
        // Restart the animation thread
        startAnimationThread();
        // The restart thread stops before currentLevel is replaced, so its final step lands on the
        // old level's pieces.
        GameUtils.levelSetIndex = setIndex;
        GameUtils.levelIndex = levelIndex;
        currentLevel = LevelLoader.getLevel(setIndex, levelIndex);
        // On failure the previous counters and history are left unchanged and only an error dialog
        // is requested.
        if (currentLevel == null) {
            if(listener != null) listener.showDialog("AppError");
        }
        else {
            pushedBox = null;
            clearMoves();
            resetPushCount();
            updateTileSize();
            setLevelTime(0);
            // Notify listener that the level has changed
            if (listener != null) listener.startTimer();
        }
    }

    /**
     * Restarts current level from the initial state.
     */
    public static void restartLevel() {
        loadLevel(GameUtils.levelSetIndex, GameUtils.levelIndex);
    }

    /**
     * Switches to the next level in a pack.
     */
    public static void nextLevel() {
        GameUtils.levelIndex ++;
        // After the last level of the pack, wraps around to level 0.
        if (GameUtils.levelIndex > LevelLoader.getLevelSets().get(GameUtils.levelSetIndex).getLevelCount() - 1) GameUtils.levelIndex = 0;
        loadLevel(GameUtils.levelSetIndex, GameUtils.levelIndex);
    }

    /**
     * Resets the pushed-box count to zero.
     */
    private static void resetPushCount() {
        pushCount = 0;
    }

    /**
     * Adds a move record (direction made and affected box) at the end of the {@link #moveHistory} list.
     *
     * @param direction the direction of the movement made.
     * @param box       the box associated with the movement.
     */
    private static void addMove(Direction direction, Box box) {
        moveHistory.put(moveHistory.size(), new MoveRecord(direction, box));
        if (box != null) incrementPushCount();
    }

    /**
     * Recalculates the {@link #tileSize}, {@link #offsetX} and {@link #offsetY} for the view optimal level geometry fit.
     */
    private static void updateTileSize() {
        // The axis allowing the smaller tile wins, leaving a 50 px margin. Example: view 480x800
        // and level 10x8 give 48 < 100, so tileSize = 430/10 = 43, offsetX = (480-430)/2 = 25 and
        // offsetY = (800-344)/2 = 228.
        if (viewWidth / currentLevel.getWidth() < viewHeight / currentLevel.getHeight())
            tileSize = (viewWidth - 50) / currentLevel.getWidth();
        else tileSize = (viewHeight - 50) / currentLevel.getHeight();

        offsetX = (viewWidth - tileSize * currentLevel.getWidth()) / 2;
        offsetY = (viewHeight - tileSize * currentLevel.getHeight()) / 2;
    }

    /**
     * Tests whether a wall is one step away from the piece in a given direction.
     *
     * @param piece     reference piece (player or box) to be compared.
     * @param direction direction of piece's movement.
     *
     * @return Returns <code>true</code> if a wall is one step straight from the piece in a given direction, <code>false</code> otherwise.
     */
    private static boolean isWallAhead(Piece piece, Direction direction) {
        if (currentLevel != null) {
            for (Wall w : currentLevel.getWalls()) {
                if (piece.isOneStepAwayIn(w, direction)) return true;
            }
        }
        return false;
    }

    /**
     * Check to whether direction points to the box; if yes and moving is possible, marks it to be pushed.
     *
     * @param direction direction of player's movement.
     *
     * @return Returns <code>true</code> if box ahead can't be moved, <code>false</code> otherwise.
     */
    private static boolean tryPush(Direction direction) {
        if (currentLevel == null) return false;
        for (Box b : currentLevel.getBoxes()) {
            if (currentLevel.getPlayer().isOneStepAwayIn(b, direction)) {
                // A box is blocked by a wall or by another box right behind it. Only the first box
                // next to the player is considered.
                if (isWallAhead(b, direction)) return true;
                for (Box bOther : currentLevel.getBoxes()) {
                    if (b.isOneStepAwayIn(bOther, direction)) return true;
                }
                pushedBox = b;
                // Cleared for the duration of the push; checkLevelComplete sets it again from the
                // final position.
                pushedBox.setOnTarget(false);
                break;
            }
        }
        return false;
    }

    /**
     * Checks whether the level is complete, i.e when all boxes are on their targets.
     * Notifies listener in case of success.
     */
    private static void checkLevelComplete() {
        if (currentLevel != null) {
            // Counts boxes standing on some goal. The level is complete when that number equals
            // the goal count.
            int counter = 0;
            for (Box b : currentLevel.getBoxes()) {
                boolean found = false;
                for (Goal g : currentLevel.getGoals()) {
                    if (b.getPosX() == g.getPosX() && b.getPosY() == g.getPosY()) {
                        ++counter;
                        found = true;
                        break;
                    }
                }
                b.setOnTarget(found);
            }
            if (counter == currentLevel.getGoals().size()) {
                // Stops the step animation and any repetition once the level is solved.
                animating = false;
                movePending = false;
                GameUtils.stopSound(GameUtils.SOUND_MOVE);
                GameUtils.stopSound(GameUtils.SOUND_PUSH);
                // Notify listener of level completed
                if (listener != null) {
                    listener.stopTimer();
                    listener.showDialog("LevelCompleted");
                }
                LevelLoader.recordCompletion(GameUtils.formatTime(levelTime), moveHistory.size(), pushCount);
            }
        }
    }

    /**
     * Finds a box instance at a given location.
     *
     * @param x horizontal coordinate of requested location.
     * @param y vertical coordinate of the requested location.
     *
     * @return Returns the box instance at (x, y) location.
     */
    private static Box findBoxAt(int x, int y) {
        if (currentLevel != null) {
            for (Box b : currentLevel.getBoxes()) {
                if (b.getPosX() == x && b.getPosY() == y) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Starts the animation thread, stopping the previous one first.
     */
    private static void startAnimationThread() {
        // Only one thread may move pieces, so the old one is stopped and joined first.
        if (animationThread != null) stopAnimationThread();
        animationThread = new AnimationThread();
        animationThread.setRunning(true);
        // Daemon, so a leftover thread does not keep the process alive.
        animationThread.setDaemon(true);
        animationThread.start();
    }

    /**
     * Stops the animation thread.
     */
    private static void stopAnimationThread() {
        if (animationThread != null) {
            // Cleared first so the thread's last step does not start another move.
            movePending = false;
            animationThread.setRunning(false);
            boolean retry = true;
            while (retry) {
                retry = false;
                try {
                    // Waits until the thread has run its final cleanup, which snaps the pieces to
                    // whole tiles.
                    animationThread.join();
                } catch (InterruptedException ignored) {}
            }
            animationThread = null;
        }
    }

    /**
     * A {@link #moveHistory} element to track movements and help revoke steps.
     */
    private static class MoveRecord {
        final Direction direction;
        final boolean pushed;
        /**
         * boxX/boxY hold the box's position before the push, because AnimationThread records the
         * move before moving the box.
         */
        int boxX, boxY;

        MoveRecord(Direction direction, Box box) {
            this.direction = direction;
            if (box == null) pushed = false;
            else {
                pushed = true;
                boxX = box.getPosX();
                boxY = box.getPosY();
            }
        }

        MoveRecord(Direction direction, boolean pushed, int boxX, int boxY) {
            this.direction = direction;
            this.pushed = pushed;
            this.boxX = boxX;
            this.boxY = boxY;
        }
    }

    /**
     * Class extending {@link Thread} to run timer for the level steps animation.
     */
    private static class AnimationThread extends Thread {
        /* Animation thread handling */
        private boolean running = false;

        void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            long lastTime = System.currentTimeMillis();

            while(running) {
                // Idle polling every 50 ms.
                if (!animating) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException error) {
                        running = false;
                    }
                }
                else if (currentLevel != null && currentLevel.getPlayer() != null) {
                    long now = System.currentTimeMillis();
                    // Offsets are updated at most every 50 ms or so.
                    if((now - lastTime) > 50) {
                        // animate
                        float count = ((float)(now - moveStartTime)) / 200.0F;

                        if(count > 1) {
                            currentLevel.getPlayer().setOffsetX(0);
                            currentLevel.getPlayer().setOffsetY(0);
                            currentLevel.getPlayer().move(moveDirX, moveDirY);
                            // Recorded before the box moves, so MoveRecord stores the box's
                            // starting tile.
                            addMove(currentLevel.getPlayer().getDirection(), pushedBox);
                            if (!movePending) GameUtils.stopSound(GameUtils.SOUND_MOVE);
                            if (pushedBox != null) {
                                pushedBox.setOffsetX(0);
                                pushedBox.setOffsetY(0);
                                pushedBox.move(moveDirX, moveDirY);
                                pushedBox = null;
                                if (!movePending) GameUtils.stopSound(GameUtils.SOUND_PUSH);
                                checkLevelComplete();
                            }
                            // Cleared before move(facing), which returns early while animating is
                            // set.
                            animating = false;
                            // If there's some other move pending
                            // then start the new movement
                            if(movePending) move(facing);
                        }
                        else {
                            int offX = (int)(moveDirX * count * tileSize);
                            int offY = (int)(count * moveDirY * tileSize);
                            currentLevel.getPlayer().setOffsetX(offX);
                            currentLevel.getPlayer().setOffsetY(offY);
                            if (pushedBox != null) {
                                pushedBox.setOffsetX(offX);
                                pushedBox.setOffsetY(offY);
                            }
                        }
                        lastTime = now;
                    }
                }
            }

            // finish a running movement when the thread stops
            if (currentLevel != null && currentLevel.getPlayer() != null) {
                // Completes a step that was still in flight, so positions end on whole tiles.
                if (animating) {
                    currentLevel.getPlayer().move(moveDirX, moveDirY);
                    if (pushedBox != null) pushedBox.move(moveDirX, moveDirY);
                    animating = false;
                }
                currentLevel.getPlayer().setOffsetX(0);
                currentLevel.getPlayer().setOffsetY(0);
                GameUtils.stopSound(GameUtils.SOUND_MOVE);
                if (pushedBox != null) {
                    pushedBox.setOffsetX(0);
                    pushedBox.setOffsetY(0);
                    pushedBox = null;
                    GameUtils.stopSound(GameUtils.SOUND_PUSH);
                }
            }
        }
    }
}
