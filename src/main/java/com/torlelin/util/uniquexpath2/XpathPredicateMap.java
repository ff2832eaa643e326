package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Xpath query predicates
 */
class XpathPredicateMap extends LinkedHashMap<CharSequence, Object> {
	/**
	 * Add predicates to the Xpath query
	 *
	 * @param predicate predicate to be added to Xpath query
	 */
	public void add(XpathPredicate predicate) {
		// A later add with the same name replaces the value but keeps the original position,
		// because LinkedHashMap keeps insertion order.
		put(predicate.name, predicate.value);
	}
	
	/**
	 * Lists the predicates held in this map
	 *
	 * @return the predicates, without escaping content 
	 */
	public List<XpathPredicate> getPredicates() {
		if (isEmpty()) {
			// The empty result is immutable, so callers must not add to it.
			return Collections.emptyList();
		}
		List<XpathPredicate> result = new ArrayList<>(size());
		forEach((key, value) -> result.add(new XpathPredicate(key, value)));
		return result;
	}
	
	/**
	 * Append the predicates and the additional expressions to the query.  
	 *
	 * @param sb 					the Xpath query
	 * @param additionalExpressions predicates that still not part of the Xpath query
	 */
	private void appendTo(StringBuilder sb, List<String> additionalExpressions) {
		int index = 0;
		for (Map.Entry<CharSequence, Object> entry : entrySet()) {
			if (++index > 1) {
				sb.append(' ').append("and").append(' ');
			}
			// The name is appended as-is. A null value leaves a bare @name, which only tests that
			// the attribute exists.
			sb.append('@').append(entry.getKey());
			Object value = entry.getValue();
			if (value != null) {
				sb.append('=');
				XpathUtils.appendStringValue(sb, value.toString());
			}
		}
		// append the predicates that aren't part of the Xpath query
		if (additionalExpressions != null) {
			for (String expr : additionalExpressions) {
				if (++index > 1) {
					sb.append(' ').append("and").append(' ');
				}
				sb.append(expr);
			}
		}
	}
	
	/**
	 * Create an Xpath query
	 *
	 * @param additionalExpressions		predicates that are still not part of the Xpath query
	 */
	public String toString(List<String> additionalExpressions) {
		// Nothing to test yields an empty string, not [].
		if (isEmpty() && ((additionalExpressions == null) || additionalExpressions.isEmpty())) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		appendTo(sb, additionalExpressions);
		sb.append(']');
		return sb.toString();
	}
	
	/**
	 * Create an Xpath query without additional predicates.
	 */
	@Override
	public String toString() {
		return toString(null);
	}
}
