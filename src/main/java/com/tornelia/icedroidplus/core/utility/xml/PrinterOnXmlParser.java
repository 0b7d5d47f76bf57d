/*
 * Reads PrinterOn XML responses with a pull parser. One entry point turns a directory search
 * response into printer records; the other checks whether a document submission reported success.
 * Both build a namespace-aware parser over the string's bytes and hand it to a private loop that
 * walks events until the end of the document. Any exception, including one from a null input, is
 * logged and turned into an empty list or false.
 */
package com.tornelia.icedroidplus.core.utility.xml;

import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * PrinterOn specific xml parsing.
 * Specifically for directory search and doc submission requests
 */
public class PrinterOnXmlParser {

	private static final String TAG = "PrinterOnXmlParser";

	/**
	 * Parse the <b>directory search</b> xml response from PrinterOn service.
	 *
	 * @param data The response data
	 * @return A list of PrinterOnInfo objects.
	 */
	public static List<PrinterOnInfo> parseDirSearchXmlResponse(String data) {

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// getBytes uses the platform default charset, and a null encoding lets the parser
			// detect one from the XML itself.
			parser.setInput(new ByteArrayInputStream(data.getBytes()), null);

			return readPrinterList(parser);

		} catch (Exception e) {
			IceLogger.e(TAG, "An error occured while parsing the PrinterOn directory search response", e);
			return new ArrayList<>();
		}
	}

	/**
	 * Determines if the <b>doc processing</b> xml response from PrinterOn was a success or failure.
	 *
	 * @param response The response.
	 * @return True if the parsed error code was 0, or false otherwise.
	 */
	public static boolean isDocProcessSuccessful(String response) {

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(response.getBytes()), null);

			return checkDocProcessErrorCodeSuccess(parser);

		} catch (Exception e) {
			IceLogger.e(TAG, "An error occured while parsing the PrinterOn DocProcess response", e);
			return false;
		}

	}

	private static boolean checkDocProcessErrorCodeSuccess(XmlPullParser parser) throws XmlPullParserException, IOException {

		String errorCode = "";

		// Stops at the first returnCode element; any later ones are ignored.
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("returnCode")) {
				errorCode = readText(parser);
				break;
			}

			parser.next();
		}

		// Only the exact text 0 counts. A missing or empty returnCode, or a value such as 00,
		// gives false.
		return (errorCode.equals("0"));
	}

	private static List<PrinterOnInfo> readPrinterList(XmlPullParser parser) throws XmlPullParserException, IOException {

		List<PrinterOnInfo> printerList = new ArrayList<>();

		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			// Each printer element becomes one record. readPrinter leaves the parser on the
			// printer end tag, and the next call below moves past it.
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("printer")) {
				PrinterOnInfo info = readPrinter(parser);
				printerList.add(info);
			}

			parser.next();
		}

		return printerList;
	}

	private static PrinterOnInfo readPrinter(XmlPullParser parser) throws XmlPullParserException, IOException {

		PrinterOnInfo info = new PrinterOnInfo();
		// printerID is read while the parser is still on the printer start tag, because attributes
		// are only available there.
		info.printerId = parser.getAttributeValue(null, "printerID");

		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("printer")) {
				return info;
			}

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("orgName")) {
					info.organizationName = readText(parser);
				} else if (parser.getName().equals("model")) {
					info.printerModel = readText(parser);
				} else if (parser.getName().equals("addrLine1")) {
					info.address = readText(parser);
				} else if (parser.getName().equals("addrLine2")) {
					// The second address line is appended with no separator, so 12 Main St and
					// Suite 4 become 12 Main StSuite 4.
					info.address += readText(parser);
				}
			}

			parser.next();
		}

		// Reached only if the document ends before the printer element closes; the partly filled
		// record is still returned.
		return info;
	}

	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// An element with no text returns an empty string and leaves the parser on its end tag.
		// Otherwise, nextTag moves from the text to the closing tag.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

}
