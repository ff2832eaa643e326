/*
 * Reports that no XPath was produced, together with a reason. isTimeout() treats both TIMEOUT and
 * TOO_MANY_ITERATIONS as timeouts.
 */
package com.torlelin.util.uniquexpath2;

/**
 * Indicates that a unique path doesn't exist.
 * 
 */
public class UniqueXpathNotFoundException extends XpathOperationException {

	public enum Reason {
		TIMEOUT, TOO_MANY_ITERATIONS, NOT_FOUND;
	}

	private final Reason reason;

	public UniqueXpathNotFoundException(Reason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public UniqueXpathNotFoundException(Reason reason) {
		// The message is the reason's name, or null when no reason is given.
		super(reason != null ? reason.toString() : null);
		this.reason = reason;
	}

	public boolean isTimeout() {
		return reason == Reason.TIMEOUT || reason == Reason.TOO_MANY_ITERATIONS;
	}

}
