package com.elvetec.burgerconnect.logic.xml;

import android.util.Log;

import com.elvetec.burgerconnect.entities.Report;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class is responsible for parsing all the XML data and, most of all,
 * creating the objects related to the XML data contained in it.
 * 
 */
public class XMLObjectsParser {
	
	private static final String TAG = XMLObjectsParser.class.getSimpleName();
	private static final String CREATE_PARSER_ERROR = "SAX Parser could not be created!";
	private static final String PARSE_DATA_ERROR = "XML Data could not be parsed!";
	
	private static SAXParserFactory saxParserFactory;
	private static SAXParser saxParser;
	/**
	 * One handler and one parser are shared by every call; the handler starts each document
	 * afresh.
	 */
	private static XMLHandler xmlHandler = new XMLHandler();

	static {
		saxParserFactory = SAXParserFactory.newInstance();
		// Do not resolve external entities; ignored if the parser does not support it
		try {
			// Turns off resolution of external general and parameter entities. Factories that
			// reject either feature throw, the exception is ignored, and the defaults stay.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) { }
		// Try to get a SAXParser instance
		try {
			// If this fails, saxParser stays null and each later parse call ends in the catch
			// below with an empty list.
			saxParser = saxParserFactory.newSAXParser();
		} catch (Exception e) {
			Log.e(TAG, CREATE_PARSER_ERROR);
		}
	}
	
	/**
	 * Parses the xml data contained in the given String and
	 * returns a list of Report objects.
	 * @return The list of report objects or an empty list if an error occurred.
	 */
	public static List<Report> parseReportsList(String xmlData) {
		List<Report> reportsList = new LinkedList<>();
		
		// Encoded with the platform default charset before being handed to the parser as bytes.
		InputStream xmlDataInputStream = new ByteArrayInputStream(xmlData.getBytes());		
		
		// Try to parse the XML stream
		try {
			saxParser.parse(xmlDataInputStream, xmlHandler);
			// Reached only if the whole document parsed; on any parse error the empty list created
			// above is returned.
			reportsList = xmlHandler.getReportsList();
		} catch(Exception e) {
			Log.e(TAG, PARSE_DATA_ERROR);
		} finally {
			if(xmlDataInputStream != null) {
				try {
					xmlDataInputStream.close();
				} catch(Exception e) { }
			}
		}
		
		// Never null; an empty list means no reports or a failure.
		return reportsList;
	}
}
