/*
 * Robolectric tests for the home screen and what it leads to. They cover the Play screen's set
 * list and swiping between sets, and the level choice dialog with its recorded best result. They
 * also check that Load Game starts GameGLActivity with the LoadGame extra, and that options are
 * kept over an app restart. Each test starts from reset static state and freshly loaded level
 * data, which holds two sets, the first called "First Steps" with three levels. Clicks and swipes
 * are followed by idling the main looper, so that fragment changes and dialogs exist before they
 * are checked.
 */
package org.telvivel.sokobanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.telvivel.sokobanfree.level.GameController;
import org.telvivel.sokobanfree.level.LevelLoader;

/**
 * The Android framework is simulated on the JVM, which is why activities, looper and dialogs can
 * be driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * GameUtils and GameController keep their state in static fields, so these are reset before
	 * each test to keep one test's choices out of the next.
	 */
	@Before
	public void setUp() {
		GameUtils.initialized = false;
		GameUtils.levelSetIndex = 0;
		GameUtils.levelIndex = 0;
		GameController.modified = false;
		// The levels are loaded after the indexes are reset, so the sets and their solved marks
		// come from stored data.
		LevelLoader.loadLevels(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs the tasks waiting on the main looper, for example the fragment transaction or
		// dialog a click has posted. Without this, they would not yet be visible to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Dialogs are DialogFragments found by their tag. If that dialog is not shown, the lookup or
	 * getDialog fails and the test fails there.
	 */
	private static void clickInDialog(MainActivity activity, String tag, int id) {
		((DialogFragment)activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
		idle();
	}

	@Test
	public void startsOnTheHomeMenuWithTheLevelSets() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof HomeFragment);
		assertEquals(2, LevelLoader.getLevelSets().size());
		assertEquals("First Steps", LevelLoader.getLevelSets().get(0).getName());
		assertEquals(3, LevelLoader.getLevelSets().get(0).getLevelCount());
	}

	@Test
	public void playShowsTheSetsAndStartsTheChosenLevelWithItsBestResult() {
		// recordCompletion stores the result for the current set and level indexes, so setting
		// index 1 first makes it "Level 2" of "First Steps" that is solved.
		GameUtils.levelIndex = 1;
		LevelLoader.recordCompletion("00:00:05", 7, 2);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(activity, R.id.buttonHomePlay);
		assertEquals("First Steps", ((TextView)activity.findViewById(R.id.textViewPlaySetName)).getText().toString());
		// One recorded completion out of three levels gives "1 of 3 solved".
		assertEquals("1 of 3 solved", ((TextView)activity.findViewById(R.id.textViewPlaySolved)).getText().toString());
		ListView levels = (ListView)activity.findViewById(R.id.listViewPlayLevels);
		assertEquals("Level 2 ✔", levels.getAdapter().getItem(1));

		// A leftward swipe moves on to the next set, "Corners", and the rightward swipe after it
		// goes back to set 0.
		swipe(activity, -200);
		assertEquals("Corners", ((TextView)activity.findViewById(R.id.textViewPlaySetName)).getText().toString());
		swipe(activity, 200);
		assertEquals(0, GameUtils.levelSetIndex);

		levels = (ListView)activity.findViewById(R.id.listViewPlayLevels);
		// Position 2 is Level 3, which has no result. Cancelling its dialog must start no
		// activity.
		levels.performItemClick(null, 2, 2);
		idle();
		clickInDialog(activity, "LevelSelect", R.id.buttonLevelSelectCancel);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 1 is the solved level, so its dialog shows the time, moves and pushes recorded
		// above.
		levels.performItemClick(null, 1, 1);
		idle();
		DialogFragment dialog = (DialogFragment)activity.getFragmentManager().findFragmentByTag("LevelSelect");
		assertEquals("Time: 00:00:05", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelSelectTime)).getText().toString());
		assertEquals("Moves: 7", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelSelectMoves)).getText().toString());
		assertEquals("Pushes: 2", ((TextView)dialog.getDialog().findViewById(R.id.textViewLevelSelectPushes)).getText().toString());
		clickInDialog(activity, "LevelSelect", R.id.buttonLevelSelectOk);
		// Ok starts the game screen and makes the chosen level the current one.
		assertEquals(GameGLActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, GameUtils.levelIndex);
	}

	/**
	 * A horizontal drag from x=250, moving halfway at 20 ms and ending at 250+dx at 40 ms, with y
	 * held at 200. A negative dx drags to the left.
	 */
	private static void swipe(MainActivity activity, int dx) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250 + dx / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 250 + dx, 200, 0));
		idle();
	}

	@Test
	public void loadGameOkStartsTheGameWithTheLoadGameExtra() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(activity, R.id.buttonHomeLoadGame);
		clickInDialog(activity, "LoadGame", R.id.buttonLoadGameOk);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameGLActivity.class.getName(), intent.getComponent().getClassName());
		// The game screen reads this boolean extra to restore the saved game rather than start the
		// level fresh.
		assertTrue(intent.getBooleanExtra("LoadGame", false));
	}

	@Test
	public void optionsSurviveARestartOfTheApp() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The two clicks clear both checkboxes, which the second activity must then show as still
		// cleared.
		click(controller.get(), R.id.buttonHomeOptions);
		click(controller.get(), R.id.checkBoxOptionsSwipeInput);
		click(controller.get(), R.id.checkBoxOptionsSound);
		// Ends the first activity the way leaving the app would.
		controller.pause().stop().destroy();
		GameUtils.setSwipeInput(true); // a new process starts with the defaults
		GameUtils.setSoundOn(true);

		// Since the statics were set back to true, the false values seen here can only come from
		// stored settings.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(activity, R.id.buttonHomeOptions);
		assertFalse(((CheckBox)activity.findViewById(R.id.checkBoxOptionsSwipeInput)).isChecked());
		assertFalse(((CheckBox)activity.findViewById(R.id.checkBoxOptionsSound)).isChecked());
		assertFalse(GameUtils.isSwipeInput());
		assertFalse(GameUtils.isSoundOn());
	}
}
