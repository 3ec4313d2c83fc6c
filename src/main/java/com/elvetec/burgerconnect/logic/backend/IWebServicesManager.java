/*
 * Contract for the backend calls the app makes: looking up a municipality and its colours,
 * fetching news items, listing reports and their images, and posting reports, report images and
 * questions or complaints. Every method declares a plain Exception, so callers must catch broadly.
 * FakeWebServicesManager is one implementation.
 */
package com.elvetec.burgerconnect.logic.backend;

import android.content.Context;

import com.elvetec.burgerconnect.NewsModel;
import com.elvetec.burgerconnect.entities.QuestionComplaint;
import com.elvetec.burgerconnect.entities.Report;

import java.util.List;

public interface IWebServicesManager {

	/*
	 * Obtains municipality services
	 */
	public String obtainMunicipality(String userLocality) throws Exception;
    public List<NewsModel> getNewsItems(int authority_id, boolean nocaching) throws Exception;
    public NewsModel  getNewsItem(int postid) throws Exception;
    public void obtainColors(String userMunicipality, Context _ct) throws Exception;
	/*
	 * Obtains report list services
	 */
	public List<Report> obtainReportsList(String udid) throws Exception;
	/**
	 * Returns nothing and works on the given report in place. The fake implementation stores the
	 * decoded bitmap through report.setImage.
	 */
	public void obtainReportImage(Report report) throws Exception;

	/*
	 * Posts report & question/complaint services
	 */
	public void postReport(Report report) throws Exception;
	public void postReportImage(Report report) throws Exception;
	public void postQuestionComplaint(QuestionComplaint questionComplaint) throws Exception;
}
