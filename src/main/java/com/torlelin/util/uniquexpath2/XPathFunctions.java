/*
 * Supplies two XPath extension functions in the "cmd" namespace: a regular-expression full match
 * and a case-insensitive equality test. The resolver hands them out only for a matching name with
 * arity 2, and XmlDocumentXpathEvaluator installs it on every compile.
 */
package com.torlelin.util.uniquexpath2;

import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.NodeList;

class XPathFunctions {

	static final String CMD_PREFIX = "cmd";

	static final String CMD_URI = "cmd";

	private static final QName MATCHES_NAME = new QName(CMD_URI, "matches");

	private static final XPathFunction MATCHES = args -> {
		if (args == null || args.size() != 2) {
			throw new XPathFunctionException("cmd:matches() requires 2 arguments");
		}
		String value = extractString(args.get(0));
		// The pattern is compiled on each call and must match the whole value. A missing first
		// value, such as an empty node-set, gives false.
		return value != null && Pattern.compile(args.get(1).toString()).matcher(value).matches();
	};

	private static String extractString(Object arg) {
		// A node-set yields the text content of its first node only; any type other than a
		// node-set or a String yields null.
		if (arg instanceof NodeList) {
			NodeList nodes = (NodeList)arg;
			if (nodes.getLength() == 0) {
				return null;
			}
			return nodes.item(0).getTextContent();
		} else if (arg instanceof String) {
			return (String)arg;
		} else {
			return null;
		}
	}

	private static final QName EQUALS_IGNORE_CASE_NAME = new QName(CMD_URI, "equalsIgnoreCase");

	private static final XPathFunction EQUALS_IGNORE_CASE = args -> {
		if (args == null || args.size() != 2) {
			throw new XPathFunctionException("cmd:equalsIgnoreCase() requires 2 arguments");
		}
		// Comparing against a null extracted value returns false rather than failing.
		return args.get(1).toString().equalsIgnoreCase(extractString(args.get(0)));
	};

	static final XPathFunctionResolver RESOLVER = (functionName, arity) -> {
		if (MATCHES_NAME.equals(functionName) && arity == 2) {
			return MATCHES;
		} else if (EQUALS_IGNORE_CASE_NAME.equals(functionName) && arity == 2) {
			return EQUALS_IGNORE_CASE;
		}
		// Any other name or arity gets null.
		return null;
	};

}
