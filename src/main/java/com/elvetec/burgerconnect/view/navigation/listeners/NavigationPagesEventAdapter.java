package com.elvetec.burgerconnect.view.navigation.listeners;

import com.elvetec.burgerconnect.view.navigation.NavigationPage;

/**
 * A class that implements {@link NavigationPagesEventListener} interface.
 */
public abstract class NavigationPagesEventAdapter implements NavigationPagesEventListener
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onFrontPageStartShowing(NavigationPage)
     */
    @Override public void onFrontPageStartShowing(NavigationPage frontNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onBackPageStartShowing(NavigationPage)
     */
    @Override public void onBackPageStartShowing(NavigationPage backNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onFrontPageEndShowing(NavigationPage)
     */
    @Override public void onFrontPageEndShowing(NavigationPage frontNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onBackPageEndShowing(NavigationPage)
     */
    @Override public void onBackPageEndShowing(NavigationPage backNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onFrontPageStartHiding(NavigationPage)
     */
    @Override public void onFrontPageStartHiding(NavigationPage frontNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onBackPageStartHiding(NavigationPage)
     */
    @Override public void onBackPageStartHiding(NavigationPage backNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onFrontPageEndHiding(NavigationPage)
     */
    @Override public void onFrontPageEndHiding(NavigationPage frontNavigationPage)
    {
    }

    /**
     * @see com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener#onBackPageEndHiding(NavigationPage)
     */
    @Override public void onBackPageEndHiding(NavigationPage backNavigationPage)
    {
    }
}
