package com.elvetec.burgerconnect.logic.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import backend.BackendServer;

import com.elvetec.burgerconnect.entities.QuestionComplaint;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.harness.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * RealWebServicesManager against the backend stand-in, through the app's own URLs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealWebServicesManagerTest {
    private static final String UDID = "353918050000042";

    private BackendServer server;
    private IWebServicesManager webServicesManager;

    @Before
    public void setUp() {
        server = Backend.start();
        server.reset();
        // The REAL type maps to RealWebServicesManager.getInstance(), so every test shares that
        // one instance.
        webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
    }

    @Test
    public void postedReportWithImageIsReadBackWithItsImage() throws Exception {
        Report report = new Report();
        report.setUDID(UDID);
        report.setCategory("Verkeer en bestrating");
        report.setDescription("Losse stoeptegel voor nummer 12 & 14");
        report.setGPSLocation(location(52.3133, 6.9286));
        report.setMapCenterLocation(location(52.3140, 6.9290));
        report.setAddress("Steenstraat 12");
        report.setLocality("Oldenzaal");
        report.setLocationDescription("Bij de bushalte");
        report.setContact(1);
        report.setGeboortenaam("Jansen");
        report.setContactEmail("jan@mail.example");
        report.setContactPhone("0541000000");
        report.setMunicipality("Oldenzaal");
        Bitmap image = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(30, 90, 170));
        report.setImage(image);
        report.setHasImage(true);

        // The report is posted before its image, and the asserts below look the image up by the id
        // the report carries afterwards.
        webServicesManager.postReport(report);
        webServicesManager.postReportImage(report);

        assertTrue("the new id is set on the report", report.getID() > 0);
        Map<String, String> stored = server.getReports().get(0);
        assertEquals(String.valueOf(report.getID()), stored.get("id"));
        assertEquals("Losse stoeptegel voor nummer 12 & 14", stored.get("description"));
        // The pin longitude comes from the GPS location (6.9286), while the map center latitude
        // 52.3140 is stored as "52.314" because Double.toString drops the trailing zero.
        assertEquals("6.9286", stored.get("pinlocation_longitude"));
        assertEquals("52.314", stored.get("mapcenter_latitude"));
        byte[] jpeg = server.getImage(report.getID());
        assertNotNull("the stand-in holds the image", jpeg);
        // Java bytes are signed, so masking with 0xFF turns -1 into 255; 0xFF 0xD8 is the JPEG
        // start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        List<Report> reports = webServicesManager.obtainReportsList(UDID);
        assertEquals(1, reports.size());
        Report readBack = reports.get(0);
        assertEquals(report.getID(), readBack.getID());
        assertEquals("Verkeer en bestrating", readBack.getCategory());
        assertEquals("Losse stoeptegel voor nummer 12 & 14", readBack.getDescription());
        assertEquals("Steenstraat 12", readBack.getAddress());
        assertEquals("Oldenzaal", readBack.getLocality());
        assertEquals("Oldenzaal", readBack.getMunicipality());
        assertEquals("Bij de bushalte", readBack.getLocationDescription());
        assertEquals("Verstuurd", readBack.getStatus());
        assertEquals(1, readBack.getContact());
        assertEquals("Jansen", readBack.getGeboortenaam());
        assertEquals("jan@mail.example", readBack.getContactEmail());
        assertTrue(readBack.hasImage());

        // The image is not part of the list and is fetched in a separate call; the 320 by 320 size
        // must survive the round trip.
        webServicesManager.obtainReportImage(readBack);
        assertNotNull(readBack.getImage());
        assertEquals(320, readBack.getImage().getWidth());
        assertEquals(320, readBack.getImage().getHeight());
    }

    @Test
    public void questionWithoutSubjectIsRefused() throws Exception {
        QuestionComplaint question = new QuestionComplaint(QuestionComplaint.QUESTION);
        question.set(UDID, "Jan", "", "Jansen", "7571AA", "12", "", "", "Steenstraat", "Oldenzaal",
                "jan@mail.example", "", "Oldenzaal", "Oldenzaal", "", "Wanneer wordt het grofvuil opgehaald?");

        try {
            // Any exception counts as refusal here.
            webServicesManager.postQuestionComplaint(question);
            fail("a question without subject must not be accepted");
        } catch (Exception expected) {
            // the stand-in answers 400
        }
        assertTrue(server.getQuestions().isEmpty());
    }

    /**
     * Builds a GPS-provider location with only latitude and longitude set.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
