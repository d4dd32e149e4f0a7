/*
 * Robolectric tests that drive GameGLActivity with touch swipes, arrow taps and its buttons. They
 * check player and box cells, move and push counts, sounds, dialogs, saving and loading, and the
 * stored best results. A move finishes off the main looper, so the helpers wait in real time on
 * GameController's move count and then idle the looper so that screen updates land. setUp resets
 * static state, turns swipe input and sound on, loads the levels, and selects set 0, level 0.
 * Positions are (column, row) counted from 0 at the top-left of the maps in the class comment; for
 * example, level 1 starts the player at (4,2) with boxes at (2,2) and (3,2).
 */
package org.telvivel.sokobanfree.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import org.telvivel.sokobanfree.GameGLActivity;
import org.telvivel.sokobanfree.GameUtils;
import org.telvivel.sokobanfree.R;
import org.telvivel.sokobanfree.view.GameViewGL;

import java.time.Duration;
import java.util.List;

/**
 * The game screen's jobs, through GameGLActivity as the program starts it, on the levels of res/xml.
 * Set 1, level 1:  ########   level 2: #####   level 3: #####
 *                  #------#            #@$.#            #.$@#
 *                  #-$$@--#            #####            #####
 *                  #..----#
 *                  ########
 */
@RunWith(RobolectricTestRunner.class)
public class GameGLActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		GameUtils.initialized = false;
		GameUtils.timerRunning = false;
		GameController.modified = false;
		GameUtils.setSwipeInput(true);
		GameUtils.setSoundOn(true);
		LevelLoader.loadLevels(context);
		GameUtils.levelSetIndex = 0;
		GameUtils.levelIndex = 0;
	}

	/**
	 * The activity is started with the LoadGame extra set as given. Idling afterwards lets the
	 * work it posted at start run.
	 */
	private static GameGLActivity start(boolean loadGame) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameGLActivity.class)
				.putExtra("LoadGame", loadGame);
		GameGLActivity activity = Robolectric.buildActivity(GameGLActivity.class, intent).setup()
				.windowFocusChanged(true).get(); // as the system gives the shown window focus
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(GameGLActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Swipes by (dx, dy), then waits until the move has ended. */
	private static void swipe(GameGLActivity activity, int dx, int dy) throws InterruptedException {
		// The count is taken before the swipe, so the wait is for exactly one more move.
		final int moves = GameController.getMoveCount();
		touchSwipe(activity, dx, dy);
		waitForMoves(moves + 1);
	}

	/** Swipes by (dx, dy) where the way is blocked: no move is counted. */
	private static void swipeBlocked(GameGLActivity activity, int dx, int dy) throws InterruptedException {
		final int moves = GameController.getMoveCount();
		touchSwipe(activity, dx, dy);
		// This must be a real sleep, because a move is counted on another thread that idling the
		// looper does not drive.
		Thread.sleep(400); // longer than a move takes
		assertEquals(moves, GameController.getMoveCount());
	}

	/**
	 * Down at (200,200), then move and up at the offset, all with the same event time. A negative
	 * dy drags upward.
	 */
	private static void touchSwipe(GameGLActivity activity, int dx, int dy) {
		touch(activity, MotionEvent.ACTION_DOWN, 200, 200);
		touch(activity, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
		touch(activity, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
	}

	private static void waitForMoves(int moves) throws InterruptedException {
		// Polls every 25 ms, up to 120 times, which is about 3 s before it gives up.
		for (int i = 0; i < 120 && GameController.getMoveCount() < moves; i++)
			Thread.sleep(25);
		Thread.sleep(100); // the box and the level check come just after the move is counted
		idle();
	}

	/** On set 1, level 1: up, left, then down, pushing the box from (3,2) to (3,3). */
	private static void pushTheRightBoxDown(GameGLActivity activity) throws InterruptedException {
		swipe(activity, 0, -100);
		swipe(activity, -100, 0);
		swipe(activity, 0, 100);
	}

	private static void clickInDialog(GameGLActivity activity, String tag, int id) {
		((DialogFragment)activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
		idle();
	}

	private static String text(GameGLActivity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static boolean boxAt(int x, int y) {
		for (Box box : GameController.getCurrentLevel().getBoxes())
			if (box.getPosX() == x && box.getPosY() == y)
				return true;
		return false;
	}

	/**
	 * Comparing "x,y" strings means a failure shows both coordinates at once.
	 */
	private static void assertPlayerAt(int x, int y) {
		assertEquals(x + "," + y, GameController.getCurrentLevel().getPlayer().getPosX() + ","
				+ GameController.getCurrentLevel().getPlayer().getPosY());
	}

	@Test
	public void swipesWalkPushAndAreBlockedByWallsAndBoxes() throws InterruptedException {
		GameGLActivity activity = start(false);
		// From (4,2), moving left would push the box at (3,2) into the box at (2,2), so nothing
		// moves.
		swipeBlocked(activity, -100, 0); // a box behind the box
		swipe(activity, 0, -100);
		// Row 0 is wall, so the move up from (4,1) is refused.
		swipeBlocked(activity, 0, -100); // a wall
		assertPlayerAt(4, 1);
		swipe(activity, -100, 0);
		swipe(activity, 0, 100); // pushes the box down
		assertPlayerAt(3, 2);
		assertTrue(boxAt(3, 3));
		// The box at (3,3) has wall below it in row 4.
		swipeBlocked(activity, 0, 100); // a wall behind the box
		assertPlayerAt(3, 2);
		// Advancing the looper clock by 250 ms lets the periodic text updates run, while the
		// elapsed time still shows under a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("Level 1", text(activity, R.id.textViewGLLevel));
		assertEquals("Moves: 3", text(activity, R.id.textViewGLMoves));
		assertEquals("Pushes: 1", text(activity, R.id.textViewGLPushes));
		assertEquals("Time: 00:00:00", text(activity, R.id.textViewGLTime));
	}

	/**
	 * The Input button switches from swipes to arrows. Tapping the centre of the DOWN arrow's
	 * rectangle moves the player from (4,2) to (4,3).
	 */
	@Test
	public void arrowsMoveThePlayer() throws InterruptedException {
		GameGLActivity activity = start(false);
		activity.findViewById(R.id.buttonGLInput).performClick();
		Rect down = ((GameViewGL)activity.findViewById(R.id.gameGLSurfaceView)).getRect(Direction.DOWN);
		touch(activity, MotionEvent.ACTION_DOWN, down.centerX(), down.centerY());
		touch(activity, MotionEvent.ACTION_UP, down.centerX(), down.centerY());
		waitForMoves(1);
		assertPlayerAt(4, 3);
	}

	@Test
	public void aMoveAndAPushPlayTheirSoundsOnlyWhileSoundIsOn() throws InterruptedException {
		GameGLActivity activity = start(false);
		// The private static SoundPool is read by reflection so that the shadow can report which
		// resources were played.
		ShadowSoundPool sounds = shadowOf((SoundPool)ReflectionHelpers.getStaticField(GameUtils.class, "soundPool"));
		swipe(activity, 0, -100);
		assertTrue(sounds.wasResourcePlayed(R.raw.move));
		assertFalse(sounds.wasResourcePlayed(R.raw.push));
		swipe(activity, -100, 0);
		// Played resources are cleared after the walk to (3,1), so only the sounds from here on
		// are checked.
		sounds.clearPlayed();
		activity.findViewById(R.id.buttonGLSound).performClick();
		swipe(activity, 0, 100); // a push
		assertFalse(sounds.wasResourcePlayed(R.raw.move));
		assertFalse(sounds.wasResourcePlayed(R.raw.push));
		activity.findViewById(R.id.buttonGLSound).performClick();
		// With sound back on, undoing the push and pushing again must play the push sound.
		activity.findViewById(R.id.buttonGLMoveBack).performClick();
		swipe(activity, 0, 100);
		assertTrue(sounds.wasResourcePlayed(R.raw.push));
	}

	@Test
	public void undoTakesBackTheLastMoveAndItsPush() throws InterruptedException {
		GameGLActivity activity = start(false);
		pushTheRightBoxDown(activity);
		activity.findViewById(R.id.buttonGLMoveBack).performClick();
		assertPlayerAt(3, 1);
		assertTrue(boxAt(3, 2));
		assertEquals(2, GameController.getMoveCount());
		assertEquals(0, GameController.getPushCount());
	}

	@Test
	public void restartPutsTheLevelBackOnlyOnOk() throws InterruptedException {
		GameGLActivity activity = start(false);
		// The player walks down from (4,2) to (4,3). Cancel keeps that, while Ok returns the
		// player to the start with no moves counted.
		swipe(activity, 0, 100);
		activity.findViewById(R.id.buttonGLRestart).performClick();
		idle();
		clickInDialog(activity, "RestartLevel", R.id.buttonRestartLevelCancel);
		assertPlayerAt(4, 3);
		activity.findViewById(R.id.buttonGLRestart).performClick();
		idle();
		clickInDialog(activity, "RestartLevel", R.id.buttonRestartLevelOk);
		assertPlayerAt(4, 2);
		assertEquals(0, GameController.getMoveCount());
	}

	@Test
	public void aSavedGameIsLoadedWhereItWasLeft() throws InterruptedException {
		GameGLActivity activity = start(false);
		pushTheRightBoxDown(activity);
		// Two seconds of looper time give the timer a nonzero value to compare after loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final int time = GameController.getLevelTime();
		activity.findViewById(R.id.buttonGLSave).performClick();
		idle();
		clickInDialog(activity, "SaveGame", R.id.buttonSaveGameOk);
		activity.onBackPressed();
		idle();
		clickInDialog(activity, "BackToMenu", R.id.buttonBackToMenuOk);

		// Another set is selected before loading, so the asserts show that the saved game decides
		// the set and level.
		GameUtils.levelSetIndex = 1;
		start(true);
		assertEquals(0, GameUtils.levelSetIndex);
		assertEquals(0, GameUtils.levelIndex);
		assertPlayerAt(3, 2);
		assertTrue(boxAt(3, 3));
		assertEquals(3, GameController.getMoveCount());
		assertEquals(1, GameController.getPushCount());
		assertEquals(time, GameController.getLevelTime());
	}

	@Test
	public void withNoSavedGameLoadingStartsTheLevel() {
		GameUtils.levelSetIndex = 1;
		start(true);
		assertEquals(1, GameUtils.levelSetIndex);
		assertPlayerAt(2, 3);
		assertEquals(0, GameController.getMoveCount());
	}

	@Test
	public void aCompletedLevelShowsItsResultKeepsItAndGoesOn() throws InterruptedException {
		GameUtils.levelIndex = 1;
		GameGLActivity activity = start(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		swipe(activity, 100, 0);
		DialogFragment dialog = (DialogFragment)activity.getFragmentManager().findFragmentByTag("LevelCompleted");
		assertEquals("Time: 00:00:01", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelCompletedTime)).getText().toString());
		assertEquals("Moves: 1", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelCompletedMoves)).getText().toString());
		assertEquals("Pushes: 1", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelCompletedPushes)).getText().toString());

		// Next goes to level 3, "#.$@#", which a push to the left completes. Restart keeps level 3
		// and puts the player back at (3,1).
		clickInDialog(activity, "LevelCompleted", R.id.buttonLevelCompletedNext);
		assertEquals(2, GameUtils.levelIndex);
		swipe(activity, -100, 0);
		clickInDialog(activity, "LevelCompleted", R.id.buttonLevelCompletedRestart);
		assertEquals(2, GameUtils.levelIndex);
		assertPlayerAt(3, 1);
		swipe(activity, -100, 0);
		clickInDialog(activity, "LevelCompleted", R.id.buttonLevelCompletedNext);
		assertEquals(0, GameUtils.levelIndex); // after the last level, the first
		assertPlayerAt(4, 2);

		// After reloading, levels 2 and 3 are both solved, and level 1, which was never completed,
		// is not.
		LevelLoader.loadLevels(context); // as the app does when it starts again
		LevelLoader.LevelSet set = LevelLoader.getLevelSets().get(0);
		assertEquals(2, set.getSolvedCount());
		assertEquals("00:00:01", set.getLevels().get(1).getBestTime());
		assertEquals(1, set.getLevels().get(1).getBestMoves());
		assertFalse(set.getLevels().get(0).isSolved());
	}

	@Test
	public void backAndTheMenuButtonLeaveTheGameOnlyOnOk() throws InterruptedException {
		GameGLActivity activity = start(false);
		activity.onBackPressed();
		idle();
		clickInDialog(activity, "BackToMenu", R.id.buttonBackToMenuCancel);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		idle();
		clickInDialog(activity, "BackToMenu", R.id.buttonBackToMenuOk);
		assertTrue(activity.isFinishing());
		// Leaving through Ok must leave nothing marked as changed.
		assertFalse(GameController.modified);

		GameUtils.levelIndex = 1;
		activity = start(false);
		swipe(activity, 100, 0);
		// The Menu button in the completion dialog also closes the game screen.
		clickInDialog(activity, "LevelCompleted", R.id.buttonLevelCompletedMenu);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void levelsThatFailToLoadShowTheErrorAndTheScreenStillCloses() {
		// Emptying the loaded sets makes the activity load them again, and dropping the "sets"
		// table in LevelDB makes that load fail. The intent has no LoadGame extra.
		ReflectionHelpers.<List<?>>getStaticField(LevelLoader.class, "levelSets").clear(); // as at the app's first start
		SQLiteDatabase db = context.openOrCreateDatabase("LevelDB", Context.MODE_PRIVATE, null);
		db.execSQL("DROP TABLE sets"); // the best results can't be read
		db.close();
		ActivityController<GameGLActivity> controller = Robolectric.buildActivity(GameGLActivity.class).setup();
		idle();
		// The AppError dialog must appear, and its Ok must finish the activity.
		clickInDialog(controller.get(), "AppError", R.id.buttonAppErrorOk);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void inputAndSoundButtonsSwitchAndSaveTheSettings() {
		GameGLActivity activity = start(false);
		activity.findViewById(R.id.buttonGLInput).performClick();
		activity.findViewById(R.id.buttonGLSound).performClick();
		assertFalse(GameUtils.isSwipeInput());
		assertFalse(GameUtils.isSoundOn());
		// The statics are set back to true so that initSettings can only return false from what
		// the buttons stored.
		GameUtils.setSwipeInput(true);
		GameUtils.setSoundOn(true);
		GameUtils.initSettings(context); // as the app does when it starts again
		assertFalse(GameUtils.isSwipeInput());
		assertFalse(GameUtils.isSoundOn());
	}

	@Test
	public void aSlowerCompletionKeepsTheBestResultAndAFasterOneReplacesIt() {
		// Results are recorded for set 0, level 2.
		GameUtils.levelIndex = 1;
		// The return value says whether the completion replaced the best result. 9 s replaces an
		// empty best, 10 s is slower and is refused, and 8 s replaces 9 s even with 3 moves
		// against 1, so time decides which is better.
		assertTrue(LevelLoader.recordCompletion("00:00:09", 1, 1));
		assertFalse(LevelLoader.recordCompletion("00:00:10", 1, 1));
		assertTrue(LevelLoader.recordCompletion("00:00:08", 3, 1));
		LevelLoader.loadLevels(context);
		assertEquals("00:00:08", LevelLoader.getLevelSets().get(0).getLevels().get(1).getBestTime());
		assertEquals(3, LevelLoader.getLevelSets().get(0).getLevels().get(1).getBestMoves());
	}
}
