package org.telvivel.sokobanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.telvivel.sokobanfree.level.GameController;
import org.telvivel.sokobanfree.level.LevelLoader;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		GameUtils.initialized = false;
		GameUtils.levelSetIndex = 0;
		GameUtils.levelIndex = 0;
		GameController.modified = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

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
}
