package com.elvetec.burgerconnect.logic.xml;

import com.elvetec.burgerconnect.entities.Report;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for creating a list of Report objects from an
 * XML stream that contains all the information held in those objects
 *
 */
public class XMLHandler extends DefaultHandler {

    /** The list of reports that we have fetched */
    private List<Report> _reportsList;

    /** We use this variable to hold the current element when we're parsing
     * something in the XML stream */
    private Report _currentReport;

    /** We use this to hold some character data when we are parsing the XML file -
     * It acts as a buffer */
    private StringBuilder _stringBuilder;

    /**
     * Constructor
     */
    public XMLHandler() { }

    /**
     * Receive notification of the beginning of the document.
     * The handler is shared by every parse, so nothing of an earlier document is carried over.
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        _reportsList = null;
        _currentReport = null;
    }

    /**
     * Receive notification of character data inside an element.
     * This method merely appends the characters. When we find out that we should
     * processing it, we pass the character buffer to the necessary setter
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several chunks, so text is appended here and read only
        // when the element ends.
        _stringBuilder.append(ch, start, length);
    }

    /**
     * Receive notification of the beginning of an element.
     * At this point we should initialize some variables depending on the element
     * we are parsing - the element's name will be received and we can act
     * accordingly
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // A new list is created only when a reports element opens, so each parse of a document
        // with a reports root starts from an empty list.
        if(XMLConstants.XML_REPORTS_TAG.equalsIgnoreCase(localName)) {
            _reportsList = new LinkedList<>();
        } else if(XMLConstants.XML_REPORT_TAG.equalsIgnoreCase(localName)) {
            _currentReport = new Report();
            // Try to get the report's id
            try {
                // A missing or non-numeric id attribute throws here and is swallowed; the report
                // then keeps whatever id Report starts with.
                int id = Integer.parseInt(attributes.getValue(XMLConstants.XML_REPORT_ID_ATTRIBUTE));
                _currentReport.setID(id);
            } catch(Exception e) { }
        }

        // The buffer is restarted at every opening tag, so at an end tag it holds only the text
        // after the last opening tag. For a report element, that is the text after its last child.
        _stringBuilder = new StringBuilder();
    }

    /**
     * Receive notification if the end of an element.
     * Based upon the name of the element we've found we update our local to be
     * object (or the current report), and fill it in.
     * It should be noted that we use the current stringBuilder to set the
     * information on the appropriate information on the current object.
     * After we do this we need to recall to reset the stringBuilder.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // End tags are ignored until the first report element has opened, so stray elements before
        // it are never applied.
        if(_currentReport != null) {

            if(XMLConstants.XML_REPORT_DATE_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setPostDate(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_LOCALITY_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setLocality(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_STREET_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setAddress(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_AUTHORITY_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setMunicipality(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_STATUS_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setStatus(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_DESCRIPTION_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setDescription(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_LOCATION_DESCRIPTION_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setLocationDescription(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_CATEGORY_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setCategory(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_CONTACT_TAG.equalsIgnoreCase(localName)) {
                try {
                    // Non-numeric contact text is ignored and the report keeps its previous
                    // contact value.
                    _currentReport.setContact(Integer.parseInt(_stringBuilder.toString()));
                } catch (Exception e) {  }
            } else if(XMLConstants.XML_REPORT_NAME_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setGeboortenaam(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_PHONE_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setContactPhone(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_EMAIL_TAG.equalsIgnoreCase(localName)) {
                _currentReport.setContactEmail(_stringBuilder.toString());
            } else if(XMLConstants.XML_REPORT_HAS_IMAGE_TAG.equalsIgnoreCase(localName)) {

                String hasImageString = _stringBuilder.toString();
                // Matched case-insensitively, so "yes" and "Yes" both count as true.
                if(XMLConstants.YES_KEYWORD.equalsIgnoreCase(hasImageString)) {
                    _currentReport.setHasImage(true);
                } else if(XMLConstants.NO_KEYWORD.equalsIgnoreCase(hasImageString)) {
                    _currentReport.setHasImage(false);
                }
            } else if(XMLConstants.XML_REPORT_TAG.equalsIgnoreCase(localName)) {

                // A report is added only at its closing tag, after all its child fields have been
                // set.
                if(_currentReport != null) {
                    _reportsList.add(_currentReport);
                }
            }

            // Cleared after every end tag so text between sibling elements is not carried into the
            // next field.
            _stringBuilder.setLength(0);
        }
    }

    /** Returns the list of reports */
    public List<Report> getReportsList() {
        // Gives callers an empty list instead of null when no reports element was seen.
        if(_reportsList == null) {
            _reportsList = new LinkedList<>();
        }
        return _reportsList;
    }
}
