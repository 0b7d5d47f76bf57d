package com.tornelia.icedroidplus.core.utility.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class for building an XML request wrapped in a ResRequest element.
 */
public class XMLRequestBuilder {

  //packet aliases
  public static final String DEPARTURE = "Departure";
  public static final String DESTINATION = "Destination";
  public static final String GUEST_ID = "GuestId";
  public static final String GUEST_NAME = "GuestName";
  public static final String ITEM = "item";
  public static final String SYS_FUNC = "systemFunction";
  public static final String PHONE_LN = "phoneLeftNumber";
  public static final String MENU_ID = "MenuId";
  public static final String REQ_DATE_TIME = "RequestDateTime";
  public static final String REQ_TYPE = "RequestType";
  public static final String PHONE = "Phone";
  public static final String TYPE = "Type";
  public static final String SMS_PHONE = "SmsPhone";
  public static final String SMS_PROVIDER = "SmsProvider";
  public static final String CLEANING_TIME = "cleaningTime";
  public static final String ORIGIN = "PickUpAdd";
  public static final String PASSENGERS = "Passengers";
  public static final String ARRIVAL = "Arrival";
  public static final String TICKET = "Ticket";
  public static final String ROOM_ID = "RoomID";
  public static final String SECOND_CALL = "IfSecondCall";
  public static final String SMS_REQUEST = "IfSmsRequest";
  public static final String SNOOZE = "SnoozeTime";
  public static final String CHECKOUT_EMAIL = "CheckoutEmail";
  public static final String CONTACT = "Contact";
  public static final String LANGUAGE_ID = "LanguageId";
  public static final String DESCRIPTION = "Description";
  public static final String SERVICE_CHARGE = "ServiceCharge";
  public static final String TAX = "Tax";
  public static final String TOTAL = "Total";

	/**
	 * Matches the declaration like "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
	 * [^<] keeps the match from spanning into the root element.
	 */
	private static final Pattern PROLOG_PATTERN = Pattern.compile("<\\?xml[^<]+\\?>", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

  private final StringWriter writer;
  private final XmlSerializer xmlSerializer;
  private boolean isDocumentEnded = false;
	private final boolean includeProlog;

  /**
   * Constructor
   */
  public XMLRequestBuilder(boolean includeProlog) {
  	this.includeProlog = includeProlog;
    this.xmlSerializer = Xml.newSerializer();
    this.writer = new StringWriter();
    try {
      this.xmlSerializer.setOutput(this.writer);//specify that xml serializer should
      //write to our string writer
      this.xmlSerializer.startDocument("UTF-8", true);
      // Every request is wrapped in a ResRequest root, opened here and closed only by endDocument.
      this.xmlSerializer.startTag("", "ResRequest");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Constructor
   */
  public XMLRequestBuilder() {
    // By default the output has no XML prolog.
    this(false);
  }

  /**
   * places a &lt;k>v&lt;/k&gt; pair into the xml request
   * @param k the key name
   * @param v the value
   * @return this object
   */
  public XMLRequestBuilder writeTag(String k, String v) {
    try {
      // A null key writes nothing; a null value still writes an empty element.
      if (k != null) {
        this.xmlSerializer.startTag("", k);
        if (v != null) {
          this.xmlSerializer.text(v);
        }
        this.xmlSerializer.endTag("", k);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }
  
  /**
   * writes an open xml tag
   * @param k the item key to use
   * @return this
   */
  public XMLRequestBuilder startTag(String k) {
    try {
      // A null key is ignored; callers must pair startTag and endTag themselves so the nesting
      // stays balanced.
      if (k != null) {
        this.xmlSerializer.startTag("", k);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }
  
  /**
   * writes a closing xml tag
   * @param k the item key to use
   * @return this
   */
  public XMLRequestBuilder endTag(String k) {
    try {
      if (k != null) {
        this.xmlSerializer.endTag("", k);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  /**
   * ends the xml document, and stops the other methods tied to altering the writer from
   * proceeding
   * @return this
   */
  public XMLRequestBuilder endDocument() {
    try {
      // Closes the root, so any tags the caller left open must already be closed or the serializer
      // fails.
      this.xmlSerializer.endTag("", "ResRequest");
      this.xmlSerializer.endDocument();
      // Set only after both calls succeed; calling endDocument twice reaches the serializer again
      // and raises IllegalStateException.
      this.isDocumentEnded = true;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  @Override
  public String toString() {
    // Rendering finalizes the document, so no tags can be written after the first toString.
    if (!this.isDocumentEnded) {
      this.endDocument();
    }
	  if (this.includeProlog) {
    	return this.writer.toString();
    }
	  // replaceFirst removes only the leading declaration, leaving the body unchanged.
	  return PROLOG_PATTERN.matcher(this.writer.toString()).replaceFirst("");
  }
}
