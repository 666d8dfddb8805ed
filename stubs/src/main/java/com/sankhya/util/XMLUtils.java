package com.sankhya.util;

import java.io.StringReader;
import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Stand-in for the ERP's XML helpers, on JDOM 1 and its XPath.
 */
public class XMLUtils {

	public static Document buildDocumentFromString(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml));
	}

	public static class SimpleXPath {

		/**
		 * The text of the first element that the XPath selects, null when there is none.
		 */
		public static String getNodeText(Element element, String xpath) {
			try {
				Element no = (Element) XPath.selectSingleNode(element, xpath);
				return no == null ? null : no.getText();
			} catch (Exception e) {
				throw new IllegalArgumentException(xpath, e);
			}
		}

		@SuppressWarnings("unchecked")
		public static Collection<Element> selectNodes(Element element, String xpath) {
			try {
				return XPath.selectNodes(element, xpath);
			} catch (Exception e) {
				throw new IllegalArgumentException(xpath, e);
			}
		}
	}
}
