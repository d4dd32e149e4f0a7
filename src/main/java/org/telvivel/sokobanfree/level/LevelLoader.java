/*
 * Loads Sokoban level sets from numbered XML resources into a static in-memory list, then merges
 * saved best results from an SQLite table keyed by set name and level index. getLevel turns a
 * stored character grid into playable objects, and recordCompletion updates both memory and the
 * table when a result beats the stored best. loadLevels must run first: it fills levelSets and
 * creates dbHelper, which the other methods read. recordCompletion takes the current set and level
 * from GameUtils.levelSetIndex and GameUtils.levelIndex rather than from parameters.
 */
package org.telvivel.sokobanfree.level;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.telvivel.sokobanfree.GameUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LevelLoader {

    /**
     * levelCount comes from the XML "Levels" attribute and decides how many levels are parsed.
     * solvedCount starts as the number of saved rows for this set and grows on each first-time
     * completion.
     */
    public static final class LevelSet {
        private final List<LevelData> levels = new ArrayList<LevelData>();
        private int levelCount;
        private int solvedCount;
        private String name;
        private String description;
        private String author;

        public String getName() {
            return name;
        }

        public int getLevelCount() {
            return levelCount;
        }

        public int getSolvedCount() {
            return solvedCount;
        }

        /**
         * The view blocks adding or removing levels, but the LevelData objects it returns are
         * still the ones LevelLoader mutates.
         */
        public List<LevelData> getLevels() {
            return Collections.unmodifiableList(levels);
        }
    }

    /**
     * cells is indexed [row][column], with height rows of width columns. bestTime, bestMoves and
     * bestPushes only carry meaning when solved is true.
     */
    public static final class LevelData {
        private boolean solved = false;
        private String bestTime;
        private int bestMoves;
        private int bestPushes;
        private int width;
        private int height;
        private char[][] cells;

        public boolean isSolved() {
            return solved;
        }

        public String getBestTime() {
            return bestTime;
        }

        public int getBestMoves() {
            return bestMoves;
        }

        public int getBestPushes() {
            return bestPushes;
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "LevelDB", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key (set_name, level_id) allows at most one saved result per
            // level of each set.
            db.execSQL(String.format("CREATE TABLE %s(%s TEXT,%s INTEGER,%s TEXT,%s INTEGER,%s INTEGER, PRIMARY KEY (%s, %s));",
            TABLE, COLUMN_NAME, COLUMN_LEVEL, COLUMN_TIME, COLUMN_MOVES, COLUMN_PUSHES, COLUMN_NAME, COLUMN_LEVEL));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every saved result by recreating an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private static final String TABLE = "sets";
    private static final String COLUMN_NAME = "set_name";
    private static final String COLUMN_LEVEL = "level_id";
    private static final String COLUMN_TIME = "game_time";
    private static final String COLUMN_MOVES = "game_moves";
    private static final String COLUMN_PUSHES = "game_pushes";
    /**
     * Shared by every static method; loadLevels clears and refills it.
     */
    private static final List<LevelSet> levelSets = new ArrayList<LevelSet>();
    /**
     * Stays null until loadLevels reaches its database step; recordCompletion uses it without a
     * null check.
     */
    private static DbHelper dbHelper;

    /**
     * Sets are added before the database is read, so this can be true even when loadLevels
     * returned false because of a database error.
     */
    public static boolean isLoaded() {
        return levelSets.size() != 0;
    }

    public static List<LevelSet> getLevelSets() {
        return Collections.unmodifiableList(levelSets);
    }

    public static boolean loadLevels(Context context) {
        try {
            // Clearing first makes a repeated call replace the sets instead of appending
            // duplicates.
            levelSets.clear();
            /* level sets are stored as xml resources named set1, set2, ... */
            for (int i = 1; ; i++) {
                // getIdentifier returns 0 for a missing resource, so loading stops at the first
                // gap: with set1, set2 and set4, only two sets load.
                final int xmlId = context.getResources().getIdentifier("set" + i, "xml", context.getPackageName());
                if (xmlId == 0) {
                    break;
                }
                LevelSet levelSet = new LevelSet();
                XmlPullParser xmlParser = context.getResources().getXml(xmlId);
                // The parser is walked by counting events instead of matching tag names, so the
                // resource must follow a fixed layout: the name text four events in, the
                // description three events later, and the element with Author and Levels two
                // events after that.
                xmlParser.next();
                xmlParser.next();
                xmlParser.next();
                xmlParser.next();
                levelSet.name = xmlParser.getText();
                xmlParser.next();
                xmlParser.next();
                xmlParser.next();
                levelSet.description = xmlParser.getText();
                xmlParser.next();
                xmlParser.next();
                levelSet.author = xmlParser.getAttributeValue(null, "Author");
                // parseInt throws NumberFormatException on a missing or non-numeric attribute, and
                // the catch below does not handle it.
                levelSet.levelCount = Integer.parseInt(xmlParser.getAttributeValue(null, "Levels"));
                xmlParser.next();
                for (int j = 0; j < levelSet.levelCount; j++) {
                    LevelData level = new LevelData();
                    // Here the parser sits on a level element carrying Width and Height.
                    level.width = Integer.parseInt(xmlParser.getAttributeValue(null, "Width"));
                    level.height = Integer.parseInt(xmlParser.getAttributeValue(null, "Height"));
                    level.cells = new char[level.height][level.width];
                    for (int r = 0; r < level.height; r++) {
                        // Two events reach a row's text; the next() after the column loop moves
                        // onto that row's end tag.
                        xmlParser.next();
                        xmlParser.next();
                        char[] row = xmlParser.getText().toCharArray();
                        /* rows shorter than the level width are padded with '_' */
                        for (int c = 0; c < level.width; c++) {
                            if (c > row.length - 1) {
                                level.cells[r][c] = '_';
                            } else {
                                level.cells[r][c] = row[c];
                            }
                        }
                        xmlParser.next();
                    }
                    // These two events move past the level's end tag onto the next level element.
                    xmlParser.next();
                    xmlParser.next();
                    levelSet.levels.add(level);
                }
                levelSets.add(levelSet);
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("Sokoban Log", "LevelLoader: loading levels exception " + e.getMessage());
            return false;
        }

        dbHelper = new DbHelper(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            for (int i = 0; i < levelSets.size(); i++) {
                final String name = levelSets.get(i).name;
                // Only rows for this set's name are fetched, so results saved under other names
                // are ignored.
                c = db.query(TABLE, new String[]{COLUMN_LEVEL, COLUMN_TIME, COLUMN_MOVES, COLUMN_PUSHES},
                COLUMN_NAME + " = ?", new String[]{name}, null, null, null);
                if (c.moveToFirst()) {
                    int idCol = c.getColumnIndex(COLUMN_LEVEL);
                    int timeCol = c.getColumnIndex(COLUMN_TIME);
                    int movesCol = c.getColumnIndex(COLUMN_MOVES);
                    int pushesCol = c.getColumnIndex(COLUMN_PUSHES);
                    int count = 0;
                    do {
                        // level_id is the zero-based position in the set's list, the same value
                        // recordCompletion stores. An id at or past the level count throws
                        // IndexOutOfBoundsException, which is not caught here.
                        final int levelIndex = c.getInt(idCol);
                        levelSets.get(i).getLevels().get(levelIndex).solved = true;
                        levelSets.get(i).getLevels().get(levelIndex).bestTime = c.getString(timeCol);
                        levelSets.get(i).getLevels().get(levelIndex).bestMoves = c.getInt(movesCol);
                        levelSets.get(i).getLevels().get(levelIndex).bestPushes = c.getInt(pushesCol);
                        count++;
                    } while (c.moveToNext());
                    // solvedCount equals the number of saved rows and stays 0 when the set has
                    // none.
                    levelSets.get(i).solvedCount = count;
                }
                c.close();
            }
        } catch (SQLiteException e) {
            Log.e("Sokoban Log", "LevelLoader: loading levels exception " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Succeeds only if at least one set was parsed.
        return levelSets.size() != 0;
    }

    /**
     * Invalid indices are logged and reported through FirebaseCrash, and the method returns null
     * instead of throwing.
     */
    public static Level getLevel(final int setNumber, final int levelNumber) {
        LevelData plainLevel;
        try {
            plainLevel = levelSets.get(setNumber).getLevels().get(levelNumber);
        } catch (IndexOutOfBoundsException e) {
            Log.e("Sokoban Log", "LevelLoader: getting level exception " + e.getMessage());
            FirebaseCrash.report(new Throwable("LevelLoader: getting level exception " + e.getMessage() +
            ". setNumber=" + setNumber + ", levelNumber=" + levelNumber + ", sets size=" + levelSets.size()).fillInStackTrace());
            return null;
        }
        Set<Floor> floors = new HashSet<>();
        Set<Wall> walls = new HashSet<>();
        Set<Box> boxes = new HashSet<>();
        Set<Goal> goals = new HashSet<>();
        Player player = null;
        for (int r = 0; r < plainLevel.height; r++) {
            for (int c = 0; c < plainLevel.width; c++) {
                switch (plainLevel.cells[r][c]) {
                    case '#': {
                        // mask[1][1] is always '1' because it is this wall. Cells outside the grid
                        // count as no wall. For a wall at row 0, column 0 with walls to its right
                        // and below, the rows are "000", "011" and "010".
                        char[][] mask = new char[3][3]; /* walls neighbourhood 3x3 mask */
                        /* filling matrix with values: '0' corresponds to absence of wall in the cell, '1' - presence of wall */
                        for (int i = r - 1; i <= r + 1; i++) {
                            for (int j = c - 1; j <= c + 1; j++) {
                                if (i < 0 || i > plainLevel.height - 1 || j < 0 || j > plainLevel.width - 1 || plainLevel.cells[i][j] != '#') {
                                    mask[i - r + 1][j - c + 1] = '0';
                                } else {
                                    mask[i - r + 1][j - c + 1] = '1';
                                }
                            }
                        }
                        walls.add(new Wall(c, r, WallShape.fromNeighbors(mask)));
                        break;
                    }
                    // If the grid holds more than one player cell, the last one scanned wins. If
                    // it holds none, player stays null.
                    case '@':
                        floors.add(new Floor(c, r));
                        player = new Player(c, r);
                        break;
                    case '+':
                        floors.add(new Floor(c, r));
                        player = new Player(c, r);
                        goals.add(new Goal(c, r));
                        break;
                    case '$':
                        floors.add(new Floor(c, r));
                        boxes.add(new Box(c, r, false));
                        break;
                    case '*':
                        floors.add(new Floor(c, r));
                        boxes.add(new Box(c, r, true));
                        goals.add(new Goal(c, r));
                        break;
                    case '.':
                        floors.add(new Floor(c, r));
                        goals.add(new Goal(c, r));
                        break;
                    case '-':
                        floors.add(new Floor(c, r));
                        break;
                    // Padding '_' and any unknown character produce no object at all, not even
                    // floor.
                    default:
                        break;
                }
            }
        }
        return new Level(floors, walls, boxes, goals, player, plainLevel.width, plainLevel.height);
    }

    /**
     * Returns the first set whose name matches exactly, or -1 if none does.
     */
    public static int indexOfSet(String setName) {
        for (int i = 0; i < levelSets.size(); i++) {
            if (levelSets.get(i).name.equals(setName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Times are compared as strings, so they order correctly only when formatted with the same
     * fixed width. For example, "01:05" against a best of "00:59" compares greater and is
     * rejected. An equal time wins only with fewer moves, and pushes never decide.
     */
    public static boolean recordCompletion(String time, int moves, int pushes) {
        LevelSet levelSet = levelSets.get(GameUtils.levelSetIndex);
        LevelData level = levelSet.getLevels().get(GameUtils.levelIndex);
        if (level.solved) {
            if (time.compareTo(level.bestTime) > 0) {
                return false;
            }
            if (time.compareTo(level.bestTime) == 0 && moves >= level.bestMoves) {
                return false;
            }
        }
        // solvedCount grows only on the first solve of a level, not when a best is improved.
        if (!level.solved) {
            levelSet.solvedCount++;
        }
        level.solved = true;
        level.bestTime = time;
        level.bestMoves = moves;
        level.bestPushes = pushes;
        // These set calls store back the same objects that were just mutated.
        levelSet.levels.set(GameUtils.levelIndex, level);
        levelSets.set(GameUtils.levelSetIndex, levelSet);

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Whether a row already exists decides between updating it and inserting a new one.
            c = db.query(TABLE, new String[]{COLUMN_TIME, COLUMN_MOVES, COLUMN_PUSHES}, COLUMN_NAME + " = ? AND " +
            COLUMN_LEVEL + " = ? ", new String[]{levelSet.getName(), String.valueOf(GameUtils.levelIndex)}, null, null, null);
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_TIME, time);
                cv.put(COLUMN_MOVES, moves);
                cv.put(COLUMN_PUSHES, pushes);
                db.update(TABLE, cv, COLUMN_NAME + " = ? AND " + COLUMN_LEVEL + " = ? ",
                new String[]{levelSet.getName(), String.valueOf(GameUtils.levelIndex)});
                level.solved = true;
            } else {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME, levelSet.getName());
                cv.put(COLUMN_LEVEL, GameUtils.levelIndex);
                cv.put(COLUMN_TIME, time);
                cv.put(COLUMN_MOVES, moves);
                cv.put(COLUMN_PUSHES, pushes);
                db.insert(TABLE, null, cv);
                level.solved = true;
            }
        } catch (SQLiteException e) {
            Log.e("Sokoban Log", "LevelLoader: level completion exception " + e.getMessage());
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // true means the result became the new stored best.
        return true;
    }
}
