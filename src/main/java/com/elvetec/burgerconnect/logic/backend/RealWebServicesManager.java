/*
 * Calls the backend for the municipality of a locality, a municipality's skin, news and
 * announcements, the reports of a device and their images, and for filing reports, report images,
 * questions and complaints. Each public method builds a URL, or a URL-encoded form body, from
 * ApplicationConstants and sends it through getText, postForm or request, which all end in
 * request. Answers are read as plain text, JSON or XML. obtainColors only stores its result in
 * Cache.skin, and postReport writes the new id into the Report, which postReportImage then sends,
 * so postReport must come first.
 */
package com.elvetec.burgerconnect.logic.backend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.NewsModel;
import com.elvetec.burgerconnect.Skin;
import com.elvetec.burgerconnect.SkinModel;
import com.elvetec.burgerconnect.entities.QuestionComplaint;
import com.elvetec.burgerconnect.entities.Report;
import com.elvetec.burgerconnect.logic.xml.XMLConstants;
import com.elvetec.burgerconnect.logic.xml.XMLObjectsParser;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the backend at ApplicationConstants.BASEURL over HTTP. Every method blocks, so call it
 * off the UI thread. A failed request (no connection, an answer other than 200) or an answer that
 * can't be used throws an Exception.
 *
 * Answers that ApplicationConstants fixes no format for: get_authority answers the municipality as
 * plain text ("" for none), file_report_v2 the new report's id as plain text, get_skin a JSON
 * object, get_news a JSON array of items without content and get_news_item a JSON object with its
 * HTML content.
 */
public class RealWebServicesManager implements IWebServicesManager {
    /**
     * Used for URL-encoding values, encoding request bodies and decoding every answer, so client
     * and backend must agree on UTF-8.
     */
    private static final String CHARSET = "UTF-8";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * Only the municipality, skin and news requests are built on this prefix; the other requests
     * use ApplicationConstants values as whole URLs or URL formats.
     */
    private static final String BASE_URL = "http://" + ApplicationConstants.BASEURL;
    /**
     * Milliseconds: 15 s to connect and 30 s for each read; when one runs out, request throws.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Values of the news request's type parameter, chosen in getNewsItems.
     */
    private static final String NEWS_TYPE = "news";
    private static final String ANNOUNCEMENTS_TYPE = "bekendmakingen";
    /**
     * Sent unencoded as the last value of the question/complaint form.
     */
    private static final String COMPLAINT_FLAG = "1";
    private static final String QUESTION_FLAG = "0";

    /**
     * Created when the class loads, so the constructor's system property is in place before any
     * request goes through this class.
     */
    private static final IWebServicesManager INSTANCE = new RealWebServicesManager();

    /**
     * Sets a process-wide system property, not just one for this object.
     */
    private RealWebServicesManager() {
        //singleton usage: prevent external instantiation
        System.setProperty(ApplicationConstants.HTTP_KEEP_ALIVE_CONNECTIONS_PROPERTY_KEY,
                           ApplicationConstants.HTTP_KEEP_ALIVE_CONNECTIONS_PROPERTY_VALUE);
    }

    public static IWebServicesManager getInstance() {
        return INSTANCE;
    }

    /*
     * Obtain the municipality (gemeente) for a locality
     */
    @Override
    public String obtainMunicipality(String userLocality) throws Exception {
        // A null locality is sent as an empty value; URL encoding turns "Den Haag" into
        // "Den+Haag".
        String url = BASE_URL + ApplicationConstants.MUNICIPALITY_WEB_SERVICE_URI + "?locality=" + encode(userLocality);
        // Trimmed so that a trailing newline does not become part of the name; an empty result
        // means the backend knows no municipality.
        return getText(url).trim();
    }

    /*
     * Obtain the skin of a municipality and cache it
     */
    @Override
    public void obtainColors(String userMunicipality, Context _ct) throws Exception {
        String url = BASE_URL + ApplicationConstants.SKIN_WEB_SERVICE_URI + "?municipality=" + encode(userMunicipality);
        // An answer that is not a JSON object throws here, before anything is cached.
        JSONObject skinObject = new JSONObject(getText(url));

        SkinModel skinModel = new SkinModel();
        // authority_id is required, and a missing one throws; every other field is optional and
        // null when missing or empty.
        skinModel.authority_id = skinObject.getInt("authority_id");
        skinModel.municipality = optText(skinObject, "municipality");
        skinModel.greeting = optText(skinObject, "greeting");
        skinModel.backgroundColor = optText(skinObject, "backgroundColor");
        skinModel.navigationBarColor = optText(skinObject, "navigationBarColor");
        skinModel.textColor = optText(skinObject, "textColor");
        skinModel.stepBarActiveTextColor = optText(skinObject, "stepBarActiveTextColor");
        skinModel.stepBarInactiveTextColor = optText(skinObject, "stepBarInactiveTextColor");
        skinModel.morHeader = optText(skinObject, "morHeader");
        skinModel.vrgHeader = optText(skinObject, "vrgHeader");
        skinModel.klaHeader = optText(skinObject, "klaHeader");

        // Each named header costs one more GET, made one after another; one failing fetch throws,
        // and Cache.skin keeps its old value.
        skinModel.morHeaderImage = fetchSkinImage(skinModel.morHeader);
        skinModel.vrgHeaderImage = fetchSkinImage(skinModel.vrgHeader);
        skinModel.klaHeaderImage = fetchSkinImage(skinModel.klaHeader);

        // Reached only when every request above succeeded; the new Skin replaces any earlier one
        // for all screens.
        Cache.skin = new Skin(skinModel, _ct);
    }

    /*
     * News services: news when the flag is true, announcements (bekendmakingen) when false
     */
    @Override
    public List<NewsModel> getNewsItems(int authority_id, boolean nocaching) throws Exception {
        // The flag picks the type: authority 12 with true gives "...?authority_id=12&type=news",
        // and with false "...&type=bekendmakingen".
        String url = BASE_URL + ApplicationConstants.NIEUWS_WEB_SERVICE_URI
                + "?authority_id=" + authority_id
                + "&type=" + (nocaching ? NEWS_TYPE : ANNOUNCEMENTS_TYPE);
        JSONArray newsArray = new JSONArray(getText(url));

        List<NewsModel> newsItems = new ArrayList<>();
        // Items keep the answer's order; one item without id or title makes the whole call throw.
        for (int i = 0; i < newsArray.length(); i++) {
            newsItems.add(toNewsModel(newsArray.getJSONObject(i)));
        }

        return newsItems;
    }

    @Override
    public NewsModel getNewsItem(int postid) throws Exception {
        // The int id needs no URL encoding.
        String url = BASE_URL + ApplicationConstants.NIEUWS_ITEM_WEB_SERVICE_URI + "?id=" + postid;
        return toNewsModel(new JSONObject(getText(url)));
    }

    /*
     * Report services
     */
    @Override
    public List<Report> obtainReportsList(String udid) throws Exception {
        // The URI is a format whose placeholder takes the encoded device id.
        String xmlData = getText(String.format(ApplicationConstants.REPORTS_LIST_WEB_SERVICE_URI, encode(udid)));

        // The parser answers an empty list for anything it can't read, so check the answer first.
        if (!xmlData.contains("<" + XMLConstants.XML_REPORTS_TAG)) {
            throw new Exception("Not a reports list: " + xmlData);
        }

        return XMLObjectsParser.parseReportsList(xmlData);
    }

    @Override
    public void obtainReportImage(Report report) throws Exception {
        // A report without an image causes no request and stays unchanged.
        if (report.hasImage()) {
            byte[] imageData = request(String.format(ApplicationConstants.REPORT_IMAGE_WEB_SERVICE_URI, report.getID()),
                                       ApplicationConstants.HTTP_METHOD_GET, null, null);
            // decodeByteArray answers null for bytes that are no image, which is why the result is
            // checked.
            Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            if (image == null) {
                throw new Exception("The image of report " + report.getID() + " could not be decoded");
            }

            report.setImage(image);
        }
    }

    @Override
    public void postReport(Report report) throws Exception {
        // A null location is sent as INCORRECT_LOCATION_VALUE_STRING in both of its coordinates.
        Location pinLocation = report.getGPSLocation();
        Location mapCenterLocation = report.getMapCenterLocation();

        // The order of these values must match the placeholders of
        // POST_REPORT_SERVICE_REQUEST_CONTENT; each is URL-encoded, a null as an empty value, and
        // getContact is sent as its String.valueOf text.
        String content = String.format(ApplicationConstants.POST_REPORT_SERVICE_REQUEST_CONTENT,
                encode(report.getUDID()),
                encode(report.getCategory()),
                encode(report.getDescription()),
                encode(longitude(pinLocation)),
                encode(latitude(pinLocation)),
                encode(longitude(mapCenterLocation)),
                encode(latitude(mapCenterLocation)),
                encode(report.getAddress()),
                encode(report.getLocality()),
                encode(report.getLocationDescription()),
                encode(String.valueOf(report.getContact())),
                encode(report.getVoornamen()),
                encode(report.getVoorvoegsels()),
                encode(report.getGeboortenaam()),
                encode(report.getPostcode()),
                encode(report.getHuisnummer()),
                encode(report.getHuisletter()),
                encode(report.getHuisnummerToevoeging()),
                encode(report.getStraatNaam()),
                encode(report.getWoonplaats()),
                encode(report.getContactEmail()),
                encode(report.getContactPhone()),
                encode(report.getMunicipality()));

        // Trimmed so an answer such as "42\n" still parses as 42.
        String answer = postForm(ApplicationConstants.POST_REPORT_WEB_SERVICE_URI, content).trim();

        int reportId;
        try {
            reportId = Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            throw new Exception("No report id in the answer: " + answer);
        }

        // Set only once the answer parsed as a number, so a failed post leaves the report's id as
        // it was.
        report.setID(reportId);
    }

    @Override
    public void postReportImage(Report report) throws Exception {
        Bitmap image = report.getImage();

        // A report without an image has nothing to post.
        if (image == null) {
            return;
        }

        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        // compress answers false when it could not write the JPEG.
        if (!image.compress(Bitmap.CompressFormat.JPEG, ApplicationConstants.JPEG_QUALITY, jpegStream)) {
            throw new Exception("The report image could not be compressed");
        }

        // The same boundary goes into the start text, the end text and the Content-Type header;
        // the backend splits the parts on it.
        String boundary = ApplicationConstants.HTTP_MULTIPART_REQUEST_TYPES_BOUNDARY;
        // The multipart text is not URL-encoded, so only a null device id is replaced, by an empty
        // string.
        String startContent = String.format(ApplicationConstants.POST_REPORT_IMAGE_SERVICE_REQUEST_START_CONTENT,
                boundary, String.valueOf(report.getID()),
                boundary, nonNull(report.getUDID()),
                boundary);
        String endContent = String.format(ApplicationConstants.POST_REPORT_IMAGE_SERVICE_REQUEST_END_CONTENT, boundary);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is the start text, the JPEG bytes and the end text, in that order.
        body.write(startContent.getBytes(CHARSET));
        jpegStream.writeTo(body);
        body.write(endContent.getBytes(CHARSET));

        byte[] answer = request(ApplicationConstants.POST_REPORT_IMAGE_WEB_SERVICE_URI,
                                ApplicationConstants.HTTP_METHOD_POST,
                                String.format(ApplicationConstants.HTTP_MULTIPART_REQUESTS_CONTENT_TYPE_HEADER, boundary),
                                body.toByteArray());
        checkSuccess(new String(answer, CHARSET));
    }

    @Override
    public void postQuestionComplaint(QuestionComplaint questionComplaint) throws Exception {
        // COMPLAINT sends the complaint flag; any other type is sent as a question.
        String isComplaint = (QuestionComplaint.COMPLAINT == questionComplaint.getType()) ? COMPLAINT_FLAG : QUESTION_FLAG;

        // As in postReport, the value order must match the format's placeholders.
        String content = String.format(ApplicationConstants.POST_QUESTION_COMPLAINT_SERVICE_REQUEST_CONTENT,
                encode(questionComplaint.getUDID()),
                encode(questionComplaint.getVoornamen()),
                encode(questionComplaint.getVoorvoegsels()),
                encode(questionComplaint.getGeboortenaam()),
                encode(questionComplaint.getPostcode()),
                encode(questionComplaint.getHuisnummer()),
                encode(questionComplaint.getHuisletter()),
                encode(questionComplaint.getHuisnummerToevoeging()),
                encode(questionComplaint.getStraatNaam()),
                encode(questionComplaint.getWoonplaats()),
                encode(questionComplaint.getContactEmail()),
                encode(questionComplaint.getContactPhone()),
                encode(questionComplaint.getLocality()),
                encode(questionComplaint.getMunicipality()),
                encode(questionComplaint.getSubject()),
                encode(questionComplaint.getContent()),
                isComplaint);

        checkSuccess(postForm(ApplicationConstants.POST_QUESTION_COMPLAINT_WEB_SERVICE_URI, content));
    }

    /*
     * Helpers
     */
    private byte[] fetchSkinImage(String imageId) throws Exception {
        byte[] imageData = null;

        // A null or empty id makes no request, and the header stays null, so Skin keeps the
        // layout's logo.
        if (imageId != null && imageId.length() > 0) {
            imageData = request(String.format(ApplicationConstants.FETCH_IMAGE_FROM_BACKEND_URL, encode(imageId)),
                                ApplicationConstants.HTTP_METHOD_GET, null, null);
        }

        return imageData;
    }

    /**
     * id and title are required and throw when missing; a list entry has no content, so its
     * content stays null.
     */
    private static NewsModel toNewsModel(JSONObject newsObject) throws Exception {
        NewsModel newsItem = new NewsModel();
        newsItem.id = newsObject.getInt("id");
        newsItem.title = newsObject.getString("title");
        newsItem.date = optText(newsObject, "date");
        newsItem.image_url = optText(newsObject, "image_url");
        newsItem.content = optText(newsObject, "content");
        return newsItem;
    }

    /**
     * The value of a JSON field, or null when it is missing, null or empty.
     */
    private static String optText(JSONObject object, String name) {
        String text = null;

        // isNull catches a JSON null, which optString would otherwise turn into text.
        if (object.has(name) && !object.isNull(name)) {
            // Non-text values come back as their text, so a number 5 gives "5".
            text = object.optString(name);
            // An empty string becomes null, so callers need to test only for null.
            if (text.length() == 0) {
                text = null;
            }
        }

        return text;
    }

    private static String longitude(Location location) {
        return (location != null) ? String.valueOf(location.getLongitude()) : ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING;
    }

    private static String latitude(Location location) {
        return (location != null) ? String.valueOf(location.getLatitude()) : ApplicationConstants.INCORRECT_LOCATION_VALUE_STRING;
    }

    private static String nonNull(String value) {
        return (value != null) ? value : ApplicationConstants.EMPTY_STRING;
    }

    /**
     * Form encoding turns "a b&c" into "a+b%26c".
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(nonNull(value), CHARSET);
    }

    private static void checkSuccess(String answer) throws Exception {
        // Trimmed so that a trailing newline after the success text still counts as success.
        if (!ApplicationConstants.SUCCESS_POSTING_RESPONSE.equals(answer.trim())) {
            throw new Exception("The backend did not accept the post: " + answer);
        }
    }

    private String getText(String url) throws Exception {
        return new String(request(url, ApplicationConstants.HTTP_METHOD_GET, null, null), CHARSET);
    }

    private String postForm(String url, String content) throws Exception {
        return new String(request(url, ApplicationConstants.HTTP_METHOD_POST, FORM_CONTENT_TYPE, content.getBytes(CHARSET)), CHARSET);
    }

    /**
     * Sends one request and answers the body of a 200 answer; any other answer throws.
     */
    private byte[] request(String url, String method, String contentType, byte[] body) throws Exception {
        // openConnection does not connect yet; the request goes out on getOutputStream or
        // getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Without caches every call reaches the backend.
            connection.setUseCaches(false);

            if (body != null) {
                connection.setDoOutput(true);
                // The fixed length lets the body go out with its Content-Length instead of being
                // buffered by the connection.
                connection.setFixedLengthStreamingMode(body.length);
                // The content type is set only for a request with a body; a GET sends none.
                connection.setRequestProperty(ApplicationConstants.HTTP_CONTENT_TYPE_HEADER, contentType);

                OutputStream output = connection.getOutputStream();
                try {
                    output.write(body);
                } finally {
                    // The output is closed before the response code is read.
                    output.close();
                }
            }

            // Any code but 200 throws, and nothing is read from such an answer.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + responseCode + " from " + url);
            }

            InputStream input = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                // The whole answer is collected in memory before it is returned.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    answer.write(buffer, 0, count);
                }
                return answer.toByteArray();
            } finally {
                input.close();
            }
        } finally {
            // Runs also when a step above throws, so each call frees its connection.
            connection.disconnect();
        }
    }
}
