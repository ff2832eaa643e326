package com.torlelin.util.uniquexpath2;

public class XpathUtils {

	private static final char SINGLE_QUOTE = '\'';
	private static final char DOUBLE_QUOTE = '"';

	/**
	 * detect single quotes occurrences
	 *
	 * @param string input
	 * @return a string escaped string for parts of XPath or a concatenation of escaped strings
	 */
	public static String escape(String string) {
		StringBuilder sb = new StringBuilder(string.length() + 2); // room for the surrounding quotes
		appendStringValue(sb, string);
		return sb.toString();
	}

	/**
	 * detect single quotes occurrences and append quoted string to sb
	 * 
	 * @param destination the StringBuilder to which to append
	 * @param string the string to append
	 */
	public static void appendStringValue(StringBuilder destination, String string) {
		// Single quotes are preferred, then double. Only a value holding both needs concat,
		// because XPath 1.0 string literals have no escape sequence.
		int singleQuotePos = string.indexOf(SINGLE_QUOTE);
		int doubleQuotePos = string.indexOf(DOUBLE_QUOTE);
		if (singleQuotePos == -1) {
			destination.append(SINGLE_QUOTE).append(string).append(SINGLE_QUOTE);
		} else if (doubleQuotePos == -1) {
			destination.append(DOUBLE_QUOTE).append(string).append(DOUBLE_QUOTE);
		} else {
			destination.append("concat(");
			// Split the string before each quote switch and wrap each part in the quote it doesn't contain
			int start = 0;
			// The later of the two first positions is the first occurrence of its own character,
			// so the leading part cannot contain it and is wrapped in it. For example, a'b"c gives
			// concat("a'b",'"c').
			int stop = Math.max(singleQuotePos, doubleQuotePos);
			char quote;
			while (true) {
				char altQuote = string.charAt(stop);
				assert altQuote == SINGLE_QUOTE || altQuote == DOUBLE_QUOTE;
				quote = (char) (SINGLE_QUOTE + DOUBLE_QUOTE - altQuote);
				assert quote != altQuote && (quote == SINGLE_QUOTE || quote == DOUBLE_QUOTE);
				destination.append(altQuote).append(string, start, stop).append(altQuote).append(',');
				start = stop;
				// Each part runs from one quote up to the next quote of the other kind, so it
				// never holds the quote it is wrapped in, and no part is empty.
				stop = string.indexOf(quote, stop + 1);
				if (stop == -1) {
					break;
				}
			}
			// After the loop, quote does not occur in the rest of the string, so it can wrap the
			// last part.
			destination.append(quote);
			destination.append(string, start, string.length());
			destination.append(quote);
			destination.append(")");
		}
	}
}
