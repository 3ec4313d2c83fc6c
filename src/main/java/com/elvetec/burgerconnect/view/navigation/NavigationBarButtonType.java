package com.elvetec.burgerconnect.view.navigation;

/**
 * NavigationBarButtonType enum describes available Navigation Bar Buttons types.
 */
public enum NavigationBarButtonType {
	/**
	 * Only these two buttons can be shown, hidden or enabled; the back-button flag has no matching
	 * type here.
	 */
	LEFT_BUTTON, RIGHT_BUTTON;
}
