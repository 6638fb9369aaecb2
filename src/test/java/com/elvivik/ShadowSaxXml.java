/*
 * Replaces the three public parse overloads of android.util.Xml in tests. Each overload wraps its
 * input in an InputSource and hands it to the private parse, which builds a fresh JDK SAX parser
 * for every call and feeds it the given handler.
 */
package com.elvivik;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * For the Robolectric host: android.util.Xml.parse runs the native Expat parser, which the host
 * lacks; this shadow runs the same SAX events through the JDK's parser (namespace aware, as Expat
 * is, so handlers get localName). Registered for every test and the start in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowSaxXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		parse(new InputSource(new StringReader(xml)), contentHandler);
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		// Xml.Encoding constant names use underscores, so UTF_8 becomes UTF-8, the form an
		// InputSource encoding takes.
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(source);
		} catch (IOException | javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
