package com.calteren.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the feed parsers.
 */
public class Xml {
	/**
	 * Returns the attribute's value, or "" when the element lacks it. A node that holds no
	 * attributes at all, such as a text node, throws.
	 */
	public static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? "" : attr.getNodeValue();
	}

	/**
	 * Returns the text inside the node (the markup of an HTML field travels as CDATA), or null
	 * for a missing node.
	 */
	public static String innerHtml(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * Returns the first direct child element with that name, or null.
	 */
	public static Node getChildByTagName(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (name.equals(children.item(i).getNodeName()))
				return children.item(i);
		}
		return null;
	}
}
