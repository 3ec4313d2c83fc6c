/*
 * Holds the names the SAX report handler compares, ignoring case, with each element's local name:
 * reports starts a new list, each report starts a new Report whose id attribute is parsed as an
 * integer, and the other names choose which field the element's text sets.
 */
package com.elvetec.burgerconnect.logic.xml;

public class XMLConstants {

	public static final String XML_REPORTS_TAG = "reports";
	
	public static final String XML_REPORT_TAG = "report";
	public static final String XML_REPORT_ID_ATTRIBUTE = "id";	
	public static final String XML_REPORT_DATE_TAG = "date";
	public static final String XML_REPORT_LOCALITY_TAG = "locality";
	public static final String XML_REPORT_STREET_TAG = "street";
	public static final String XML_REPORT_AUTHORITY_TAG = "authority";
	public static final String XML_REPORT_STATUS_TAG = "status";
	public static final String XML_REPORT_DESCRIPTION_TAG = "description";
	public static final String XML_REPORT_LOCATION_DESCRIPTION_TAG = "locationdescription";
	public static final String XML_REPORT_CATEGORY_TAG = "category";	
	public static final String XML_REPORT_CONTACT_TAG = "contact";
	public static final String XML_REPORT_NAME_TAG = "name";
	public static final String XML_REPORT_PHONE_TAG = "phone";
	public static final String XML_REPORT_EMAIL_TAG = "email";
	public static final String XML_REPORT_HAS_IMAGE_TAG = "hasImage";

	/**
	 * Any hasImage text other than these two keywords leaves the report's flag unset.
	 */
	public static final String YES_KEYWORD = "YES";
	public static final String NO_KEYWORD = "NO";
	
	private XMLConstants() { }
	
}
