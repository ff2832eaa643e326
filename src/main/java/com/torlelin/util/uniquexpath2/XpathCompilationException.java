/*
 * Wraps a failure to compile an XPath expression, keeping the original exception as its cause.
 */
package com.torlelin.util.uniquexpath2;

public class XpathCompilationException extends XpathOperationException {
	
	public XpathCompilationException(Throwable cause) {
		super(cause);
	}

}
