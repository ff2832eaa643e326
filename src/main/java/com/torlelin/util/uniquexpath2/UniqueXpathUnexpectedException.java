/*
 * Signals that an evaluated XPath matched nothing or missed the target node.
 */
package com.torlelin.util.uniquexpath2;

public class UniqueXpathUnexpectedException extends XpathOperationException {

	public UniqueXpathUnexpectedException(String message) {
		super(message);
	}

}
