/*
 * Shows the name, solved count and levels of the set at GameUtils.levelSetIndex. While resumed it
 * receives swipes from MainActivity, which step that index cyclically and redraw. A tap stores the
 * level in GameUtils.levelIndex and sends menu action 3 to the host.
 */
package org.telvivel.sokobanfree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.telvivel.sokobanfree.level.LevelLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Play menu: the current level set and its levels; a swipe shows the next or previous set.
 */
public class PlayFragment extends Fragment implements SwipeCallback, AdapterView.OnItemClickListener {

	/**
	 * Root view kept from onCreateView so showLevelSet can find its widgets.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		((ListView)view.findViewById(R.id.listViewPlayLevels)).setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume so the solved marks reflect levels finished since the last
		// visit.
		showLevelSet();
		((MainActivity)getActivity()).setSwipeCallback(this);
	}

	@Override
	public void onPause() {
		((MainActivity)getActivity()).setSwipeCallback(null);
		super.onPause();
	}

	@Override
	public void onSwipeRight() {
		int setCount = LevelLoader.getLevelSets().size();
		// Adding setCount keeps the value non-negative. With 5 sets, index 0 becomes (0 + 5 - 1) %
		// 5 = 4. At least one set is needed, or % throws ArithmeticException.
		GameUtils.levelSetIndex = (GameUtils.levelSetIndex + setCount - 1) % setCount;
		showLevelSet();
	}

	@Override
	public void onSwipeLeft() {
		GameUtils.levelSetIndex = (GameUtils.levelSetIndex + 1) % LevelLoader.getLevelSets().size();
		showLevelSet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Rows are built in level order, so the row position is the level index.
		GameUtils.levelIndex = position;
		((MenuActionListener)getActivity()).onMenuAction(3, "LevelSelectClick");
	}

	private void showLevelSet() {
		LevelLoader.LevelSet levelSet = LevelLoader.getLevelSets().get(GameUtils.levelSetIndex);
		((TextView)view.findViewById(R.id.textViewPlaySetName)).setText(levelSet.getName());
		((TextView)view.findViewById(R.id.textViewPlaySolved)).setText(
				getString(R.string.play_solved, levelSet.getSolvedCount(), levelSet.getLevelCount()));
		List<String> levels = new ArrayList<>();
		for (int i = 0; i < levelSet.getLevels().size(); i++) {
			levels.add(getString(levelSet.getLevels().get(i).isSolved()
					? R.string.play_level_solved : R.string.game_level, i + 1));
		}
		((ListView)view.findViewById(R.id.listViewPlayLevels)).setAdapter(
				new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, levels));
	}
}
