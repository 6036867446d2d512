/*
 * Parses group elements into AlikeMarkerObject entries. A group's lat and lng attributes set its
 * position, and each spot's text adds one spot id. The current object is created on demand by
 * getAlikeMarkerObject and handed to the list when its group closes, and getAlikeMarkerObjectList
 * returns the result.
 */
package com.zaltaria.tytx.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotGroupSaxHandler extends DefaultHandler {

	private List<AlikeMarkerObject> rList;

	private AlikeMarkerObject mAlikeMarkerObject;

	public List<AlikeMarkerObject> getAlikeMarkerObjectList() {
		return rList;
	}

	/**
	 * Creates the current object lazily, so attributes or spots that appear before any group still
	 * land in an object.
	 */
	public AlikeMarkerObject getAlikeMarkerObject() {
		if (mAlikeMarkerObject == null) {
			mAlikeMarkerObject = new AlikeMarkerObject();
		}
		return mAlikeMarkerObject;
	}

	private String preTag;

	@Override
	public void startDocument() throws SAXException {
		rList = new ArrayList();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			String data = new String(ch, start, length);

			// Each chunk of text delivered for a spot is parsed as its own integer. Text that is
			// not a number is printed and skipped.
			if ("spot".equalsIgnoreCase(preTag)) {
				try {
					getAlikeMarkerObject().getSpotIdList().add(
							Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("group".equalsIgnoreCase(localName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				try {
					// Attribute names are matched case-insensitively. A bad number is printed and
					// leaves that coordinate unset.
					if (attributes.getLocalName(i).equalsIgnoreCase("lat")) {
						getAlikeMarkerObject().setLatitude(Double.valueOf(attributes.getValue(i)));
					} else if (attributes.getLocalName(i).equalsIgnoreCase(
							"lng")) {
						getAlikeMarkerObject().setLongitude(Double.valueOf(attributes
								.getValue(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		preTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the field after adding makes the next group start with a fresh object.
		if ("group".equalsIgnoreCase(localName)) {
			rList.add(getAlikeMarkerObject());
			mAlikeMarkerObject = null;
		}
		preTag = null;
	}
}
