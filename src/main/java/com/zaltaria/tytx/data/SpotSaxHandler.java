/*
 * Builds a list of SpotPlace objects from SAX events. Each Spot element, matched case-sensitively,
 * creates a SpotPlace on open and appends it on close. The text of each child element is routed by
 * tag name into that spot's setters. The text of the current tag is joined across callbacks, and
 * the setter runs again with the longer string each time.
 */
package com.zaltaria.tytx.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotSaxHandler extends DefaultHandler {

	private List<SpotPlace> places;
	private SpotPlace place;
	private String preTag;
	private static final String TAG = "SpotSaxHandler";

	// 同一标签的文本可能分多次回调，需拼接
	private String lastTag = "";
	private String lastData = "";

	public List<SpotPlace> getSpotPlaces() {

		return places;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			String data = new String(ch, start, length);
			// Example: a name delivered as "West " then "Lake" first sets "West ", then sets "West
			// Lake".
			if(lastTag.equals(preTag)){
				data = lastData + data;
			}
			lastData = data;
			lastTag = preTag;
			if ("name".equals(preTag)) {
				place.setName(data);
			} else if("debug".equals(preTag)) {
				place.setDebugName(data);
			}else if("folder".equals(preTag)){
				try {
					// A folder value that is not an integer is printed and leaves the folder
					// unchanged.
					place.setFoldername(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("longitude".equals(preTag)) {
				// Empty text sets 0.0. Non-numeric text throws from new Double and is not caught
				// here.
				if (data.length() > 0) {
					place.setLon(new Double(data));
				} else {
					place.setLon(0.0);
				}

			} else if ("latitude".equals(preTag)) {
				if (data.length() > 0) {
					place.setLat(new Double(data));
				} else {
					place.setLat(0.0);
				}
				
			} else if ("radius".equals(preTag)) {
				if (data.length() > 0) {
					place.setRadius(new Double(data));
				} else {
					place.setRadius(0.0);;
				}
				
			} else if ("grade".equals(preTag)) {
				
			} else if ("type".equals(preTag)) {
					// Not wrapped in try, so a non-integer type raises NumberFormatException out
					// of the parser.
					place.setType(Integer.parseInt(data));
			} else if ("text".equals(preTag)) {
				place.setWithtext(data);
			} else if ("audio".equals(preTag)) {
				place.setWithaudio(data);
			}else if ("userspot".equals(preTag)) {
				// Only the exact text "1" marks a user spot. Any other text clears the flag.
				if(data.equals("1")){
					place.setUserspot(true);;
				}else{
					place.setUserspot(false);;
				}
			}else if ("scroe".equals(preTag)) {
				place.setScore(new Double(data));
			}else if ("thumb".equals(preTag)) {
				place.setSpotThumbName(data);
			}else if ("is_play".equals(preTag)) {
				try {
					place.setIs_play(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("minZoom".equals(preTag)) {
				try {
					place.setMinZoom(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new SpotPlace is created for each Spot element. Child text that arrives before any
		// Spot would reach a null place.
		if ("Spot".equals(localName)) {
			place = new SpotPlace();
		}
		preTag = localName;
	}

	@Override
	public void startDocument() throws SAXException {
		places = new ArrayList();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Spot".equals(localName)) {
			places.add(place);
		}
		// Clearing the tag means whitespace between elements is ignored.
		preTag = null;
	}
}
