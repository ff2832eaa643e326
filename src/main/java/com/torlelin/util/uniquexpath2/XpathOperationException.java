package com.torlelin.util.uniquexpath2;

/**
 * Generic exception thrown from operations related to XPath.
 *
 */
@SuppressWarnings("serial")
public class XpathOperationException extends RuntimeException {

	/**
	 * Constructor.
	 *
	 * @param cause		failure resulting from XPath operation
	 */
	public XpathOperationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor.
	 */
	protected XpathOperationException() {
		// The no-argument and message constructors are protected, so only subclasses or this
		// package can create the exception without a cause.
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param message		message describing error
	 */
	protected XpathOperationException(String message) {
		super(message);
	}
}
