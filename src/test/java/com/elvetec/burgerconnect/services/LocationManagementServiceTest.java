/*
 * Drives the location service through the app: each test starts with a stored Oldenzaal position,
 * opens the tab at index 2 and then feeds a new position. A position comes in one of two ways,
 * through the shadow LocationManager or as an update-location-again broadcast that carries a
 * Location extra. Host.geocode is called first to set the place names the lookup will return.
 * Results are read back from that tab's municipality label and from the app's shared preferences
 * file. Backend.start().setFailing switches backend failures on and off, and tearDown switches
 * them off again after every test.
 */
package com.elvetec.burgerconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagementServiceTest {
    /**
     * Activity shown in tab 2 after setUp; broadcasts are sent from it and the municipality label
     * is read from it.
     */
    private Activity vraagKlacht;
    /**
     * Same preferences file the app writes; the tests read the municipality, locality, address and
     * location.latitude keys from it.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.prepare();
        // Seeds the starting place, so later assertions that still expect Oldenzaal show that a
        // failed or unusable lookup left the stored values alone.
        Host.locate(52.3131, 6.9283, "Steenstraat 44, Oldenzaal", "Oldenzaal");
        Activity main = Host.launch(SplashScreen.class);
        ((ScrollableTabsActivityGroup) main).setCurrentTab(2);
        // Idling after the tab switch lets it finish, so currentTab reads the activity of tab 2.
        Host.idle();
        vraagKlacht = Host.currentTab(main);
        preferences = main.getSharedPreferences("burgerconnect.preferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Turns failure mode off so a test that ends while it is on does not pass it to the next
        // test.
        Backend.start().setFailing(false);
    }

    @Test
    public void locationChangeReachesTheQuestionTabWithTheNewMunicipality() {
        assertEquals("Oldenzaal", municipalityText());

        // The lookup answer must be set before the position arrives, because the coordinates alone
        // do not choose the names.
        Host.geocode("Oude Markt 1, Enschede", "Enschede");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location(52.2215, 6.8937));
        // Runs the location callback, the lookup and the resulting broadcasts before anything is
        // checked.
        Host.idle();

        assertEquals("Enschede", municipalityText());
        assertEquals("Enschede", preferences.getString("municipality", null));
        assertEquals("Enschede", preferences.getString("locality", null));
        assertEquals("Oude Markt 1, Enschede", preferences.getString("address", null));
        // The latitude is stored as text, so 52.2215 reads back as the string "52.2215".
        assertEquals("52.2215", preferences.getString("location.latitude", null));
        // Only the last two broadcasts are checked, counted from the end so earlier startup
        // broadcasts do not matter: start-updating must come just before updated.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION,
                broadcasts.get(broadcasts.size() - 2).getAction());
        assertEquals(ApplicationConstants.LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION,
                broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void failedLookupShowsTheNetworkDialogWhoseTryAgainLooksUpAgainAndAnUnknownLocalityChangesNothing() {
        // The answer is set before failures start, so the retry after Try again resolves to
        // Enschede.
        Host.geocode("Oude Markt 1, Enschede", "Enschede");
        Backend.start().setFailing(true);
        // The update-location-again broadcast passes the position directly in the "location"
        // extra, without going through the LocationManager.
        vraagKlacht.sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION)
                .putExtra("location", location(52.2215, 6.8937)));
        Host.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(vraagKlacht.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        // While the lookup fails, the stored municipality keeps its seeded value.
        assertEquals("Oldenzaal", preferences.getString("municipality", null));
        // The backend must answer again before Try again is pressed; otherwise the retry meets the
        // same failure.
        Backend.start().setFailing(false);
        dialog.findViewById(R.id.information_dialog_try_again_button).performClick();
        Host.idle();
        // Try again closes the dialog and repeats the lookup for the same position, which now
        // yields Enschede.
        assertFalse(dialog.isShowing());
        assertEquals("Enschede", municipalityText());

        // This place name is expected to change nothing: all three stored keys keep their Enschede
        // values afterwards.
        Host.geocode("Dorpsstraat 1, Nergenshuizen", "Nergenshuizen");
        vraagKlacht.sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION)
                .putExtra("location", location(52.0, 5.0)));
        Host.idle();
        assertEquals("Enschede", preferences.getString("municipality", null));
        assertEquals("Enschede", preferences.getString("locality", null));
        assertEquals("Oude Markt 1, Enschede", preferences.getString("address", null));
    }

    @Test
    public void aFixThatNamesNoPlaceKeepsTheStoredOne() {
        Location coarse = location(52.2215, 6.8937);
        // Accuracy of 1000 metres. The test expects this position to leave the seeded address and
        // municipality unchanged.
        coarse.setAccuracy(1000);
        vraagKlacht.sendBroadcast(new Intent(ApplicationConstants.UPDATE_LOCATION_AGAIN_INTENT_ACTION)
                .putExtra("location", coarse));
        Host.idle();
        assertEquals("Steenstraat 44, Oldenzaal", preferences.getString("address", null));
        assertEquals("Oldenzaal", preferences.getString("municipality", null));

        // Address without a place name. The stored locality, the stored municipality and the label
        // are all expected to stay Oldenzaal.
        Host.geocode("Dorpsstraat 1", null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location(52.0, 5.0));
        Host.idle();
        assertEquals("Oldenzaal", preferences.getString("locality", null));
        assertEquals("Oldenzaal", preferences.getString("municipality", null));
        assertEquals("Oldenzaal", municipalityText());
    }

    /**
     * Reads the municipality value shown on the home page of tab 2.
     */
    private String municipalityText() {
        return ((TextView) vraagKlacht.findViewById(R.id.question_tab_home_page_municipality_button_value_text))
                .getText().toString();
    }

    /**
     * Builds a GPS-provider Location with only coordinates set; accuracy and other fields stay at
     * their defaults unless a caller sets them.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
