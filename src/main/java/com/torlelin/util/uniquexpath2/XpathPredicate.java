package com.torlelin.util.uniquexpath2;

/**
 * One name/value pair of an Xpath predicate, as held by {@link XpathPredicateMap}.
 */
class XpathPredicate {
	final CharSequence name;
	/**
	 * A null value tests only that the attribute exists.
	 */
	final Object value;

	XpathPredicate(CharSequence name, Object value) {
		this.name = name;
		this.value = value;
	}
}
