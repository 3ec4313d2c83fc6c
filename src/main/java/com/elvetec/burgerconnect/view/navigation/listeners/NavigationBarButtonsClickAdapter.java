package com.elvetec.burgerconnect.view.navigation.listeners;

/**
 * An adapter class of {@link NavigationBarButtonsClickListener} interface.
 */
public abstract class NavigationBarButtonsClickAdapter implements NavigationBarButtonsClickListener
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickListener#onRightNavigationButtonClick()
     */
    @Override public void onRightNavigationButtonClick()
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationBarButtonsClickListener#onLeftNavigationButtonClick()
     */
    @Override public void onLeftNavigationButtonClick()
    {
    }
}
