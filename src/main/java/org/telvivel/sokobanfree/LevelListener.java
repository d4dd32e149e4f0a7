package org.telvivel.sokobanfree;

public interface LevelListener {

	/**
	 * Shows the appropriate dialog based on dialogTag
	 */
	void showDialog(String dialogTag);
	
	/**
	 * Starts the HUD update timer
	 */
	void startTimer();
	
	/**
	 * Stops the HUD update timer
	 */
	void stopTimer();
}
