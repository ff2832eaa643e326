/*
 * Evaluates XPath against a DOM built by XmlDocumentBuilder and maps matching elements back to
 * tree nodes through the stored user data. Every compile installs the "cmd" namespace and its
 * functions, so expressions may call cmd:matches and cmd:equalsIgnoreCase.
 */
package com.torlelin.util.uniquexpath2;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocumentXpathEvaluator<E> implements XpathEvaluator<E> {

	private final XPath xpath = XPathFactory.newInstance().newXPath();
	private final Document document;
	private final String userDataKey;

	public XmlDocumentXpathEvaluator(Document document, String userDataKey) {
		this.document = document;
		this.userDataKey = userDataKey;
	}

	private XPathExpression compile(String expression) {
		try {
			// The namespace context and function resolver are set again before each compile on the
			// one XPath object this evaluator holds.
			xpath.setNamespaceContext(new SimpleNamespaceResolver(XPathFunctions.CMD_PREFIX, XPathFunctions.CMD_URI));
			xpath.setXPathFunctionResolver(XPathFunctions.RESOLVER);
			return xpath.compile(expression);
		} catch (XPathExpressionException e) {
			// Syntax errors surface as XpathCompilationException, which the generator logs and
			// treats as giving no result.
			throw new XpathCompilationException(e);
		}
	}

	@Override
	public List<E> evaluate(String expression) throws XpathOperationException {
		XPathExpression expr = compile(expression);
		NodeList list;
		try {
			list = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XpathOperationException(e);
		}
		int length = list.getLength();
		if (length == 0) {
			return Collections.emptyList();
		}
		List<E> result = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			Node item = list.item(i);
			// Non-element nodes and elements without stored user data are dropped, so this list
			// can be shorter than count() for the same expression.
			if (item instanceof Element) {
				@SuppressWarnings("unchecked") E dumpNode = (E) item.getUserData(userDataKey);
				if (dumpNode != null) {
					result.add(dumpNode);
				}
			}
		}
		return result;
	}

	@Override
	public int count(String expression) throws XpathOperationException {
		XPathExpression expr = compile(expression);
		NodeList list;
		try {
			list = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XpathOperationException(e);
		}
		// Counts every node in the node-set, including non-element nodes and those without user
		// data.
		return list.getLength();
	}

	@Override
	public String toString() {
		// Serializes the document as indented XML for debugging; any failure returns the exception
		// text instead of throwing.
		try {
			TransformerFactory tranFactory = TransformerFactory.newInstance();
			Transformer transformer = tranFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception | TransformerFactoryConfigurationError e) {
			return e.toString();
		}
	}

}
