package com.elvetec.burgerconnect.logic.backend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.elvetec.burgerconnect.NewsModel;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.entities.QuestionComplaint;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.logic.xml.XMLObjectsParser;

import java.util.List;

public class FakeWebServicesManager implements IWebServicesManager, FakeWebServicesParameters {
    private static final String NO_APPLICATION_RESOURCES_FOUND = "Application resources not found (use setApplicationResources method)!";
    private static final String	TAG = FakeWebServicesManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object and
     * its single applicationResources field.
     */
    private static final IWebServicesManager INSTANCE = new FakeWebServicesManager();

    /**
     * Null until setApplicationResources is called. While it is null, obtainReportImage only logs
     * a warning.
     */
    private Resources applicationResources;

    private FakeWebServicesManager() {
        //singleton usage: prevent external instantiation
    }

    public static IWebServicesManager getInstance() {
        return INSTANCE;
    }

    /*
     * Obtain the municipality (gemeente) for a locality
     */
    @Override
    public String obtainMunicipality(String userLocality) throws Exception {
        // SystemClock.sleep blocks the calling thread for the waiting time (1000 ms) to mimic
        // network latency. The locality argument does not affect the result.
        SystemClock.sleep(NETWORK_OPERATIONS_WAITING_TIME);
        return FAKE_MUNICIPALITY;
    }

    /*
     * Report services
     */
    @Override
    public List<Report> obtainReportsList(String	udid) throws Exception {
        SystemClock.sleep(NETWORK_OPERATIONS_WAITING_TIME);
        // The udid is ignored, so every caller gets the same reports parsed from the fixed XML
        // string.
        return XMLObjectsParser.parseReportsList(FAKE_LIST_REPORTS_XML_RESPONSE);
    }

    @Override
    public void obtainReportImage(Report report) throws Exception {
        // Without resources nothing is decoded and the report's image stays as it was, so callers
        // must check getImage for null.
        if (applicationResources == null) {
            Log.w(TAG, NO_APPLICATION_RESOURCES_FOUND);
        } else if (report.hasImage()) {
            Bitmap imageBitmap = BitmapFactory.decodeResource(applicationResources, R.drawable.fake_report_image);
            report.setImage(imageBitmap);
            // The delay only happens when an image is actually loaded. Reports whose hasImage is
            // false return immediately.
            SystemClock.sleep(NETWORK_OPERATIONS_WAITING_TIME);
        }
    }

    /**
     * The three post methods return at once with no effect and no delay, so the caller always sees
     * success.
     */
    @Override
    public void postReport(Report report) throws Exception {
    }

    @Override
    public void postReportImage(Report report) throws Exception {
    }

    @Override
    public void postQuestionComplaint(QuestionComplaint questionComplaint) throws Exception {
    }

    public void setApplicationResources(Resources applicationResources) {
    	this.applicationResources = applicationResources;
    }

    @Override
    public void obtainColors(String userMunicipality, Context _ct) throws Exception {
    }

    @Override
    public List<NewsModel> getNewsItems(int authority_id,boolean nocaching) throws Exception{
        return null;
    }

    @Override
    public NewsModel getNewsItem(int postid) throws Exception {
        return null;
    }

}
