/*
 * Constants that drive the fake backend: a delay in milliseconds passed to SystemClock.sleep, a
 * fixed municipality name and a canned report-list response. Interface fields are implicitly
 * public, static and final, so FakeWebServicesManager reads them unqualified by implementing this
 * interface.
 */
package com.elvetec.burgerconnect.logic.backend;

public interface FakeWebServicesParameters {
	/**
	 * Milliseconds, since the value is passed to SystemClock.sleep; each simulated call blocks for
	 * one second.
	 */
	final static int    NETWORK_OPERATIONS_WAITING_TIME = 1000;
	final static String FAKE_MUNICIPALITY = "Amsterdam";

	/**
	 * A complete XML document with a reports root holding three report elements, each identified
	 * by an id attribute. Each report has child elements for date, locality, street, authority,
	 * status, description, location description, category, contact, name, phone, email and
	 * hasImage. The literal tab characters between elements become whitespace text nodes, which
	 * the parser has to skip. Text values sit in CDATA sections, and some of them are empty. The
	 * hasImage values differ between entries (YES and NO), so image loading can be exercised both
	 * with and without an image.
	 */
	final static String FAKE_LIST_REPORTS_XML_RESPONSE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<reports>" +
				"\t<report id=\"74\">" +
					"\t\t<date>24-5-2010</date>" +
					"\t\t<locality><![CDATA[Oldenzaal]]></locality>" +
					"\t\t<street><![CDATA[Willem Dingeldeinstraat 89-121]]></street>" +
					"\t\t<authority><![CDATA[Oldenzaal]]></authority>" +
					"\t\t<status><![CDATA[Verstuurd]]></status>" +
					"\t\t<description><![CDATA[Enorme rotzooi bij het plastic afval brengpunt bij winkelcentrum de Thij. ]]></description>" +
					"\t\t<locationdescription><![CDATA[]]></locationdescription>" +
					"\t\t<category><![CDATA[Afval en vervuiling]]></category>" +
					"\t\t<contact><![CDATA[0]]></contact>" +
					"\t\t<name><![CDATA[]]></name>" +
					"\t\t<phone><![CDATA[]]></phone>" +
					"\t\t<email><![CDATA[]]></email>" +
					"\t\t<hasImage>YES</hasImage>" +
				"\t</report>" +
				"\t<report id=\"72\">" +
					"\t\t<date>22-5-2010</date>" +
					"\t\t<locality><![CDATA[Oldenzaal]]></locality>" +
					"\t\t<street><![CDATA[Kloosterstraat 1]]></street>" +
					"\t\t<authority><![CDATA[Oldenzaal]]></authority>" +
					"\t\t<status><![CDATA[Verstuurd]]></status>" +
					"\t\t<description><![CDATA[Er zit een vervelende kuil in de weg. Ben er over gestruikeld en zag een aantal andere mensen ook bijna vallen. ]]></description>" +
					"\t\t<locationdescription><![CDATA[]]></locationdescription>" +
					"\t\t<category><![CDATA[Verkeer en bestrating]]></category>" +
					"\t\t<contact><![CDATA[1]]></contact>" +
					"\t\t<name><![CDATA[Piet]]></name>" +
					"\t\t<phone><![CDATA[0600000000]]></phone>" +
					"\t\t<email><![CDATA[piet@mail.example]]></email>" +
					"\t\t<hasImage>YES</hasImage>" +
				"\t</report>" +
				"\t<report id=\"64\">" +
					"\t\t<date>19-5-2010</date>" +
					"\t\t<locality><![CDATA[Oldenzaal]]></locality>" +
					"\t\t<street><![CDATA[Steenstraat 44]]></street>" +
					"\t\t<authority><![CDATA[Oldenzaal]]></authority>" +
					"\t\t<status><![CDATA[Verstuurd]]></status>" +
					"\t\t<description><![CDATA[Het bord met reclame dat hier op de hoek staat, zorgt voor een onveilige situatie doordat het het overzicht beperkt. ]]></description>" +
					"\t\t<locationdescription><![CDATA[Op de hoek voor het ROC]]></locationdescription>" +
					"\t\t<category><![CDATA[Verkeer en bestrating]]></category>" +
					"\t\t<contact><![CDATA[1]]></contact>" +
					"\t\t<name><![CDATA[Piet]]></name>" +
					"\t\t<phone><![CDATA[0600000000]]></phone>" +
					"\t\t<email><![CDATA[piet@mail.example]]></email>" +
					"\t\t<hasImage>NO</hasImage>" +
				"\t</report>" +
			"</reports>";
}
