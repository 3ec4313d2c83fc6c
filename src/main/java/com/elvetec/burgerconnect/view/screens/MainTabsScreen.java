/*
 * Builds the app's main screen as a scrollable tab group with five tabs, each opening its own
 * screen through an intent. The location management service is started when the screen is created
 * and stopped when it is destroyed, so it runs only while this screen exists. The back key is not
 * handled directly: it is turned into a broadcast, and other keys go to the parent.
 */
package com.elvetec.burgerconnect.view.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.services.LocationManagementService;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.TabInfo;
import com.elvetec.burgerconnect.view.screens.tabs.InstellingenTabScreen;
import com.elvetec.burgerconnect.view.screens.tabs.MeldTabScreen;
import com.elvetec.burgerconnect.view.screens.tabs.MeldingenTabScreen;
import com.elvetec.burgerconnect.view.screens.tabs.NieuwsTabScreen;
import com.elvetec.burgerconnect.view.screens.tabs.VraagKlachtScreen;

/**
 * An application's main screen implemented using a tab control.
 */
public class MainTabsScreen extends ScrollableTabsActivityGroup
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup#onCreate(android.os.Bundle)
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        //Invoke the parent overridden method
        super.onCreate(savedInstanceState);

        //Load the application tabs
        addTab(new TabInfo(getString(R.string.tab_bar_report_button_title),
                           R.drawable.tab_bar_report_button_icon, new Intent(this, MeldTabScreen.class)));

        addTab(new TabInfo(getString(R.string.tab_bar_reports_history_button_title),
                           R.drawable.tab_bar_reports_history_button_icon, new Intent(this, MeldingenTabScreen.class)));

        addTab(new TabInfo(getString(R.string.tab_bar_question_button_title),
                           R.drawable.tab_bar_question_button_icon, new Intent(this, VraagKlachtScreen.class)));

        // Unlike the other tabs, this title is a fixed string rather than a string resource, so it
        // does not follow the device language.
        addTab(new TabInfo("Nieuws", //TODO: Add the text to the string file
                           R.drawable.tab_bar_news_button_icon, new Intent(this, NieuwsTabScreen.class)));

        addTab(new TabInfo(getString(R.string.tab_bar_settings_button_title),
                           R.drawable.z_tab_bar_settings_button_icon, new Intent(this, InstellingenTabScreen.class)));

        //Update the tabs bar
        updateTabBar();

        //Start the location management service
        Intent locationManagementServiceIntent = new Intent(this, LocationManagementService.class);

        // Paired with the stopService call in onDestroy; starting it again on a later onCreate
        // does no harm, since Android keeps one instance of a service.
        startService(locationManagementServiceIntent);
    }

    /**
     * @see android.app.ActivityGroup#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        boolean eventHandled;

        // Back is consumed here: returning true keeps the parent's default back handling from
        // running. Whatever receives this broadcast decides what back does.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            Intent backButtonPressedIntent = new
                    Intent(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);

            sendBroadcast(backButtonPressedIntent);

            eventHandled = true;
        }
        else
        {
            // Every other key keeps the parent's handling and its handled flag.
            eventHandled = super.onKeyDown(keyCode, keyEvent);
        }

        return eventHandled;
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        //Stop the location management service
        Intent locationManagementServiceIntent = new Intent(this, LocationManagementService.class);

        // The service is stopped before the parent cleanup, so it does not outlive this screen.
        stopService(locationManagementServiceIntent);

        //Invoke the parent overridden method
        super.onDestroy();
    }

}
