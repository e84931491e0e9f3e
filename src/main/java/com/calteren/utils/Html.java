/*
 * Turns entity text into characters: named entities first, then decimal references, then
 * ampersands.
 */
package com.calteren.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Html {
	private static final String[][] ENTITIES = { { "&nbsp;", "\u00a0" }, { "&quot;", "\"" }, { "&apos;", "'" },
			{ "&lt;", "<" }, { "&gt;", ">" }, { "&mdash;", "\u2014" }, { "&ndash;", "\u2013" } };
	private static final Pattern NUMERIC = Pattern.compile("&#(\\d+);");

	public static String replaceHtmlEntities(String text) {
		for (String[] entity : ENTITIES)
			text = text.replace(entity[0], entity[1]);
		Matcher m = NUMERIC.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops a decoded $ or backslash from being read as a group
			// reference; a number too large for int makes parseInt throw.
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
		}
		m.appendTail(sb);
		// Done last, so "&amp;lt;" ends as the text "&lt;" instead of being decoded twice into
		// "<".
		return sb.toString().replace("&amp;", "&");
	}
}
