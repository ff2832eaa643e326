/*
 * Generates element XPaths, optionally under a given property provider, and exposes the evaluator
 * used.
 */
package com.torlelin.util.uniquexpath2;

public interface UniqueXpath<E> {
    XpathEvaluator<E> getXpathEvaluator();

    String generate(E element);

    String generate(SignificantPropertyProvider <E> propertyProvider, E element);
}
