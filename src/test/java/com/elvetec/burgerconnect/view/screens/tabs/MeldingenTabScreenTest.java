/*
 * Fills the backend with reports through the app's own RealWebServicesManager, then launches the
 * app and opens the reports history tab at index 1. The tests check that only this device's
 * reports are listed and that each opens with its category and image, or with a no-image note.
 * They also check that the list loads when the tab at index 3 was opened first, and that failed
 * list and image loads show a network error dialog whose Try again loads again. The backend is
 * reset before each test so only that test's reports exist.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.logic.backend.RealWebServicesManager;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeldingenTabScreenTest {
    private BackendServer server;

    @Before
    public void setUp() {
        Host.prepare();
        server = Backend.start();
        server.reset();
    }

    @Test
    public void reportsOfThisPhoneAreListedAndOpenWithTheirImage() throws Exception {
        post(Host.DEVICE_ID, "Afval", "Markt 3", false);
        post(Host.DEVICE_ID, "Verkeer en bestrating", "Steenstraat 12", true);
        // A report from another device id, which must not appear in the list.
        post("353918050000099", "Groen", "Elders 1", false);
        Activity main = Host.launch(SplashScreen.class);

        MeldingenTabScreen meldingen = openTab(main, 1);
        LinearLayout list = meldingen.findViewById(R.id.reports_history_tab_home_page_reports_list_layout);
        // Only the two reports from this device are listed.
        assertEquals(2, list.getChildCount());
        // The report posted second is shown in the first row; its locality text joins the address
        // with the locality.
        assertEquals("Steenstraat 12, Oldenzaal",
                ((TextView) list.getChildAt(0).findViewById(R.id.reports_list_item_locality_text)).getText().toString());

        list.getChildAt(0).findViewById(R.id.reports_list_item_layout).performClick();
        Host.idle();
        assertEquals("Melding", ((TextView) meldingen.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals("Verkeer en bestrating",
                ((TextView) meldingen.findViewById(R.id.reports_history_tab_report_page_category_text)).getText().toString());
        assertEquals(View.VISIBLE, meldingen.findViewById(R.id.reports_history_tab_report_page_image_layout).getVisibility());
        // The opened image keeps the 320-pixel width it was posted with.
        assertEquals(320, ((ImageView) meldingen.findViewById(R.id.reports_history_tab_report_page_image))
                .getDrawable().getIntrinsicWidth());

        // The back key returns to the list, so the same list layout can be clicked again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        list.getChildAt(1).findViewById(R.id.reports_list_item_layout).performClick();
        Host.idle();
        assertEquals("Afval",
                ((TextView) meldingen.findViewById(R.id.reports_history_tab_report_page_category_text)).getText().toString());
        // A report with no image hides the image layout and shows the no-image text instead.
        assertEquals(View.GONE, meldingen.findViewById(R.id.reports_history_tab_report_page_image_layout).getVisibility());
        assertEquals(View.VISIBLE,
                meldingen.findViewById(R.id.reports_history_tab_report_page_no_image_text_layout).getVisibility());
    }

    @Test
    public void reportsAreListedWhenTheNewsTabWasOpenedFirst() throws Exception {
        post(Host.DEVICE_ID, "Afval", "Markt 3", false);
        Activity main = Host.launch(SplashScreen.class);
        // The tab at index 3 is opened before the reports tab.
        openTab(main, 3);

        MeldingenTabScreen meldingen = openTab(main, 1);

        assertEquals(1, ((LinearLayout) meldingen.findViewById(R.id.reports_history_tab_home_page_reports_list_layout))
                .getChildCount());
    }

    @Test
    public void failedLoadsShowTheNetworkDialogAndTryAgainLoadsAgain() throws Exception {
        post(Host.DEVICE_ID, "Verkeer en bestrating", "Steenstraat 12", true);
        Activity main = Host.launch(SplashScreen.class);
        // Failures start after launch, so startup succeeds and only the tab's own load fails.
        server.setFailing(true);

        MeldingenTabScreen meldingen = openTab(main, 1);
        LinearLayout list = meldingen.findViewById(R.id.reports_history_tab_home_page_reports_list_layout);
        // The failed load leaves the list empty until the retry.
        assertEquals(0, list.getChildCount());
        tryAgainAfterNetworkError(main);
        assertEquals(1, list.getChildCount());

        // Failing again here makes the report page's image load fail.
        server.setFailing(true);
        list.getChildAt(0).findViewById(R.id.reports_list_item_layout).performClick();
        Host.idle();
        // While the image cannot be loaded, its layout stays hidden.
        assertEquals(View.GONE, meldingen.findViewById(R.id.reports_history_tab_report_page_image_layout).getVisibility());
        tryAgainAfterNetworkError(main);
        assertEquals(View.VISIBLE, meldingen.findViewById(R.id.reports_history_tab_report_page_image_layout).getVisibility());
    }

    /** Checks that the network error dialog shows, lets the backend answer again and taps Try again. */
    private void tryAgainAfterNetworkError(Activity main) {
        // Uses the most recent dialog, which the failed load must have opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        server.setFailing(false);
        dialog.findViewById(R.id.information_dialog_try_again_button).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * The return type is inferred at each call, so a wrong tab index surfaces as a
     * ClassCastException where the result is assigned.
     */
    private static <T extends Activity> T openTab(Activity main, int index) {
        ((RadioGroup) main.findViewById(R.id.tab_bar_buttons_radio_group)).getChildAt(index).performClick();
        Host.idle();
        return Host.currentTab(main);
    }

    /**
     * Posts one report straight to the backend; its description is derived from the category, and
     * both locality and municipality are fixed to Oldenzaal.
     */
    private static void post(String udid, String category, String address, boolean withImage) throws Exception {
        Report report = new Report();
        report.setUDID(udid);
        report.setCategory(category);
        report.setDescription("Beschrijving van " + category);
        report.setAddress(address);
        report.setLocality("Oldenzaal");
        report.setMunicipality("Oldenzaal");
        // The report itself is posted first; the image, when wanted, follows in a separate call.
        RealWebServicesManager.getInstance().postReport(report);
        if (withImage) {
            // A solid 320 by 320 bitmap, whose size the detail page check expects back.
            Bitmap image = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(30, 90, 170));
            report.setImage(image);
            report.setHasImage(true);
            RealWebServicesManager.getInstance().postReportImage(report);
        }
    }
}
