/*
 * Parses an XML string with a SAX parser and sends each parse event to the ContentHandler given by
 * the caller. Each call to parse builds a new parser.
 */
package com.solsatra.android.GloftAN2P.solsatra.util.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlStringParser {
	private static final String tag = XmlStringParser.class.getSimpleName();
	private ContentHandler handler;
	private String xml;

	public XmlStringParser(ContentHandler handler, StringBuilder xml) {
		this.handler = handler;
		// Converting to a String here means later edits to the builder do not change what parse
		// reads.
		this.xml = xml.toString();
	}

	public void parse() throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		try {
			// External general and parameter entities are switched off. A parser that rejects
			// these features throws SAXException, which is swallowed, and parsing goes on with the
			// parser's defaults.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}
		xr.setContentHandler(handler);
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml));
		xr.parse(is);
	}

}
