/*
 * Builds a list of Route objects from SAX events. startDocument creates the list, and each route
 * element opens a Route filled from its title, seq and time attributes. Inside a route, each spot
 * adds its type attribute on open and its id from the element text on close. The finished Route is
 * appended when its route element closes, and getRouterNew returns the list.
 */
package com.zaltaria.tytx.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RouterSaxHandler extends DefaultHandler {

	private static final String TAG = "RouterSaxHandler";
	private List<Route> rList;
	private Route rRoute;
	private List<Integer> place;
	private String preTag;
	private StringBuilder spotData;

	public List<Route> getRouterNew() {
		return rList;
	}

	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only text directly under a spot is kept. It is appended because SAX may deliver one
		// element's text over several calls.
		if (preTag != null) {
			String data = new String(ch, start, length);

			if ("spot".equals(preTag)) {
				if (spotData == null) {
					spotData = new StringBuilder();
				}
				spotData.append(data);
			}

		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("route".equals(localName)) {
			place = new ArrayList();
			rRoute = new Route();
			for (int i = 0; i < attributes.getLength(); i++) {
				try {
					// A failed integer parse for seq or time is printed and skipped, so that field
					// keeps its -1 default.
					if (attributes.getLocalName(i).equalsIgnoreCase("title")) {
						rRoute.setName(attributes.getValue(i));
					}else if (attributes.getLocalName(i).equalsIgnoreCase("seq")) {
						rRoute.setSortId(Integer.valueOf(attributes.getValue(i)));
					}else if (attributes.getLocalName(i).equalsIgnoreCase("time")) {
						rRoute.setTimer(Integer.valueOf(attributes.getValue(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}

		}else if (("spot").equalsIgnoreCase(localName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				try {
					if (attributes.getLocalName(i).equalsIgnoreCase("type")) {
						try {
							// Spot types and spot ids are added at different moments. A spot
							// missing either one leaves the two lists out of step, and
							// Route.getList then returns an empty list.
							rRoute.addTypeList(Integer.valueOf(attributes.getValue(i)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		}
		// Records the element just opened so that characters knows where its text belongs.
		preTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A route is added only on its closing tag. A spot outside any route would reach rRoute
		// while it is null.
		if ("route".equals(localName)) {
			place = null;
			rList.add(rRoute);
			rRoute = null;

		}

		// The accumulated text of a spot is parsed as a whole, for example "12" and "3" arriving
		// separately become 123. Text that is not a number is printed and dropped.
		if ("spot".equals(preTag) && spotData != null) {
			try {
				rRoute.addList(new Integer(spotData.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing both fields keeps whitespace between elements from being added to the next
		// spot's text.
		spotData = null;
		preTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		rList = new ArrayList();
	}
}
