package com.elvetec.burgerconnect;

import android.app.Activity;
import android.widget.TextView;

import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.TabInfo;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The start (README): runs SplashScreen through the host harness on a phone with no known
 * location, reaches MainTabsScreen, prints the tab titles and the current page's title and writes
 * a screenshot to target/screenshots/start.png. Not part of the test run (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Has no assertions. It passes as long as launching, the reflection and the screenshot do not
     * throw.
     */
    @Test
    public void start() throws Exception {
        Host.prepare();
        Activity main = Host.launch(SplashScreen.class);
        // The tab buttons draw their titles; the group keeps them in its tab list.
        Field tabsField = ScrollableTabsActivityGroup.class.getDeclaredField("tabs");
        tabsField.setAccessible(true);
        StringBuilder tabs = new StringBuilder();
        // Assumes that following the launch ended on a ScrollableTabsActivityGroup. Otherwise
        // Field.get throws IllegalArgumentException.
        for (Object tabInfo : (List<?>) tabsField.get(main)) {
            tabs.append(tabs.length() == 0 ? "" : " | ").append(((TabInfo) tabInfo).getTabButtonTitle());
        }
        Activity tab = Host.currentTab(main);
        // The title is looked up in the current tab's activity, not in the group window.
        TextView title = (TextView) tab.findViewById(R.id.navigation_bar_title);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Tabs: " + tabs);
        System.out.println("Page: " + title.getText());
        System.out.println("Screenshot: " + Host.screenshot(main, "start").getAbsolutePath());
    }
}
