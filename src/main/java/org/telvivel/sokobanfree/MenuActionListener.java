package org.telvivel.sokobanfree;

interface MenuActionListener {

	/**
	 * @param menuId ID of the fragment
	 * @param action Action/button/event that triggers the listener method
	 */
	void onMenuAction (int menuId, String action);
}
