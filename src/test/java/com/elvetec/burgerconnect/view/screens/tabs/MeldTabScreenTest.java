/*
 * Walks the report tab through its pages: category, description, location, photo, reaction,
 * summary and finally the complete page. The helpers tap the navigation bar's right button and
 * idle, fill EditTexts, and read TextViews. The backend server is reset before each test, and the
 * posted reports are read back as maps of field names. Native graphics mode gives bitmaps real
 * pixels, so the crop tests can check sizes and colours.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.screens.CropImageScreen;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeldTabScreenTest {
    /**
     * Reset in setUp, so the report counts in each test start at zero.
     */
    private BackendServer backend;
    private Activity main;
    private MeldTabScreen melden;

    @Before
    public void setUp() {
        Host.prepare();
        backend = Backend.start();
        backend.reset();
    }

    /** Starts the app on a phone that knows where it is, or has no fix yet. */
    private void launch(boolean located) {
        // Seeds a position. Without it the app starts with none, and the location page must wait
        // for one to arrive.
        if (located) {
            Host.locate(52.3125, 6.9292, "Steenstraat 44", "Oldenzaal");
        }
        main = Host.launch(SplashScreen.class);
        melden = Host.currentTab(main);
    }

    @Test
    public void aCompleteReportIsSentWithEveryFieldAndItsImage() throws Exception {
        launch(true);
        // Index 1 is checked later against entry 1 of the categories array.
        chooseCategory(1);
        next();
        type(R.id.report_tab_description_page_description_edit_field, "Losse stoeptegel");
        // With a description typed, the right button reads Next rather than Skip.
        assertEquals(melden.getString(R.string.navigation_bar_next_button_title), text(R.id.navigation_bar_right_button));
        next();
        // The location page is prefilled with the address stored at launch.
        assertEquals("Steenstraat 44", text(R.id.report_tab_location_page_address_edit_field));
        type(R.id.report_tab_location_page_location_description_edit_field, "Bij de bakker");
        next();
        melden.findViewById(R.id.report_tab_photo_page_camera_button).performClick();
        // Host.takePhoto supplies a 640 by 480 result for the camera request, after which the
        // image layout becomes visible.
        Host.takePhoto(main, 640, 480);
        assertEquals(View.VISIBLE, melden.findViewById(R.id.report_tab_photo_page_image_layout).getVisibility());
        next();
        // The switcher turns on the contact fields; the report is then sent with contact "1".
        melden.findViewById(R.id.report_tab_reaction_page_switcher_button).performClick();
        Host.idle();
        type(R.id.report_tab_reaction_page_voornamen_edit_field, "Jan");
        type(R.id.report_tab_reaction_page_voorvoegsels_edit_field, "van");
        type(R.id.report_tab_reaction_page_gebnaam_edit_field, "Dijk");
        type(R.id.report_tab_reaction_page_postcode_edit_field, "7571AB");
        type(R.id.report_tab_reaction_page_huisn_edit_field, "12");
        type(R.id.report_tab_reaction_page_huisl_edit_field, "a");
        type(R.id.report_tab_reaction_page_huisnt_edit_field, "2");
        type(R.id.report_tab_reaction_page_straat_edit_field, "Markt");
        type(R.id.report_tab_reaction_page_woon_edit_field, "Oldenzaal");
        type(R.id.report_tab_reaction_page_email_edit_field, "jan@mail.example");
        type(R.id.report_tab_reaction_page_phone_edit_field, "0541000000");
        next();
        assertEquals("Losse stoeptegel", text(R.id.report_tab_summary_page_description_text));
        // Choosing a different municipality on the summary page changes the authority that is sent
        // to Hengelo, while the locality stays Oldenzaal.
        melden.findViewById(R.id.report_tab_summary_page_municipality_button_layout).performClick();
        Host.idle();
        chooseMunicipality("Hengelo");
        assertEquals("Hengelo", text(R.id.report_tab_summary_page_municipality_button_value_text));
        next();

        assertEquals(melden.getString(R.string.report_tab_complete_page_title), text(R.id.navigation_bar_title));
        // Exactly one report must reach the backend.
        assertEquals(1, backend.getReports().size());
        Map<String, String> sent = backend.getReports().get(0);
        assertEquals(Host.DEVICE_ID, sent.get("udid"));
        assertEquals(melden.getResources().getStringArray(R.array.categories)[1], sent.get("category"));
        assertEquals("Losse stoeptegel", sent.get("description"));
        assertEquals("Steenstraat 44", sent.get("street"));
        assertEquals("Oldenzaal", sent.get("locality"));
        assertEquals("Bij de bakker", sent.get("locationdescription"));
        assertEquals("52.3125", sent.get("pinlocation_latitude"));
        assertEquals("1", sent.get("contact"));
        // Joining the eleven contact fields with "|" checks them all in one assertion, in the
        // order they were typed.
        assertEquals("Jan|van|Dijk|7571AB|12|a|2|Markt|Oldenzaal|jan@mail.example|0541000000",
                String.join("|", sent.get("voornaam"), sent.get("voorvoegsel"), sent.get("name"), sent.get("postcode"),
                        sent.get("huisnummer"), sent.get("huisletter"), sent.get("huisnrtoevoeging"),
                        sent.get("straatnaam"), sent.get("woonplaats"), sent.get("email"), sent.get("phone")));
        assertEquals("Hengelo", sent.get("authority"));
        // The image must be stored under the id the backend gave the report.
        assertNotNull(backend.getImage(Integer.parseInt(sent.get("id"))));
    }

    @Test
    public void thePhotoStepNeedsAnImageOrADescription() {
        launch(true);
        chooseCategory(0);
        // Three Next taps with nothing typed reach the photo page with no description and no
        // image.
        next();
        next();
        next();
        // Because nothing was entered, the right button reads Skip.
        assertEquals(melden.getString(R.string.navigation_bar_skip_button_title), text(R.id.navigation_bar_right_button));
        // Skipping with neither description nor image is refused: a dialog opens and the photo
        // page stays.
        next();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(melden.getString(R.string.information_dialog_no_description_or_image_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        assertEquals(melden.getString(R.string.report_tab_photo_page_title), text(R.id.navigation_bar_title));
    }

    @Test
    public void aFailedPostShowsTheNetworkDialogAndTryAgainPostsAgain() {
        launch(true);
        chooseCategory(0);
        next();
        // A description lets the photo page be passed without an image; the next four taps reach
        // the summary page.
        type(R.id.report_tab_description_page_description_edit_field, "Kapotte lamp");
        next();
        next();
        next();
        next();
        backend.setFailing(true);
        // This tap posts the report while the backend fails.
        next();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(melden.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        // The failed post stores nothing.
        assertEquals(0, backend.getReports().size());

        backend.setFailing(false);
        // Try again posts again; exactly one report arrives and the complete page shows.
        dialog.findViewById(R.id.information_dialog_try_again_button).performClick();
        Host.idle();
        assertEquals(1, backend.getReports().size());
        assertEquals(melden.getString(R.string.report_tab_complete_page_title), text(R.id.navigation_bar_title));
    }

    @Test
    public void aTallGalleryImageIsCroppedToTheReportSize() throws Exception {
        launch(true);
        chooseCategory(0);
        next();
        next();
        next();
        melden.findViewById(R.id.report_tab_photo_page_library_button).performClick();
        // The library button asks for an image from the external MediaStore images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(main).peekNextStartedActivityForResult().intent.getData());
        // A 400 by 1000 image is returned from the picker and opens the crop screen for a result.
        Host.pickImage(main, 400, 1000);
        Activity crop = Host.startForResult(main);
        assertTrue(crop instanceof CropImageScreen);
        crop.findViewById(R.id.crop_image_screen_use_button).performClick();
        Host.finishForResult(main, crop);

        ImageView image = (ImageView) melden.findViewById(R.id.report_tab_photo_page_image);
        // The cropped result is a 320 by 320 square.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aFixThatArrivesOnTheLocationPageIsPinnedAndSent() {
        // Starts with no stored position.
        launch(false);
        chooseCategory(0);
        next();
        // Closes the dialog that appears on the way to the description page when there is no
        // position.
        ShadowDialog.getLatestDialog().findViewById(R.id.information_dialog_ok_button).performClick();
        type(R.id.report_tab_description_page_description_edit_field, "Kapotte lamp");
        next();
        // On the location page, the missing position brings up the GPS error dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(melden.getString(R.string.information_dialog_gps_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        dialog.findViewById(R.id.information_dialog_ok_button).performClick();

        // The lookup answer is set before the position is simulated, so the address field fills
        // once the position arrives.
        Host.geocode("Steenstraat 44", "Oldenzaal");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3125);
        fix.setLongitude(6.9292);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.idle();
        assertEquals("Steenstraat 44", text(R.id.report_tab_location_page_address_edit_field));
        // With a position, the right button becomes usable.
        assertTrue(melden.findViewById(R.id.navigation_bar_right_button).isEnabled());
        next();
        assertEquals(melden.getString(R.string.report_tab_photo_page_title), text(R.id.navigation_bar_title));
        // The three taps from the photo page go through reaction and summary and then post.
        next();
        next();
        next();
        assertEquals(1, backend.getReports().size());
        // The pinned coordinates are the ones simulated while the location page was open.
        assertEquals("52.3125", backend.getReports().get(0).get("pinlocation_latitude"));
        assertEquals("6.9292", backend.getReports().get(0).get("pinlocation_longitude"));
    }

    @Test
    public void theCropScreenCutsTheVisibleSquareOfAWideImage() {
        launch(true);
        // Red above, and a bottom square that is blue on the left and green on the right.
        Bitmap image = Bitmap.createBitmap(640, 1600, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(image).drawRect(0, 960, 320, 1600, paint);
        paint.setColor(Color.GREEN);
        new Canvas(image).drawRect(320, 960, 640, 1600, paint);
        Activity crop = Robolectric.buildActivity(CropImageScreen.class,
                new Intent(melden, CropImageScreen.class).putExtra("bitmap", image)).setup().get();
        // A large offset meant to move the view to the bottom of the image.
        crop.findViewById(R.id.crop_image_screen_image_scroll).scrollTo(0, 10000);
        crop.findViewById(R.id.crop_image_screen_use_button).performClick();

        // The crop screen returns its result in the "bitmap" extra of its result intent.
        Bitmap cropped = shadowOf(crop).getResultIntent().getParcelableExtra("bitmap");
        assertEquals(320, cropped.getWidth());
        assertEquals(320, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(10, 10));
        assertEquals(Color.GREEN, cropped.getPixel(310, 310));
    }

    /**
     * Opens the category dialog and clicks the list row at the given position.
     */
    private void chooseCategory(int position) {
        melden.findViewById(R.id.report_tab_home_page_category_button).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.categories_list_view);
        shadowOf(categories).performItemClick(position);
        Host.idle();
    }

    /**
     * Clicks every row equal to the name; if no row matches, nothing is clicked and the choice
     * stays as it was.
     */
    private void chooseMunicipality(String name) {
        ListView municipalities = (ListView) melden.findViewById(R.id.municipalities_list_view);
        for (int i = 0; i < municipalities.getCount(); i++) {
            if (name.equals(municipalities.getItemAtPosition(i))) {
                shadowOf(municipalities).performItemClick(i);
            }
        }
        Host.idle();
    }

    /**
     * Taps the right navigation button and runs the resulting work, so the next page is showing
     * when the helper returns.
     */
    private void next() {
        melden.findViewById(R.id.navigation_bar_right_button).performClick();
        Host.idle();
    }

    /**
     * Sets the text directly; no idle is needed before the next step reads it.
     */
    private void type(int id, String text) {
        ((EditText) melden.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) melden.findViewById(id)).getText().toString();
    }
}
