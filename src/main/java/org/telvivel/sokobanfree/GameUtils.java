/*
 * Holds game-wide static state: the chosen level set and level, two settings kept in the private
 * "Settings" preferences, decoded bitmaps and looping sounds. The options screen changes settings
 * through the setters and then calls saveSettings. initSound and initResources must run before
 * playSound or getBitmap do anything useful. After releaseSound or releaseResources, playSound
 * does nothing and getBitmap returns null.
 */
package org.telvivel.sokobanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Locale;

/**
 * Settings, sounds, bitmaps, time formatting and the current level shared by the whole game.
 */
public final class GameUtils {

	public static boolean initialized = false;
	public static boolean timerRunning = false;

	public static int levelSetIndex = 0; // current level set
	public static int levelIndex = 0; // current level in the set

	public static final int SOUND_MOVE = 0;
	public static final int SOUND_PUSH = 1;

	// Bitmaps drawn by GameViewGL; the strips hold one frame per enum ordinal
	public static final int BITMAP_FLOOR = 0;
	public static final int BITMAP_GOAL = 1;
	public static final int BITMAP_WALLS = 2;
	public static final int BITMAP_BOXES = 3;
	public static final int BITMAP_PLAYER = 4;
	public static final int BITMAP_ARROWS = 5;
	private static final int[] BITMAP_IDS = {R.drawable.floor, R.drawable.goal, R.drawable.walls,
			R.drawable.boxes, R.drawable.player, R.drawable.arrows};
	/**
	 * Filled by initResources in the same order as BITMAP_IDS, so the BITMAP_ constants index both
	 * arrays.
	 */
	private static final Bitmap[] bitmaps = new Bitmap[BITMAP_IDS.length];

	private static final int[] SOUND_IDS = {R.raw.move, R.raw.push};
	private static final int[] soundIds = new int[SOUND_IDS.length];
	/**
	 * Zero means the sound is not playing. Any other value is the looping stream that stopSound
	 * must stop.
	 */
	private static final int[] streamIds = new int[SOUND_IDS.length];
	private static SoundPool soundPool;

	private static boolean swipeInput = true;
	private static boolean soundOn = true;

	public static void initSettings(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		swipeInput = preferences.getBoolean("SwipeInput", true);
		soundOn = preferences.getBoolean("SoundOn", true);
	}

	public static void saveSettings(Context context) {
		context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putBoolean("SwipeInput", swipeInput)
				.putBoolean("SoundOn", soundOn)
				.apply();
	}

	public static boolean isSwipeInput() {
		return swipeInput;
	}

	public static void setSwipeInput(boolean swipeInput) {
		GameUtils.swipeInput = swipeInput;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean soundOn) {
		GameUtils.soundOn = soundOn;
	}

	@SuppressWarnings("deprecation")
	public static void initSound(Context context) {
		// One stream per sound is enough because each sound loops at most once at a time.
		soundPool = new SoundPool(SOUND_IDS.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUND_IDS.length; i++) {
			soundIds[i] = soundPool.load(context, SOUND_IDS[i], 1);
			// Clears IDs from an earlier pool so playSound does not treat a sound as still
			// looping.
			streamIds[i] = 0;
		}
	}

	public static void releaseSound() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Starts the sound looping until {@link #stopSound} is called; a playing sound goes on.
	 */
	public static synchronized void playSound(int sound) {
		if (soundOn && soundPool != null && streamIds[sound] == 0) {
			// Loop count -1 repeats until stopped. SoundPool returns 0 on failure, so a later call
			// tries again.
			streamIds[sound] = soundPool.play(soundIds[sound], 1, 1, 1, -1, 1);
		}
	}

	public static synchronized void stopSound(int sound) {
		if (soundPool != null && streamIds[sound] != 0) {
			soundPool.stop(streamIds[sound]);
		}
		// Reset even without a pool, so the slot is free again after releaseSound.
		streamIds[sound] = 0;
	}

	public static void initResources(Context context) {
		for (int i = 0; i < BITMAP_IDS.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), BITMAP_IDS[i]);
		}
	}

	public static void releaseResources() {
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
	}

	public static Bitmap getBitmap(int bitmap) {
		return bitmaps[bitmap];
	}

	public static int dpToPx(Context context, int dp) {
		// For density 2.0, 16 dp gives 32 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * @param millis elapsed time in milliseconds
	 * @return the time as hh:mm:ss, whose string order is the times' order
	 */
	public static String formatTime(int millis) {
		int seconds = millis / 1000;
		// For 3,725,500 ms: 3725 s gives 1 h, 62 % 60 = 2 min and 5 s, so "01:02:05".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
