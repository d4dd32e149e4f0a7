/*
 * Android activity that runs one Sokoban level on screen: it restores the level indices, sets up
 * shared settings, sounds and levels once, then turns touch gestures and toolbar taps into calls
 * on the static GameController. Level progress lives in static fields of GameController and
 * GameUtils rather than in the activity, so a recreated activity picks up the same level.
 * GameController calls back through LevelListener to show dialogs and start or stop the timer. A
 * Handler-driven task ticks every 250 ms while the activity is resumed, adding 250 to the level
 * time and refreshing the level, time, move and push text.
 */
package org.telvivel.sokobanfree;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.telvivel.sokobanfree.dialog.AppErrorDialog;
import org.telvivel.sokobanfree.dialog.BackToMenuDialog;
import org.telvivel.sokobanfree.dialog.LevelCompletedDialog;
import org.telvivel.sokobanfree.dialog.RestartLevelDialog;
import org.telvivel.sokobanfree.dialog.SaveGameDialog;
import org.telvivel.sokobanfree.level.GameController;
import org.telvivel.sokobanfree.level.LevelLoader;
import org.telvivel.sokobanfree.level.Direction;
import org.telvivel.sokobanfree.view.GameViewGL;

public class GameGLActivity extends AppCompatActivity
		implements View.OnClickListener, LevelListener {

	private GameViewGL gameView;
	
	private Handler handler;
	/**
	 * Pixel distance a swipe must cover from its anchor point before it counts as a move; set in
	 * onCreate from 25 dp.
	 */
	private int swipeThreshold;
	/**
	 * True only between ACTION_DOWN and ACTION_UP, so a MOVE event with no DOWN before it is
	 * ignored.
	 */
	private boolean touching = false;
	private float touchStartX;
	private float touchStartY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The indices are restored before the level is loaded or restarted below, so the same
		// level comes back.
		if (savedInstanceState != null) {
			GameUtils.levelSetIndex = savedInstanceState.getInt("UtilsCurrentSet", 0);
			GameUtils.levelIndex = savedInstanceState.getInt("UtilsCurrentLevel", 0);
		}

		// Shared settings, resources and sound are set up once per process; the static flag skips
		// this on later creations.
		if (!GameUtils.initialized) {
			GameUtils.initSettings(this);
			GameUtils.initResources(this);
			GameUtils.initSound(this);
			GameUtils.initialized = true;
		}

		// On failure this returns before setContentView, leaving gameView null; the lifecycle
		// methods below check for that.
		if (!LevelLoader.isLoaded()) {
			if (!LevelLoader.loadLevels(this)) {
				new AppErrorDialog().show(getFragmentManager(), "AppError");
				return;
			}
		}

		setContentView(R.layout.activity_game_gl);

		handler = new Handler();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		swipeThreshold = GameUtils.dpToPx(this, 25);

		GameController.setListener(this);
		GameController.setViewSize(dm.widthPixels, dm.heightPixels);
		// A false flag means no level is in progress: the saved game is loaded only when the
		// LoadGame extra is true and loading succeeds, otherwise the current level restarts. A
		// true flag means GameController still holds a level, so only the timer resumes.
		if (!GameController.modified) {
			GameController.modified = true;
			if (!(getIntent().getBooleanExtra("LoadGame", false)
					&& GameController.loadGame(this))) {
				GameController.restartLevel();
			}
		} else {
			startTimer();
		}

		gameView = (GameViewGL)findViewById(R.id.gameGLSurfaceView);

		findViewById(R.id.buttonGLSave).setOnClickListener(this);
		findViewById(R.id.buttonGLInput).setOnClickListener(this);
		findViewById(R.id.buttonGLSound).setOnClickListener(this);
		findViewById(R.id.buttonGLMoveBack).setOnClickListener(this);
		findViewById(R.id.buttonGLRestart).setOnClickListener(this);

		updateInputButton();
		updateSoundButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (gameView == null) // the levels failed to load
			return;

		stopTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (gameView == null) // the levels failed to load
			return;

		// Stopping the timer here and starting it in onResume keeps the level clock still while
		// the activity is paused.
		stopTimer();
        gameView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (gameView == null) // the levels failed to load
			return;

		startTimer();
        gameView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("UtilsCurrentSet", GameUtils.levelSetIndex);
		outState.putInt("UtilsCurrentLevel", GameUtils.levelIndex);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while another window, such as a dialog, holds focus.
		if (hasWindowFocus()) {
			if (GameUtils.isSwipeInput()) {
				final float x = event.getX();
				final float y = event.getY();
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					touchStartX = x;
					touchStartY = y;
					touching = true;
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (touching) {
						final float dx = x - touchStartX;
						final float dy = y - touchStartY;
						// The axis with the larger travel picks the direction. For example, with a
						// threshold of 50 px, dx = -60 and dy = 20 gives a horizontal swipe past
						// the threshold, so the move is LEFT.
						if (Math.abs(dx) > Math.abs(dy)) {
							if (Math.abs(dx) > swipeThreshold) {
								if (dx < 0)
									GameController.move(Direction.LEFT); //LEFT
								else
									GameController.move(Direction.RIGHT); //RIGHT
								// Moving the anchor to the current point lets one long drag make
								// another move after each further threshold distance.
								touchStartX = x;
								touchStartY = y;
							}
						} else {
							if (Math.abs(dy) > swipeThreshold) {
								if (dy < 0)
									GameController.move(Direction.UP); //UP
								else
									GameController.move(Direction.DOWN); //DOWN
								touchStartX = x;
								touchStartY = y;
							}
						}
					}
					break;
					
				case MotionEvent.ACTION_UP:
					touching = false;
					// Lifting the finger clears any pending move in GameController.
					GameController.clearMovePending();
					break;
					
				default:
					break;
				}
			} else { //Arrow input
				final float x = event.getX();
				final float y = event.getY();
				
				switch (event.getAction()) {
				
				// DOWN and MOVE are handled alike, so a finger held or dragged over an arrow keeps
				// calling move. The rectangles are tested in the order up, down, left, right, and
				// the first hit wins.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					if (gameView.getRect(Direction.UP).contains((int)x, (int)y))
						GameController.move(Direction.UP);
					else if (gameView.getRect(Direction.DOWN).contains((int)x, (int)y))
						GameController.move(Direction.DOWN);
					else if (gameView.getRect(Direction.LEFT).contains((int)x, (int)y))
						GameController.move(Direction.LEFT);
					else if (gameView.getRect(Direction.RIGHT).contains((int)x, (int)y))
						GameController.move(Direction.RIGHT);
					break;
					
				case MotionEvent.ACTION_UP:
					GameController.clearMovePending();
					break;
					
				default:
					break;
				}
				
			}
		}
		
		// The event always goes on to the superclass, whose result is returned.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		showDialog("BackToMenu");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonGLInput:
			// Each toggle updates its button icon and saves the settings right away.
			GameUtils.setSwipeInput(!GameUtils.isSwipeInput());
			updateInputButton();
			GameUtils.saveSettings(this);
			break;
		case R.id.buttonGLSound:
			GameUtils.setSoundOn(!GameUtils.isSoundOn());
			updateSoundButton();
			GameUtils.saveSettings(this);
			break;
		case R.id.buttonGLMoveBack:
			GameController.undo();
			break;
		case R.id.buttonGLRestart:
			showDialog("RestartLevel");
			break;
		case R.id.buttonGLSave:
			showDialog("SaveGame");
			break;
		default:
			break;
		}
	}
	
	/**
	 * GameController also reaches this method through LevelListener; an unknown tag shows nothing.
	 */
	@Override
	public void showDialog(String dialogTag) {
		switch (dialogTag) {
		
		case "LevelCompleted":
			new LevelCompletedDialog().show(getFragmentManager(), "LevelCompleted");
			break;
			
		case "BackToMenu":
			new BackToMenuDialog().show(getFragmentManager(), "BackToMenu");
			break;
			
		case "RestartLevel":
			new RestartLevelDialog().show(getFragmentManager(), "RestartLevel");
			break;
			
		case "SaveGame":
			new SaveGameDialog().show(getFragmentManager(), "SaveGame");
			break;
			
		case "AppError":
			new AppErrorDialog().show(getFragmentManager(), "AppError");
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void startTimer() {
		// The task runs once at once and then reposts itself; the shared flag stops a second call
		// from starting a second chain of callbacks.
		if (!GameUtils.timerRunning) {
			timerTask.run();
			GameUtils.timerRunning = true;
		}
	}
	
	@Override
	public void stopTimer() {
		// Removing the pending callback ends the chain that timerTask keeps reposting.
		handler.removeCallbacks(timerTask);
		GameUtils.timerRunning = false;
	}

	private final Runnable timerTask = new Runnable() {
		
		@Override
		public void run() {
			updateHud();
			// The task reposts itself, so ticks repeat every 250 ms until stopTimer removes them.
			handler.postDelayed(timerTask, 250);
		}
	};
	
	private void updateInputButton() {
    	ImageButton button = (ImageButton)findViewById(R.id.buttonGLInput);
    	if (GameUtils.isSwipeInput())
    		button.setBackgroundResource(R.drawable.button_input_swipe);
    	else
    		button.setBackgroundResource(R.drawable.button_input);
    }
	
	private void updateSoundButton() {
		ImageButton button = (ImageButton)findViewById(R.id.buttonGLSound);
		if (GameUtils.isSoundOn())
			button.setBackgroundResource(R.drawable.button_sound_on);
		else
			button.setBackgroundResource(R.drawable.button_sound_off);
	}
	
	private void updateHud() {
		// Each tick adds 250 ms, matching the post delay, so four ticks add one second. The level
		// number is shown one-based, so index 0 displays as level 1.
		GameController.setLevelTime(GameController.getLevelTime() + 250);
		((TextView)findViewById(R.id.textViewGLLevel)).
			setText(getResources().getString(R.string.game_level, GameUtils.levelIndex + 1));
		((TextView)findViewById(R.id.textViewGLTime)).
			setText(getResources().getString(R.string.game_time,
					GameUtils.formatTime(GameController.getLevelTime())));
		((TextView)findViewById(R.id.textViewGLMoves)).
			setText(getResources().getString(R.string.game_moves, GameController.getMoveCount()));
		((TextView)findViewById(R.id.textViewGLPushes)).
			setText(getResources().getString(R.string.game_pushes, GameController.getPushCount()));
	}
}
