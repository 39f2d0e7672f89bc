/*
 * Collects element text into a map supplied by the caller. The key is the name attribute of the
 * most recent element named text, and each element end puts the current name and text pair into
 * the map.
 */
package com.solsatra.android.GloftAN2P.solsatra.util.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextHandler extends DefaultHandler {

	private boolean inText;
	private Map results;
	private String currentName;
	private String currentText;

	public XmlTextHandler(Map results) {
		this.results = results;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Runs for every closing tag. Characters after a close are ignored until the next start,
		// so the end of an enclosing element puts the same pair again.
		results.put(currentName, currentText);
		inText = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		inText = true;
		// The text is reset at every element start, but only elements named text change the key.
		currentText = "";
		if (qName.equals("text")) {
			currentName = attributes.getValue("name");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inText) {
			currentText += new String(ch, start, length);
		}
	}

}
