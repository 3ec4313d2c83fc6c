package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.ScrollableTabsActivityGroup;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VraagKlachtScreenTest {
    private static final int[] CONTACT_FIELDS = {
            R.id.question_tab_home_page_firstname_edit_field, R.id.question_tab_home_page_voorvoegsels_edit_field,
            R.id.question_tab_home_page_gebnaam_edit_field, R.id.question_tab_home_page_postcode_edit_field,
            R.id.question_tab_home_page_huisnummer_edit_field, R.id.question_tab_home_page_huisletter_edit_field,
            R.id.question_tab_home_page_huisnrtoevoeging_edit_field, R.id.question_tab_home_page_straat_edit_field,
            R.id.question_tab_home_page_woonplaats_edit_field, R.id.question_tab_home_page_email_edit_field,
            R.id.question_tab_home_page_phone_edit_field };
    private static final String[] CONTACT = { "Jan", "van", "Dijk", "7571 AB", "12", "B", "2", "Stationsstraat",
            "Oldenzaal", "jan@example.nl", "0541-123456" };
    private static final String[] POSTED_AS = { "voornaam", "voorvoegsel", "name", "postcode", "huisnummer", "huisletter",
            "huisnrtoevoeging", "straatnaam", "woonplaats", "email", "phone" };

    @Before
    public void setUp() {
        Host.prepare();
        Backend.start().reset();
    }

    @Test
    public void complaintIsStoredWithItsFieldsAndTheContactFieldsComeBack() {
        VraagKlachtScreen form = openForm();
        for (int i = 0; i < CONTACT_FIELDS.length; i++) {
            type(form, CONTACT_FIELDS[i], CONTACT[i]);
        }
        // The last contact field loses its focus to the subject.
        form.findViewById(R.id.question_tab_home_page_subject_edit_field).requestFocus();

        form = openForm();
        for (int i = 0; i < CONTACT_FIELDS.length; i++) {
            assertEquals(CONTACT[i], text(form, CONTACT_FIELDS[i]));
        }
        form.findViewById(R.id.button_klacht).performClick();
        pickMunicipality(form, "Oldenzaal");
        type(form, R.id.question_tab_home_page_subject_edit_field, "Losse stoeptegel");
        type(form, R.id.question_tab_home_page_description_edit_field, "Voor nummer 12.");
        send(form);

        assertEquals(1, Backend.start().getQuestions().size());
        Map<String, String> complaint = Backend.start().getQuestions().get(0);
        for (int i = 0; i < POSTED_AS.length; i++) {
            assertEquals(CONTACT[i], complaint.get(POSTED_AS[i]));
        }
        assertEquals(Host.DEVICE_ID, complaint.get("udid"));
        assertEquals("Oldenzaal", complaint.get("authority"));
        assertEquals("Losse stoeptegel", complaint.get("subject"));
        assertEquals("Voor nummer 12.", complaint.get("question"));
        assertEquals("1", complaint.get("iscomplaint"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.information_dialog_success_complaint_post_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
        dialog.findViewById(R.id.information_dialog_ok_button).performClick();
        Host.idle();
        assertEquals("", text(form, R.id.question_tab_home_page_subject_edit_field));
        assertEquals("", text(form, R.id.question_tab_home_page_description_edit_field));
    }

    @Test
    public void sendChecksStopThePostWithTheirToasts() {
        VraagKlachtScreen form = openForm();
        // A fix too coarse to look up leaves the phone without a municipality.
        Location coarse = new Location(LocationManager.GPS_PROVIDER);
        coarse.setAccuracy(1000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(coarse);
        Host.idle();

        send(form);
        assertEquals(form.getString(R.string.select_municipality_notification_message), ShadowToast.getTextOfLatestToast());
        assertEquals(form.getString(R.string.municipalities_list_page_title), text(form, R.id.navigation_bar_title));
        pickMunicipality(form, "Enschede");
        assertEquals("Enschede", text(form, R.id.question_tab_home_page_municipality_button_value_text));

        type(form, R.id.question_tab_home_page_gebnaam_edit_field, "Dijk");
        send(form);
        assertEquals(form.getString(R.string.fill_contact_information_notification_message), ShadowToast.getTextOfLatestToast());

        type(form, R.id.question_tab_home_page_phone_edit_field, "0541-123456");
        send(form);
        assertEquals(form.getString(R.string.fill_subject_notification_message), ShadowToast.getTextOfLatestToast());

        type(form, R.id.question_tab_home_page_subject_edit_field, "Afval");
        send(form);
        assertEquals(form.getString(R.string.fill_question_notification_message), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.start().getQuestions().isEmpty());
    }

    @Test
    public void tryAgainAfterAFailedPostSendsTheQuestion() {
        VraagKlachtScreen form = openForm();
        pickMunicipality(form, "Oldenzaal");
        type(form, R.id.question_tab_home_page_gebnaam_edit_field, "Dijk");
        type(form, R.id.question_tab_home_page_phone_edit_field, "0541-123456");
        type(form, R.id.question_tab_home_page_subject_edit_field, "Afval");
        type(form, R.id.question_tab_home_page_description_edit_field, "Wanneer wordt het opgehaald?");
        Backend.start().setFailing(true);
        send(form);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());

        Backend.start().setFailing(false);
        dialog.findViewById(R.id.information_dialog_try_again_button).performClick();
        Host.idle();
        assertEquals(1, Backend.start().getQuestions().size());
        assertEquals("Wanneer wordt het opgehaald?", Backend.start().getQuestions().get(0).get("question"));
        assertEquals(form.getString(R.string.information_dialog_success_question_post_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
    }

    @Test
    public void aPickedMunicipalityStaysWhenTheTabComesBack() {
        ScrollableTabsActivityGroup main = (ScrollableTabsActivityGroup) Host.launch(SplashScreen.class);
        main.setCurrentTab(2);
        Host.idle();
        VraagKlachtScreen form = Host.currentTab(main);
        pickMunicipality(form, "Hengelo");

        main.setCurrentTab(3);
        Host.idle();
        main.setCurrentTab(2);
        Host.idle();
        assertEquals(form, Host.currentTab(main));
        assertEquals("Hengelo", text(form, R.id.question_tab_home_page_municipality_button_value_text));
    }

    /** Starts the app and opens the Vraag/Klacht tab. */
    private static VraagKlachtScreen openForm() {
        Activity main = Host.launch(SplashScreen.class);
        ((ScrollableTabsActivityGroup) main).setCurrentTab(2);
        Host.idle();
        return Host.currentTab(main);
    }

    /** Focuses a field and types into it; the field that had the focus loses it. */
    private static void type(Activity form, int field, String value) {
        EditText editText = (EditText) form.findViewById(field);
        editText.requestFocus();
        editText.setText(value);
    }

    private static void pickMunicipality(Activity form, String municipality) {
        form.findViewById(R.id.question_tab_home_page_municipality_button_layout).performClick();
        Host.idle();
        ListView list = (ListView) form.findViewById(R.id.municipalities_list_view);
        for (int position = 0; position < list.getCount(); position++) {
            if (municipality.equals(list.getItemAtPosition(position))) {
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
            }
        }
        Host.idle();
    }

    private static void send(Activity form) {
        form.findViewById(R.id.navigation_bar_right_button).performClick();
        Host.idle();
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
