package com.elvetec.burgerconnect.view.navigation.listeners;

/**
 * An interface for receiving notifications of navigation bar buttons click events.
 */
public interface NavigationBarButtonsClickListener
{
    /**
     * A method triggered when an user press right navigation button.
     */
    void onRightNavigationButtonClick();

    /**
     * A method triggered when an user press left navigation button.
     */
    void onLeftNavigationButtonClick();
}
