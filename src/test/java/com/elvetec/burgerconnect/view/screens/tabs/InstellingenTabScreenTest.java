/*
 * Checks page navigation in the settings tab. One test opens a sub-page and returns with the back
 * key. The other checks that NavigationPagesAnimator shows the home page again when goToHomePage
 * is called after an animated move away from it.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstellingenTabScreenTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void partnerPageOpensAndTheBackKeyReturnsHome() {
        Activity main = Host.launch(SplashScreen.class);
        ((ScrollableTabsActivityGroup) main).setCurrentTab(4);
        // Idling lets the switch to tab index 4 finish before the tab activity is read.
        Host.idle();
        InstellingenTabScreen settings = Host.currentTab(main);

        // Opening the about page replaces the home page title in the navigation bar.
        settings.findViewById(R.id.settings_tab_home_page_about_exxellence_button_layout).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.settings_tab_about_exxellence_page_title), title(settings));

        // The back key goes to the main activity group, not to the tab, and must return to the
        // previous page.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals(main.getString(R.string.settings_tab_home_page_title), title(settings));
        // The back key is used up by the page stack, so the tab itself does not finish.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theHomePageShowsAgainWhenItIsShownWithoutAnimation() {
        // A bare Activity with the shared tab layout gives the animator its frame and navigation
        // bar without starting the app.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.common_tab_content);
        NavigationPagesAnimator animator = new NavigationPagesAnimator(
                (FrameLayout) activity.findViewById(R.id.pages_content_frame),
                new NavigationBarController(activity.findViewById(R.id.navigation_bar_layout)));
        // Only id, view and title are given; the remaining arguments are left as zero or null.
        NavigationPage home = new NavigationPage(1, new View(activity), "Instellingen", 0, null, null, null);
        NavigationPage about = new NavigationPage(2, new View(activity), "Over", 0, null, null, null);
        animator.goToHomePage(home);
        animator.animateToNextPage(home, about);
        Host.idle();
        // After the animated move, the home page view is hidden.
        assertEquals(View.GONE, home.getView().getVisibility());

        // goToHomePage without animation must make the hidden home view visible again.
        animator.goToHomePage(home);
        assertEquals(View.VISIBLE, home.getView().getVisibility());
    }

    private static String title(Activity tab) {
        return ((TextView) tab.findViewById(R.id.navigation_bar_title)).getText().toString();
    }
}
