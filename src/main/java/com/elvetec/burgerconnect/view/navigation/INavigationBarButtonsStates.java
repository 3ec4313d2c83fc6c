package com.elvetec.burgerconnect.view.navigation;

/**
 * Bit flags describing which navigation bar buttons a page shows.
 */
public interface INavigationBarButtonsStates {

	/**
	 * Values are powers of two so they can be OR-ed into one mask, e.g. LEFT|RIGHT = 3; a value of
	 * 0 makes the animator hide every button.
	 */
	int NO_NAVIGATION_BAR_BUTTONS 	  = 0; // no navigation bar buttons
	int NAVIGATION_BAR_LEFT_BUTTON 	  = 1; // show navigation bar's LEFT button
	int NAVIGATION_BAR_RIGHT_BUTTON   = 2; // show navigation bar's RIGHT button
	int NAVIGATION_BAR_BACK_BUTTON 	  = 4; // show navigation bar's BACK button
}
