package com.elvetec.burgerconnect.utilities;

/**
 * Contains application-wide constants.
 *
 */
public class ApplicationConstants {
    /**
     * Empty string constant
     */
    public static final String EMPTY_STRING = "";
    /**
     * Space string constant
     */
    public static final String SPACE_STRING = " ";
    /**
     * Linefeed string constant
     */
    public static final String LINEFEED = "\n";
    /**
     * File extension separator string constant
     */
    public static final String FILE_EXTENSION_SEPARATOR = ".";
    /**
     * Full locality separator string constant
     */
    public static final String FULL_LOCALITY_SEPARATOR = ", ";
    /**
     * Default zoom of Google map on Dutch mainland
     */
    public static final int DEFAULT_MAP_ZOOM = 7;
    /**
     * Zoom of Google map closer to the map center setting
     */
    public static final int CLOSER_MAP_ZOOM = 16;
    /**
     * Google maps latitude of Dutch mainland center
     */
    public static final int NETHERLANDS_CENTER_LATITUDE_E6 = 52350000;
    /**
     * Google maps longitude of Dutch mainland center
     */
    public static final int NETHERLANDS_CENTER_LONGITUDE_E6 = 4917000;
    /**
     * Incorrect location value string
     */
    public static final String INCORRECT_LOCATION_VALUE_STRING = "-999.0";
    /**
     * Minimum distance in meters to check for municipality update
     */
    public static final int MINIMUM_DISTANCE_TO_UPDATE_MUNICIPALITY = 100;
    /**
     * Image file extension
     */
    public final static String IMAGE_FILE_EXTENSION = new String("jpg").toLowerCase();
    /**
     * Response value on successful report posting on server.
     */
    public static final String SUCCESS_POSTING_RESPONSE = "OK";
    /**
     * Quality factor of produced JPEG image from bitmap
     */
    public static final int JPEG_QUALITY = 90;
    /**
     * Start action ID used to identify corresponding broadcast receiver to start location management service.
     */
    public static final String LOCATION_MANAGEMENT_SERVICE_START_UPDATING_INTENT_ACTION = "com.elvetec.burgerconnect.intent.action.START_UPDATING_LOCATION";
    /**
     * Update action ID used to identify corresponding broadcast receiver to update location.
     */
    public static final String LOCATION_MANAGEMENT_SERVICE_UPDATED_INTENT_ACTION = "com.elvetec.burgerconnect.intent.action.LOCATION_UPDATED";
    /**
     * Network error action ID used to identify corresponding broadcast receiver to update location.
     */
    public static final String LOCATION_MANAGEMENT_SERVICE_NETWORK_ERROR_INTENT_ACTION = "com.elvetec.burgerconnect.intent.action.NETWORK_ERROR";
    /**
     * Back button pressed action ID used to identify corresponding broadcast receiver in tab view activities.
     */
    public static final String BACK_BUTTON_PRESSED_INTENT_ACTION = "com.elvetec.burgerconnect.intent.action.BACK_BUTTON_PRESSED";
    /**
     * Update location again action ID.
     */
    public static final String UPDATE_LOCATION_AGAIN_INTENT_ACTION = "com.elvetec.burgerconnect.intent.action.UPDATE_LOCATION_AGAIN";
    /**
     * Different preferences keys
     *
     */
    public static final String PREFERENCES_UPDATE_REPORTS_LIST = "update.reports.list";
    /**
     * Each key names one entry in the preferences file below; renaming a key orphans the value
     * already stored under the old name.
     */
    public static final String PREFERENCES_ADDRESS_KEY = "address";
    public static final String PREFERENCES_LOCALITY_KEY = "locality";
    public static final String PREFERENCES_MUNICIPALITY_KEY = "municipality";
    public static final String PREFERENCES_LOCATION_LATITUDE = "location.latitude";
    public static final String PREFERENCES_LOCATION_LONGITUDE = "location.longitude";
    public static final String PREFERENCES_LOCATION_PROVIDER_KEY = "location.provider";
    public static final String PREFERENCES_CONTACT_NAME = "contact.name";
    public static final String PREFERENCES_CONTACT_PHONE = "contact.phone";
    public static final String PREFERENCES_CONTACT_EMAIL = "contact.email";
    /**
     * The Dutch-named contact keys mirror the field names sent in the report and question request
     * bodies, so they stay in step with those formats.
     */
    public static final String PREFERENCES_CONTACT_VOORNAMEN = "contact.voornamen";
    public static final String PREFERENCES_CONTACT_VOORVOEGSEL = "contact.voorvoegsel";
    public static final String PREFERENCES_CONTACT_POSTCODE = "contact.postcode";
    public static final String PREFERENCES_CONTACT_HUISNUMMER = "contact.huisnummer";
    public static final String PREFERENCES_CONTACT_HUISLETTER = "contact.huisletter";
    public static final String PREFERENCES_CONTACT_HUISNUMMERTOEVOEGING = "contact.huisnummertoevoeging";
    public static final String PREFERENCES_CONTACT_STRAAT = "contact.straat";
    public static final String PREFERENCES_CONTACT_WOONPLAATS = "contact.woonplaats";
    /**
     * Application preferences file name
     */
    public static final String APPLICATION_PREFERENCES_FILE_NAME = "burgerconnect.preferences";
    /*
     * Different request codes
     */
    public static final int LIBRARY_INTENT_REQUEST_CODE = 1109;
    /**
     * Request codes must stay distinct from each other so an activity result can be routed back to
     * the step that started it.
     */
    public static final int CAMERA_INTENT_REQUEST_CODE = 2209;
    public static final int CROP_CAMERA_IMAGE_INTENT_REQUEST_CODE = 3309;
    public static final int CROP_LIBRARY_IMAGE_INTENT_REQUEST_CODE = 4409;
    /**
     * This code is the ninth distinct request code and must not collide with the four image
     * request codes above.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_AGAIN = 9282;
    /**
     * Default device tabs number in portrait mode
     */
    public static final int OPTIMAL_TABS_NUMBER_PORTRAIT_MODE = 5;
    /**
     * Default device tabs number in landscape mode
     */
    public static final int OPTIMAL_TABS_NUMBER_LANDSCAPE_MODE = 8;
    /**
     * Slide fading animation duration in milliseconds.
     */
    public static final int SLIDE_FADING_ANIMATION_DURATION = 700;
    /**
     * Switching animation duration in milliseconds.
     */
    public static final int SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION = 500;
    /**
     * Translating tab logo animation duration in milliseconds.
     */
    public static final int TRANSLATING_TAB_LOGO_IMAGE_ANIMATION_DURATION = 6000;
    /**
     * Alpha value for fully opaque image.
     */
    public static final float FULLY_OPAQUE_ALPHA = 1.0f;
    /**
     * Alpha value for fully transparent image.
     */
    public static final float FULLY_TRANSPARENT_ALPHA = 0.0f;
    /**
     * Temporary image files name prefix
     */
    public static final String TEMPORARY_IMAGE_FILE_NAME_PREFIX = "temp_image_";
    /**
     * Different aspect ratio values of output aspect ratio intent parameters
     */
    public static final int IMAGE_ASPECT_RATIO_X = 1;
    /**
     * Equal X and Y ratios ask the crop activity for a square image, matching the 320 by 320
     * report image size.
     */
    public static final int IMAGE_ASPECT_RATIO_Y = 1;
    /**
     * Crop/resize library image intent extra's parameters values
     */
    public static final String CROP_IMAGE_INTENT_ACTION = "com.android.camera.action.CROP";
    /**
     * Package and class name address the platform camera crop activity directly by component
     * rather than by the crop action alone.
     */
    public static final String CROP_IMAGE_PACKAGE_NAME = "com.android.camera";
    public static final String CROP_IMAGE_CLASS_NAME = "com.android.camera.CropImage";
    /**
     * Report image sizes on UI screen
     */
    public static final int REPORT_IMAGE_WIDTH = 320;
    /**
     * Width and height are equal, so a report image is shown square at 320 by 320.
     */
    public static final int REPORT_IMAGE_HEIGHT = 320;
    /**
     * Backend base url
     */
    public static final String BASEURL = "reports-backend.example";
    /**
     * Backend files web service uris
     */
    public static final String SKIN_WEB_SERVICE_URI = "/backend/get_skin.php";
    /**
     * These URIs are relative to BASEURL and carry no scheme, unlike the full URLs below that
     * embed http or https.
     */
    public static final String MUNICIPALITY_WEB_SERVICE_URI = "/backend/android/get_authority.php";
    public static final String NIEUWS_WEB_SERVICE_URI = "/backend/get_news.php";
    public static final String NIEUWS_ITEM_WEB_SERVICE_URI = "/backend/get_news_item.php";
    /**
     * Backend files web service urls
     */
    public static final String FETCH_IMAGE_FROM_BACKEND_URL = "http://" + BASEURL + "/backend/get_skin_image.php?id=%s";
    /**
     * Backend web service urls
     */
    public static final String POST_REPORT_IMAGE_WEB_SERVICE_URI = "https://" + BASEURL + "/backend/android/file_image.php";
    /**
     * The %d placeholder takes a numeric report id; passing a string to String.format here throws
     * IllegalFormatConversionException.
     */
    public static final String REPORT_IMAGE_WEB_SERVICE_URI = "https://" + BASEURL + "/backend/android/get_image.php?id=%d";
    public static final String POST_REPORT_WEB_SERVICE_URI = "https://" + BASEURL + "/backend/file_report_v2.php";
    /**
     * The %s placeholder takes the device identifier that the reports list is filtered by.
     */
    public static final String REPORTS_LIST_WEB_SERVICE_URI = "https://" + BASEURL + "/backend/android/get_reports.php?udid=%s";
    public static final String POST_QUESTION_COMPLAINT_WEB_SERVICE_URI = "https://" + BASEURL + "/backend/file_question_v2.php";
    /**
     * Web service request content
     */
    public static final String POST_REPORT_IMAGE_SERVICE_REQUEST_START_CONTENT = "--%s\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n%s\r\n--%s\r\nContent-Disposition: form-data; name=\"udid\"\r\n\r\n%s\r\n--%s\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image01.jpeg\"\r\nContent-Type: image/jpeg\r\n\r\n";
    /**
     * The closing boundary adds a trailing "--" after the same boundary string used in the start
     * content, marking the end of the multipart body.
     */
    public static final String POST_REPORT_IMAGE_SERVICE_REQUEST_END_CONTENT = "\r\n--%s--";
    /**
     * Twenty-three %s placeholders are filled positionally, so argument order in the format call
     * must match this field order exactly.
     */
    public static final String POST_REPORT_SERVICE_REQUEST_CONTENT = "udid=%s&category=%s&description=%s&pinlocation_longitude=%s&pinlocation_latitude=%s&mapcenter_longitude=%s&mapcenter_latitude=%s&street=%s&locality=%s&locationdescription=%s&contact=%s&voornaam=%s&voorvoegsel=%s&name=%s&postcode=%s&huisnummer=%s&huisletter=%s&huisnrtoevoeging=%s&straatnaam=%s&woonplaats=%s&email=%s&phone=%s&authority=%s";
    /**
     * Seventeen %s placeholders filled positionally; reordering fields here requires reordering
     * the format arguments too.
     */
    public static final String POST_QUESTION_COMPLAINT_SERVICE_REQUEST_CONTENT = "udid=%s&voornaam=%s&voorvoegsel=%s&name=%s&postcode=%s&huisnummer=%s&huisletter=%s&huisnrtoevoeging=%s&straatnaam=%s&woonplaats=%s&email=%s&phone=%s&locality=%s&authority=%s&subject=%s&question=%s&iscomplaint=%s";
    /**
     * HTTP request methods, header fields and values
     */
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_KEEP_ALIVE_CONNECTIONS_PROPERTY_KEY = "http.keepAlive";
    /**
     * Setting the http.keepAlive system property to "false" makes each HTTP request open a fresh
     * connection instead of reusing pooled ones.
     */
    public static final String HTTP_KEEP_ALIVE_CONNECTIONS_PROPERTY_VALUE = "false";
    public static final String HTTP_CONTENT_LENGTH_HEADER = "Content-Length";
    public static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * The %s takes HTTP_MULTIPART_REQUEST_TYPES_BOUNDARY, which must be the same string used in
     * the request body parts.
     */
    public static final String HTTP_MULTIPART_REQUESTS_CONTENT_TYPE_HEADER = "multipart/form-data; boundary=%s";
    /**
     * The boundary must not occur inside the posted image bytes, or the server would split the
     * body at the wrong place.
     */
    public static final String HTTP_MULTIPART_REQUEST_TYPES_BOUNDARY = "1BEF0A57BE110FD467A";
    /**
     * Results of service flows.
     */
    public static final int SUCCESS = 0;
    /**
     * Result codes are plain ints compared by value; SUCCESS is 0 and the others must stay
     * distinct.
     */
    public static final int NO_GPS = 1;
    public static final int NO_NETWORK = 2;
    public static final int NONE = 3;
    /**
     * Intent extras keys
     */
    public static final String EXTRA_INTENT_DATA_KEY = "data";
    /**
     * These keys are the extras understood by the crop activity; scale, return-data and the output
     * size keys shape the returned bitmap.
     */
    public static final String EXTRA_INTENT_BITMAP_KEY = "bitmap";
    public static final String EXTRA_INTENT_LOCATION_KEY = "location";
    public static final String EXTRA_INTENT_SCALE_IMAGE_KEY = "scale";
    public static final String EXTRA_INTENT_RETURN_DATA_KEY = "return-data";
    public static final String EXTRA_INTENT_ASPECT_RATIO_X_KEY = "aspectX";
    public static final String EXTRA_INTENT_ASPECT_RATIO_Y_KEY = "aspectY";
    public static final String EXTRA_INTENT_IMAGE_OUTPUT_WIDTH_KEY = "outputX";
    public static final String EXTRA_INTENT_IMAGE_OUTPUT_HEIGHT_KEY = "outputY";

    /**
     * Private constructor keeps this holder class from being instantiated.
     */
    private ApplicationConstants() {
    }
}
