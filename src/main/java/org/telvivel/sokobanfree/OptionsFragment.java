/*
 * Shows the two settings as check boxes seeded from GameUtils, and writes each change back to
 * GameUtils and saves it to preferences at once.
 */
package org.telvivel.sokobanfree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Options menu: swipe or arrow input, sound on or off.
 */
public class OptionsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_options, container, false);
		CheckBox swipeInput = (CheckBox)v.findViewById(R.id.checkBoxOptionsSwipeInput);
		swipeInput.setChecked(GameUtils.isSwipeInput());
		// The listener is set after setChecked, so showing the stored value does not trigger a
		// save.
		swipeInput.setOnCheckedChangeListener(this);
		CheckBox sound = (CheckBox)v.findViewById(R.id.checkBoxOptionsSound);
		sound.setChecked(GameUtils.isSoundOn());
		sound.setOnCheckedChangeListener(this);
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only these two boxes use this listener, so any box that is not the swipe box is treated
		// as the sound box.
		if (button.getId() == R.id.checkBoxOptionsSwipeInput)
			GameUtils.setSwipeInput(checked);
		else
			GameUtils.setSoundOn(checked);
		GameUtils.saveSettings(getActivity());
	}
}
