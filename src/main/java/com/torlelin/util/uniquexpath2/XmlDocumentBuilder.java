/*
 * Converts a tree into a DOM Document with one element per tree node. Each element stores its
 * source node as user data under a key, which lets XmlDocumentXpathEvaluator map XPath results
 * back to tree nodes. The top element is named "root" and the others "node", unless the tree
 * supplies a valid tag name. Node properties become attributes.
 */
package com.torlelin.util.uniquexpath2;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generic AST to XML document converter.
 * 
 * @param <E> tree node type
 */
public class XmlDocumentBuilder<E> {

	public static final String USER_DATA_KEY_DEFAULT = "_node";

	private static final String ROOT_TAG_NAME = "root";
	private static final String DEFAULT_TAG_NAME = "node";

	private final TreeProvider<E> treeProvider;
	private final SignificantPropertyProvider<E> propertyProvider;
	private final String userDataKey;

	public XmlDocumentBuilder(TreeProvider<E> treeProvider, SignificantPropertyProvider<E> propertyProvider) {
		this(treeProvider, propertyProvider, USER_DATA_KEY_DEFAULT);
	}

	public XmlDocumentBuilder(TreeProvider<E> treeProvider, SignificantPropertyProvider<E> propertyProvider, String userDataKey) {
		this.treeProvider = treeProvider;
		this.propertyProvider = propertyProvider;
		this.userDataKey = userDataKey;
	}

	public Document buildDocument(E root) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A default factory is expected always to build a document builder, so a configuration
			// failure is treated as impossible.
			throw new AssertionError(e);
		}
		Document document = builder.newDocument();
		createElements(document, root, null);
		return document;
	}

	private void createElements(Document document, E dumpNode, Element parent) {
		Element element = createElement(document, dumpNode, parent == null ? ROOT_TAG_NAME : DEFAULT_TAG_NAME);
		// The null handler means the stored node gets no callback on DOM clone, import or delete.
		element.setUserData(userDataKey, dumpNode, null);
		if (parent == null) {
			document.appendChild(element);
		} else {
			parent.appendChild(element);
		}
		// Properties are applied before any child is appended. Setting text content replaces an
		// element's children, so doing it first keeps the child elements.
		processElement(dumpNode, element);
		if (treeProvider.hasChildren(dumpNode)) {
			for (E child : treeProvider.getChildren(dumpNode)) {
				createElements(document, child, element);
			}
		}
	}

	public void processElement(E dumpNode, Element element) {
		// Only significant properties are written: null values are skipped, and useValue false
		// writes an empty attribute. A name the DOM rejects is silently dropped.
		if (propertyProvider != OpenPropertyProvider.INSTAMCE) {
			List<SignificantPropertyProvider.Property> properties = propertyProvider.getSignificantProperties(dumpNode);
			for (SignificantPropertyProvider.Property property : properties) {
				Object value = treeProvider.getProperty(dumpNode, property.name);
				if (value == null) {
					continue;
				}
				try {
					element.setAttribute(property.name, property.useValue ? value.toString() : "");
				} catch (DOMException e) {
					// e.g. invalid attribute name
					// ignore
				}
			}
		} else {
			// With the open provider every property is written, with null written as an empty
			// string. A non-empty "text" property, matched case-insensitively, also becomes the
			// element's text content.
			treeProvider.forEachProperty(
				dumpNode,
				(key, value) -> {
					String sValue = value != null ? value.toString() : "";
					try {
						element.setAttribute(key, sValue);
					} catch (DOMException e) {
						// e.g. invalid attribute name
						// ignore
					}
					if ("text".equalsIgnoreCase(key) && !sValue.isEmpty()) {
						element.setTextContent(sValue);
					}
				}
			);
		}
	}

	private Element createElement(Document document, E dumpNode, String defaultTagName) {
		String tagName = treeProvider.getTagName(dumpNode);
		try {
			return document.createElement(tagName != null ? tagName : defaultTagName);
		} catch (DOMException e) {
			// Only an invalid-character error on a tree-supplied name falls back to "node", even
			// for the top element; any other DOM error is rethrown.
			if (tagName != null && e.code == DOMException.INVALID_CHARACTER_ERR) {
				// tag name is not a valid XML name
				// use default tag name
				return document.createElement(DEFAULT_TAG_NAME);
			} else {
				throw e;
			}
		}
	}

}
