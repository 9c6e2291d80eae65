package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.graphics.GraphicsPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtils {
	public static Document getDocument(String xmlString) {
		try {
			// The string is handed to the parser as UTF-8 bytes.
			InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setXIncludeAware(false);
			// Feature names are parser specific. An unsupported one throws, is ignored, and
			// parsing goes on with the rest.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(inputStream);
		} catch (FactoryConfigurationError e) {
			// Every failure is logged and the method returns null, so callers must check for null.
			reportErrorParsingPropertyXML(null);
		} catch (ParserConfigurationException e) {
			reportErrorParsingPropertyXML(e);
		} catch (SAXException e) {
			reportErrorParsingPropertyXML(e);
		} catch (IOException e) {
			reportErrorParsingPropertyXML(e);
		}
		return null;
	}

	protected static void reportErrorParsingPropertyXML(Exception e) {
		// Without an exception, as for a factory configuration error, the logged message is empty.
		String msg = "";
		if (e != null) {
			msg = "Error parsing properties.\n" + e.getLocalizedMessage();
		}
		IStatus status = new Status(IStatus.ERROR, "com.cyroro.idldt.graphics", 0, msg, e);
		GraphicsPlugin.getDefault().getLog().log(status);
	}

	protected static String getStringValueFromDoc(Document doc, String elementName) {

		String value = null;
		// Search starts at the document's root element. Returns null when no element of that name
		// exists.
		Element e = XmlUtils.findElement(doc.getDocumentElement(), elementName);
		if (e != null) {
			value = getNodeValue(e).trim();
		}
		return value;
	}

	/*
	 * Get the string value associated with the element e.
	 */
	protected static String getNodeValue( Element e ) {

		NodeList kids = e.getChildNodes();
		if( kids == null ) {
			return "";
		}
		if( kids.getLength() == 0 ) {
			return "";
		}
		// Only the first child node is read. Text split over several nodes is not joined.
		return kids.item(0).getNodeValue().trim();
	}

	/*
	 * Get the child or null of the parent by tag
	 */
	protected static Element findElement( Element elem, String childName ) {
		/*
		 * Look up the descendants by the child name.
		 * Return the first one if found.
		 */
		NodeList nl = elem.getElementsByTagName(childName);
		// getElementsByTagName matches descendants at any depth, not only direct children, in
		// document order.
		int n = nl.getLength();
		if( n > 0 ) {
			Node child = nl.item(0);
			return (Element)child;
		}
		return null;

	}

}
