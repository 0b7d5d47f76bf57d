/*
 * Host shim for Robolectric, which lacks the native Expat parser behind android.util.Xml.parse:
 * the same SAX parsing through the JVM's parser. Tests and the start command install it with
 * @Config(shadows = ShadowXml.class).
 */
package com.tornelia.standin;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Feeds the string's SAX events to the handler through the JVM's namespace-aware parser, not
 * Android's.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        reader.parse(new InputSource(new StringReader(xml)));
    }
}
