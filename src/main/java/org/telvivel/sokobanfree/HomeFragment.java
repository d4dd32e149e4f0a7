/*
 * Inflates the home layout and routes its three buttons. Play and options go to the hosting
 * activity as menu actions 1 and 2, while load game opens a dialog from here.
 */
package org.telvivel.sokobanfree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telvivel.sokobanfree.dialog.LoadGameDialog;

/**
 * Home menu: play, load game and options.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		v.findViewById(R.id.buttonHomePlay).setOnClickListener(this);
		v.findViewById(R.id.buttonHomeLoadGame).setOnClickListener(this);
		v.findViewById(R.id.buttonHomeOptions).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonHomePlay:
			((MenuActionListener)getActivity()).onMenuAction(1, "PlayButtonClick");
			break;
		case R.id.buttonHomeLoadGame:
			// The tag names the dialog in the fragment manager.
			new LoadGameDialog().show(getFragmentManager(), "LoadGame");
			break;
		case R.id.buttonHomeOptions:
			((MenuActionListener)getActivity()).onMenuAction(2, "OptionsButtonClick");
			break;
		default:
			break;
		}
	}
}
