/*
 * Implements NamespaceContext for a single prefix bound to a single namespace URI, comparing
 * arguments with equals. An unknown prefix maps to XMLConstants.NULL_NS_URI and an unknown URI to
 * a null prefix. Null arguments are rejected with IllegalArgumentException, which is what the
 * NamespaceContext contract asks for. getPrefixes reuses getPrefix, so it yields zero or one
 * prefix.
 */
package com.torlelin.util.uniquexpath2;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context which binds one prefix to one namespace URI.
 */
class SimpleNamespaceResolver implements NamespaceContext {

	private final String prefix;
	private final String namespaceURI;

	SimpleNamespaceResolver(String prefix, String namespaceURI) {
		this.prefix = prefix;
		this.namespaceURI = namespaceURI;
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix is null");
		}
		return this.prefix.equals(prefix) ? namespaceURI : XMLConstants.NULL_NS_URI;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException("namespaceURI is null");
		}
		return this.namespaceURI.equals(namespaceURI) ? prefix : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		String found = getPrefix(namespaceURI);
		return found == null ? Collections.<String>emptyIterator() : Collections.singletonList(found).iterator();
	}
}
