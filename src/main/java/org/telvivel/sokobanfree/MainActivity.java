/*
 * Hosts the menu screens: it runs the GameUtils setup once, makes sure levels are loaded, shows a
 * banner ad and places a HomeFragment in the main frame. Fragments report clicks through
 * onMenuAction, which swaps fragments, opens dialogs or starts GameGLActivity. All touches pass
 * through a swipe detector that forwards left and right swipes to the SwipeCallback last set.
 * onDestroy releases GameUtils state and clears its flag so the next onCreate initializes it
 * again.
 */
package org.telvivel.sokobanfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.telvivel.sokobanfree.dialog.AppErrorDialog;
import org.telvivel.sokobanfree.dialog.LevelSelectDialog;
import org.telvivel.sokobanfree.level.LevelLoader;

public class MainActivity extends AppCompatActivity
		implements MenuActionListener {

	private SwipeCallback swipeCallback;
	private GestureDetector gestureDetector;
    private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The static flag makes the four init calls run once, until onDestroy clears it.
		if (!GameUtils.initialized) {
			GameUtils.initSettings(this);
			GameUtils.initResources(this);
			GameUtils.initSound(this);
			GameUtils.initialized = true;
		}
		
		if (!LevelLoader.isLoaded()) {
			if (!LevelLoader.loadLevels(this)) {
				new AppErrorDialog().show(getFragmentManager(), "AppError");
				// Stops before setContentView, so adView stays null; the null checks in onPause,
				// onResume and onDestroy cover this path.
				return;
			}
		}

		setContentView(R.layout.activity_main);

        adView = (AdView)findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest  = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		// Adds the home fragment only when the back stack is empty, so entries already on it are
		// not covered by a second home screen.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			getFragmentManager().beginTransaction().
				add(R.id.frameLayoutMain, new HomeFragment()).commit();
		}

		// The threshold is 25 dp turned into pixels by GameUtils.dpToPx; while swipeCallback is
		// null, swipes are ignored.
		gestureDetector = new GestureDetector(this,
			new SwipeGestureListener(GameUtils.dpToPx(this, 25)) {

				@Override
				public void onSwipeRight() {
					if (swipeCallback != null)
						swipeCallback.onSwipeRight();
				}

				@Override
				public void onSwipeLeft() {
					if (swipeCallback != null)
						swipeCallback.onSwipeLeft();
				}
			});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Feeds each event to the detector before normal dispatch and ignores its result, so child
		// views still receive every touch.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        GameUtils.releaseSound();
        GameUtils.releaseResources();
        GameUtils.initialized = false;
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

	@Override
	public void onMenuAction(int fragmentId, String action) {
		// Id 1 opens PlayFragment or GameGLActivity with LoadGame set, 3 the level dialog or
		// GameGLActivity without the extra, 2 options; other ids do nothing.
		switch (fragmentId) {
		case 1:
			if (action.equals("PlayButtonClick"))
				getFragmentManager().beginTransaction()
					.replace(R.id.frameLayoutMain, new PlayFragment())
					.addToBackStack(null).commit();
			if (action.equals("LoadGameDialogClick")) {
				Intent intent = new Intent(this, GameGLActivity.class);
                intent.putExtra("LoadGame", true);
				startActivity(intent);
			}
			break;
		case 3:
			if (action.equals("LevelSelectClick"))
				new LevelSelectDialog().show(getFragmentManager(), "LevelSelect");
			else
				startActivity(new Intent(this, GameGLActivity.class));
			break;
		case 2:
			getFragmentManager().beginTransaction()
				.replace(R.id.frameLayoutMain, new OptionsFragment())
				.addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}

	public void setSwipeCallback(SwipeCallback swipeCallback) {
		this.swipeCallback = swipeCallback;
	}
}
