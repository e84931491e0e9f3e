/*
 * Reads attributes, text and direct children from DOM nodes, giving empty or null results for
 * absent items.
 */
package com.calteren.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the feed parsers.
 */
public class Xml {
	public static String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? "" : attr.getNodeValue();
	}

	/**
	 * Returns the node's text content, with all descendant text joined and tags dropped; the
	 * result is null only for a null node.
	 */
	public static String innerHtml(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static Node getChildByTagName(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (name.equals(children.item(i).getNodeName()))
				return children.item(i);
		}
		return null;
	}
}
