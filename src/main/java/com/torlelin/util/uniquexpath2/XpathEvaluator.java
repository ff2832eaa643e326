/*
 * Evaluates an XPath expression over a tree, returning either the matching tree nodes or only how
 * many nodes matched.
 */
package com.torlelin.util.uniquexpath2;

import java.util.List;

public interface XpathEvaluator<E> {
	
	List<E> evaluate(String expression) throws XpathOperationException;
	
	int count(String expression) throws XpathOperationException;

}
