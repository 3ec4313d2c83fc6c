package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        Host.idle();
        InstellingenTabScreen settings = Host.currentTab(main);

        settings.findViewById(R.id.settings_tab_home_page_about_exxellence_button_layout).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.settings_tab_about_exxellence_page_title), title(settings));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals(main.getString(R.string.settings_tab_home_page_title), title(settings));
        assertFalse(settings.isFinishing());
    }

    private static String title(Activity tab) {
        return ((TextView) tab.findViewById(R.id.navigation_bar_title)).getText().toString();
    }
}
