/*
 * Collects values from an XML response as a SAX handler. Start and end events raise and lower
 * flags for the Success, Message, ReservationId and Status elements, and each text chunk is routed
 * by those flags. Any literal true or false text sets the result, whatever element holds it. Only
 * the result is exposed.
 */
package com.tornelia.icedroidplus.core.utility.xml;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResponse extends DefaultHandler {

	private boolean result;

	private boolean versionCheck_messageResponse;
	private boolean versionCheck_statusResponse;

	//XML data fields
	private String versionCheck_status = "";
	private String versionCheck_message = "";

	public static final String TAG = "XMLResponse";
	private boolean restReser_successResponse;
	private boolean restReser_messageResponse;
	private boolean restReser_restIDResponse;
	private boolean restReser_success;
	private String restReser_message = "";
	private String restReser_restID = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		IceLogger.d(TAG, "<" + localName + ">");

		// Names are matched case-insensitively on localName, which SAX leaves empty when the
		// parser does not process namespaces. An element named boolean sets no flag.
		if(!localName.equalsIgnoreCase("boolean")){
			if(localName.equalsIgnoreCase("Success")) {
				restReser_successResponse = true;
			}
			else if(localName.equalsIgnoreCase("Message")) {
				versionCheck_messageResponse = true;
				restReser_messageResponse = true;
			}
			else if(localName.equalsIgnoreCase("ReservationId")) {
				restReser_restIDResponse = true;
			}
			else if(localName.equalsIgnoreCase("Status")) {
				versionCheck_statusResponse = true;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		IceLogger.d(TAG, "<" + localName + ">");

		if(!localName.equalsIgnoreCase("boolean")){
			if(localName.equalsIgnoreCase("Success")) {
				restReser_successResponse = false;
			}
			else if(localName.equalsIgnoreCase("Message")) {
				// Message clears both message flags at once, mirroring startElement.
				versionCheck_messageResponse = false;
				restReser_messageResponse = false;
			}
			else if(localName.equalsIgnoreCase("ReservationId")) {
				restReser_restIDResponse = false;
			}
			else if(localName.equalsIgnoreCase("Status")) {
				versionCheck_statusResponse = false;
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Each chunk is judged on its own. SAX may split one element's text into several chunks,
		// and a later chunk overwrites an earlier one in the string fields.
		String chars = new String(ch, start, length);

		IceLogger.d(TAG, "Found Char" + chars);

		// True or false text wins over every flag, so <Message>true</Message> sets result to true
		// and stores no message.
		if(chars.equalsIgnoreCase("true")){
			result = true;
			restReser_success = true;
		}
		else if(chars.equalsIgnoreCase("false")){
			result = false;
			restReser_success = false;
		}
		else if(restReser_messageResponse){
			restReser_message = chars;
		}
		else if(restReser_restIDResponse){
			restReser_restID = chars;
		}
		else if(versionCheck_statusResponse) {
			versionCheck_status = chars;
		}
		else if(versionCheck_messageResponse) {
			versionCheck_message = chars;
		}
		else if(chars.trim().length() > 0) {
			// Other non-blank text resets the result to false; whitespace between elements is ignored.
			result = false;
		}
	}

	/**
	 * Stays false until true text has been seen, and is reset by any later false text or non-blank
	 * unflagged text.
	 */
	public boolean getResult() {
		return result;
	}
}
