package com.calteren.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StringUtils {
	public static String stripslashes(String string) {
		// Only a backslash directly before a single or double quote is removed. Other backslashes
		// stay.
		return string.replace("\\'","'").replace("\\\"","\"");
	}
	public static String removeSpecialChars(String str) {
		StringBuffer buf = new StringBuffer();
		char[] chars = str.toCharArray();
		for(char c: chars) {
			// Every other character becomes a space rather than being dropped, so the result has
			// the same length as the input.
			if(Character.isLetterOrDigit(c) || c==' ' || c==',' || c=='.' || c=='\'')
				buf.append(c);
			else
				buf.append(' ');
		}
		return buf.toString();
	}
	public static int countOccurences(String needle, String haystack) {

		int count = 0;
		// An empty needle is always contained, so without this check the loop below would never
		// end.
		if (needle.length() == 0)
			return count;
		// Each pass looks on after the occurrence it found, which gives non-overlapping counts:
		// "aa" in "aaaa" counts 2.
		int pos = haystack.indexOf(needle);
		while (pos > -1) {
			count++;
			pos = haystack.indexOf(needle, pos + needle.length());
		}
		return count;
	}

	public static String stripTags(String content) {
		return stripHTMLTags(content).replaceAll("&nbsp;", " ")
				.replaceAll("&quot;", "'").replaceAll("&amp;", "&");
	}

	private static String stripHTMLTags(String message) {
		StringBuffer returnMessage = new StringBuffer(message);
		while (returnMessage.indexOf("<") > -1) {
			int open = returnMessage.indexOf("<");
			// The search starts at the '<', so a '>' that comes before it is ignored.
			int close = returnMessage.indexOf(">", open);
			// an unclosed '<' is left as it is
			if (close < 0)
				break;
			returnMessage.delete(open, close + 1);
		}
		return returnMessage.toString();
	}

	public static String stripSpaces(String content) {
		// Tabs are turned into spaces first so the pass below also collapses them.
		while (content.indexOf("\t") > -1)
			content = content.replaceAll("\t", " ");
		// Repeats until no double space is left: four spaces become two, then one.
		while (content.indexOf("  ") > -1)
			content = content.replaceAll("  ", " ");
		return content;
	}

	
	public static String getTextBetweenTags(String source, String from,
			String to) {
		try {
			int fromPos = source.indexOf(from);
			// toPos is relative to fromPos and is looked for after the start marker. For "a[x]b"
			// with "[" and "]", fromPos is 1 and toPos is 2, giving substring(2, 3) = "x". A
			// missing start or end marker gives "".
			int toPos = source.indexOf(to, fromPos + from.length()) - fromPos;
			if (fromPos > -1 && toPos > -1) {
				return source.substring(from.length() + fromPos, toPos
						+ fromPos);
			}
		} catch (Exception e) {

		}
		return "";
	}

	public static String br2nl(String source) {
		return source.replaceAll("<br>", "\n").replaceAll("<br/>", "\n")
				.replaceAll("<br />", "\n").replaceAll("<BR>", "\n")
				.replaceAll("<BR/>", "\n").replaceAll("<BR />", "\n")
				.replaceAll("<bR>", "\n").replaceAll("<bR/>", "\n")
				.replaceAll("<bR />", "\n").replaceAll("<Br>", "\n")
				.replaceAll("<Br/>", "\n").replaceAll("<Br />", "\n");
	}

	public static ArrayList<String> getTextsBetweenTags(String source,
			String from, String to) {
		ArrayList<String> result = new ArrayList<String>();
		// The text before the first marker is not between tags, so the first part is skipped.
		String[] parts = source.split(from);
		boolean first = true;
		for (String part : parts) {
			if (first)
				first = false;
			else {
				String[] pp = part.split(to);
				result.add(pp[0]);
			}
		}
		return result;
	}

	/**
	 * Returns the text of the link whose href starts with the given part.
	 * 
	 * @param source
	 *            source
	 * @param hrefPart
	 *            the beginning of the link's href value
	 * @return the link text, or an empty string if it can't be found
	 */
	public static String getTextFromLinkWithHref(String source,
			String hrefPart) {
		String text = "";
		try {
			// The "<" turns the leftover href="..."> into a tag that stripTags removes, leaving
			// only the link text up to the next "</".
			text = "<"
					+ source.substring(source.indexOf("href=\"" + hrefPart),
							source.indexOf("href=\"" + hrefPart)
									+ source.substring(
											source.indexOf("href=\"" + hrefPart))
											.indexOf("</"));
			text = stripTags(text);
		} catch (Exception e) {
		}
		return text;
	}
	
	public static String replaceAmp(String str)
	{
		return str.replace("&amp;", "&");
	}
	
	// Returns the content of the element opened by startingTag, skipping over nested tags of the same name
	public static String getTextWithStartingTag(String source, String startingTag) {
		String start = startingTag;
		String page = source;

		// startingTag must contain a space. The tag name is taken between '<' and that space, so
		// "<div class=x>" gives "</div" and "<div".
		String endTag = "</"+start.substring(1,start.indexOf(" "));
		String strTag = "<"+start.substring(1,start.indexOf(" "));
		int i = 0;
		int startPos = page.indexOf(start);
		String pagebkp = page.substring(startPos);
		while (pagebkp.contains(endTag)) {
			// Each pass masks the first opening and the first closing tag. The closing tag masked
			// is the element's own once no opening tag is left before it.
			i = pagebkp.indexOf(endTag);
			// Placeholders have the same length as the tags, so indexes found in the masked
			// text still hold after the tags are restored.
			pagebkp = pagebkp.replaceFirst(strTag, createString(strTag.length()));
			pagebkp = pagebkp.replaceFirst(endTag, createString2(endTag.length()));
			if (!pagebkp.contains(strTag) || pagebkp.indexOf(strTag) > i)
				break;
		}
		pagebkp = pagebkp.replaceAll(createString(strTag.length()),strTag);
		pagebkp = pagebkp.replaceAll(createString2(endTag.length()),endTag);
		String result = pagebkp.substring(start.length(), i);
		return result;

	}
	
	private static String createString(int len)
	{
		String result="";
		for(int i=0;i<len;i++)
			result+="#";
		return result;
	}
	private static String createString2(int len)
	{
		String result="";
		for(int i=0;i<len;i++)
			result+="%";
		return result;
	}

	public static ArrayList<String> getTextsWithStartingTag(String source, String startingTag) {
		ArrayList<String> result = new ArrayList<String>();
		while (source.contains(startingTag) && getTextWithStartingTag(source,startingTag).length() > 0) {
			String res = getTextWithStartingTag(source,startingTag);
			result.add(res);			
			// Removing the first occurrence of startingTag lets the next call find the following
			// element.
			source = source.replaceFirst(startingTag,"");
		}
		return result;

	}
	public static long getNumbers(String str)
	{
		String nr="";
		for(int i=0;i<str.length();i++)
		{
			// Each digit is taken one at a time, so "a1b23" gives 123. With no digits, parseLong
			// throws on the empty string.
			String x = str.substring(i,i+1);
			try
			{
				int y=Integer.parseInt(x);
				nr+=y;
			}
			catch(Exception e)
			{
				
			}
						
		}
		return Long.parseLong(nr);
	}
	public static String readFile(File f){
		String content="";

		try {
		FileInputStream fstream = new FileInputStream(f.getAbsolutePath());
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;
		//Read File Line By Line
		while ((strLine = br.readLine()) != null)   {
			// Line separators are dropped, so lines are joined without breaks.
			content+=strLine;
		}
		//Close the input stream
		in.close();
		} catch (Exception e){//Catch exception if any
		  // On error, whatever was read before the failure is returned.
		  System.err.println("Error read: " + e.getMessage());
		}

		return content;
	}
	public static String readFile(String f)
	{
		return readFile(new File(f));
	}
	public static void writeToFile(String file, String content){
		try{
		  // Create file 
		  FileWriter fstream = new FileWriter(file);
		  BufferedWriter out = new BufferedWriter(fstream);
		  out.write(content);
		  //Close the output stream
		  out.close();
		}catch (Exception e){//Catch exception if any
		  System.err.println("Error write: " + e.getMessage());
		}
	}		
}
