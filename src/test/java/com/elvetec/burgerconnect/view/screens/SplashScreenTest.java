/*
 * Starts the app from the splash screen and checks where startup ends up. With no stored position
 * the report tab opens with its default texts and skin. With a stored position it opens in the
 * municipality's skin and writes the position to preferences. With a failing backend the splash
 * stays on screen behind a network error dialog, and without a location service it shows a GPS
 * error dialog. The activity that Host.launch or Host.follow returns is checked by type, since in
 * some tests it is the main tabs screen and in others the splash screen itself.
 */
package com.elvetec.burgerconnect.view.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.services.LocationManagementService;
import com.elvetec.burgerconnect.view.screens.tabs.MeldTabScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        // Turns failure mode off so the network error test cannot leave the backend failing for
        // later tests.
        Backend.start().setFailing(false);
    }

    @Test
    public void startWithoutLocationOpensTheReportHomePageWithTheDefaultSkin() {
        // No Host.locate call here, so startup runs with no stored position.
        Activity main = Host.launch(SplashScreen.class);

        assertTrue(main instanceof MainTabsScreen);
        // The tab bar must hold exactly five buttons.
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.tab_bar_buttons_radio_group)).getChildCount());
        // The first service the host records must be the location service.
        assertTrue(Host.services.get(0) instanceof LocationManagementService);
        MeldTabScreen melden = Host.currentTab(main);
        assertEquals(main.getString(R.string.report_tab_home_page_title),
                ((TextView) melden.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(main.getString(R.string.report_tab_home_page_category_button_title),
                ((TextView) melden.findViewById(R.id.report_tab_home_page_category_button_text)).getText().toString());
        assertEquals(View.VISIBLE, melden.findViewById(R.id.report_tab_home_page_category_button).getVisibility());
        // Without a municipality, the welcome text is the generic greeting.
        assertEquals("Welkom bij BurgerConnect", ((TextView) melden.findViewById(R.id.welcometext)).getText().toString());
    }

    @Test
    public void startWithLocationOpensTheMainScreenWithTheMunicipalitysSkin() {
        // Seeds coordinates, address and place name before launch so startup finds a stored
        // position.
        Host.locate(52.3131, 6.9283, "Steenstraat 44, Oldenzaal", "Oldenzaal");

        Activity main = Host.launch(SplashScreen.class);

        assertTrue(main instanceof MainTabsScreen);
        MeldTabScreen melden = Host.currentTab(main);
        assertEquals("Welkom, gemeente Oldenzaal", ((TextView) melden.findViewById(R.id.welcometext)).getText().toString());
        // Both backgrounds must be ColorDrawables in the municipality's colours; backgroundColor
        // would throw ClassCastException on any other drawable.
        assertEquals(Color.parseColor("#1F5FA8"), backgroundColor(melden.findViewById(R.id.navigation_bar_layout)));
        assertEquals(Color.parseColor("#F2F6FB"), backgroundColor(melden.findViewById(R.id.top_wrapper)));
        SharedPreferences preferences = main.getSharedPreferences("burgerconnect.preferences", Context.MODE_PRIVATE);
        assertEquals("Steenstraat 44, Oldenzaal", preferences.getString("address", null));
        assertEquals("Oldenzaal", preferences.getString("locality", null));
        assertEquals("Oldenzaal", preferences.getString("municipality", null));
        // Coordinates are stored as decimal strings, and the provider as "gps", which is the value
        // of LocationManager.GPS_PROVIDER.
        assertEquals("52.3131", preferences.getString("location.latitude", null));
        assertEquals("6.9283", preferences.getString("location.longitude", null));
        assertEquals("gps", preferences.getString("location.provider", null));
    }

    @Test
    public void networkErrorShowsItsDialogAndTryAgainOpensTheMainScreen() {
        Host.locate(52.3131, 6.9283, "Steenstraat 44, Oldenzaal", "Oldenzaal");
        // With the backend failing, startup cannot complete, so the splash screen stays.
        Backend.start().setFailing(true);

        Activity splash = Host.launch(SplashScreen.class);

        assertTrue(splash instanceof SplashScreen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        // The backend is restored before Try again so the retried startup can succeed.
        Backend.start().setFailing(false);
        dialog.findViewById(R.id.information_dialog_try_again_button).performClick();
        // Follows the activity the splash started after the retry.
        Activity main = Host.follow(splash);

        assertFalse(dialog.isShowing());
        assertTrue(main instanceof MainTabsScreen);
        assertEquals("Welkom, gemeente Oldenzaal",
                ((TextView) Host.currentTab(main).findViewById(R.id.welcometext)).getText().toString());
        // The splash screen finishes once the main screen has opened.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutLocationServiceTheGpsDialogShowsAndExitFinishes() {
        // The activity is built without setup so the location service can be removed from its base
        // context before onCreate runs.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class);
        ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).removeSystemService(Context.LOCATION_SERVICE);

        // No main screen starts here, so the activity handed back is expected to be the splash
        // screen itself.
        Activity splash = Host.follow(controller.setup().get());

        assertTrue(splash instanceof SplashScreen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.information_dialog_gps_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        dialog.findViewById(R.id.information_dialog_exit_button).performClick();
        // The exit button finishes the splash screen.
        assertTrue(splash.isFinishing());
    }

    /**
     * Works only for views whose background is a plain ColorDrawable.
     */
    private static int backgroundColor(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
