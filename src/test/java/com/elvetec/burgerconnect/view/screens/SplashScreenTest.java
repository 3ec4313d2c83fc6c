package com.elvetec.burgerconnect.view.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.services.LocationManagementService;
import com.elvetec.burgerconnect.view.screens.tabs.MeldTabScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void startWithoutLocationOpensTheReportHomePageWithTheDefaultSkin() {
        Activity main = Host.launch(SplashScreen.class);

        assertTrue(main instanceof MainTabsScreen);
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.tab_bar_buttons_radio_group)).getChildCount());
        assertTrue(Host.services.get(0) instanceof LocationManagementService);
        MeldTabScreen melden = Host.currentTab(main);
        assertEquals(main.getString(R.string.report_tab_home_page_title),
                ((TextView) melden.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(main.getString(R.string.report_tab_home_page_category_button_title),
                ((TextView) melden.findViewById(R.id.report_tab_home_page_category_button_text)).getText().toString());
        assertEquals(View.VISIBLE, melden.findViewById(R.id.report_tab_home_page_category_button).getVisibility());
        assertEquals("Welkom bij BurgerConnect", ((TextView) melden.findViewById(R.id.welcometext)).getText().toString());
    }
}
