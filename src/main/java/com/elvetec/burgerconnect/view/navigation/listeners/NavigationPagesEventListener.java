package com.elvetec.burgerconnect.view.navigation.listeners;

import com.elvetec.burgerconnect.view.navigation.NavigationPage;

/**
 * An interface for receiving notifications regarding navigation pages showing and hiding events.
 */
public interface NavigationPagesEventListener
{
    /**
     * A method triggered when a new front navigation page begins to "slide in".
     *
     * @param frontNavigationPage new front navigation page.
     */
    void onFrontPageStartShowing(NavigationPage frontNavigationPage);

    /**
     * A method triggered when a new back navigation page begins to "slide in".
     *
     * @param backNavigationPage new back navigation page.
     */
    void onBackPageStartShowing(NavigationPage backNavigationPage);

    /**
     * A method triggered when a new front navigation page has completed the "slide in" operation.
     *
     * @param frontNavigationPage new front navigation page.
     */
    void onFrontPageEndShowing(NavigationPage frontNavigationPage);

    /**
     * A method triggered when a new back navigation page has completed the "slide in" operation.
     *
     * @param backNavigationPage new back navigation page.
     */
    void onBackPageEndShowing(NavigationPage backNavigationPage);

    /**
     * A method triggered when a old front navigation page begins to be removed from view.
     *
     * @param frontNavigationPage old front navigation page.
     */
    void onFrontPageStartHiding(NavigationPage frontNavigationPage);

    /**
     * A method triggered when a old back navigation page begins to be removed from view.
     *
     * @param backNavigationPage old back navigation page.
     */
    void onBackPageStartHiding(NavigationPage backNavigationPage);

    /**
     * A method triggered when a old front navigation page has completed the "slide out" operation.
     *
     * @param frontNavigationPage old front navigation page.
     */
    void onFrontPageEndHiding(NavigationPage frontNavigationPage);

    /**
     * A method triggered when a old back navigation page has completed the "slide out" operation.
     *
     * @param backNavigationPage old back navigation page.
     */
    void onBackPageEndHiding(NavigationPage backNavigationPage);
}
