/*
 * Reads data-package files. The two SAX methods feed XMEnDecrypt's stream into a handler and
 * return the handler's list, or null if parsing throws. The DOM helpers pull out image names or
 * one tag's text, and the read helpers load whole files as UTF-8 text. Failures are printed and
 * returned as null, an empty list or "", never thrown.
 */
package com.zaltaria.tytx.happytour.utils;

import com.zaltaria.tytx.data.AlikeMarkerObject;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.Route;
import com.zaltaria.tytx.data.RouterSaxHandler;
import com.zaltaria.tytx.data.SpotGroupSaxHandler;

import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/** Parsers and readers for the files of the data packages and the html templates. */
public class FileHandler {

	/** alike.xml: groups of spots at one place. */
	public static List<AlikeMarkerObject> parseAlikeInfo(String xmlPath) {
		SpotGroupSaxHandler handler = new SpotGroupSaxHandler();
		return sax(xmlPath, handler) ? handler.getAlikeMarkerObjectList() : null;
	}

	/** Scene route file: routes with their spots. */
	public static List<Route> parseRoutesInfoNew(String path) {
		RouterSaxHandler handler = new RouterSaxHandler();
		return sax(path, handler) ? handler.getRouterNew() : null;
	}

	private static boolean sax(String path, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// When the file cannot be opened, XMDecrypt returns null and parse throws on it, so
			// this returns false and the caller gets null.
			factory.newSAXParser().parse(XMEnDecrypt.XMDecrypt(path), handler);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The &lt;image&gt; names of a spot's index.xml, each with prefix in front. */
	public static ArrayList<String> parseImages(String spotXmlPath, String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			// The whole document is parsed before any name is added, so a parse failure returns an
			// empty list rather than a partial one.
			for (String name : DataLoad.getXmlTagList(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(XMEnDecrypt.XMDecrypt(spotXmlPath)), "image")) {
				list.add(prefix + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Text of the first element named tag, "" when absent. */
	public static String parseByTagSingle(InputStream in, String tag) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tag);
			if (nodes.getLength() > 0) {
				// getTextContent joins all the text under the first match; any later elements with
				// the same tag are ignored.
				return nodes.item(0).getTextContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseByTagSingle(String path, String tag) {
		// A missing file gives a null stream, which makes the DOM parse throw, so the result is
		// "".
		return parseByTagSingle(XMEnDecrypt.XMDecrypt(path), tag);
	}

	/** Text of a data-package file, through XMEnDecrypt. */
	public static String getFileContent(String path) {
		// A null stream from XMDecrypt fails inside read and comes back as "".
		return read(XMEnDecrypt.XMDecrypt(path));
	}

	public static String getFileContentNoDecrypt(String path) {
		try {
			return read(new FileInputStream(path));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String readAllFile(String path) {
		return getFileContentNoDecrypt(path);
	}

	private static String read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			// Bytes are decoded only after all of them are read, so a multi-byte UTF-8 character
			// split across two reads stays whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
