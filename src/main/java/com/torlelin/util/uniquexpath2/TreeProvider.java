/*
 * Abstracts navigation of an element tree; the defaults derive root, ancestor and depth from
 * getParent alone, and build an XPath evaluator from an XML document.
 */
package com.torlelin.util.uniquexpath2;

import java.util.List;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;

public interface TreeProvider <E> {
    E getParent(E element);

    default E getRoot(E element) {
        // Climbs until getParent returns null; the last non-null element is the root.
        for (E parent; (parent = getParent(element)) != null; ) element = parent;
        return element;
    }

    default E getParent(E element, int level) {
        // Returns null if the root is passed before level steps; a level of 0 or below returns the
        // element itself.
        for (; level > 0; --level) if ((element = getParent(element)) == null) return null;
        return element;
    }

    default int getLevel(E element, E parent) {
        int i = 0;
        // Counts steps up to parent by reference, or returns -1 if parent is not an ancestor.
        for (; element != parent; ++i)
            if ((element = getParent(element)) == null)
                return -1;
        return i;
    }

    default boolean hasChildren(E element) { return true; }

    List<E> getChildren(E element);

    Object getProperty(E element, String name);

    default void forEachProperty(E element, BiConsumer<String, Object> consumer) { }

    default String getTagName(E element) {
        return null;
    }

    default XpathEvaluator<E> createXpathEvaluator(SignificantPropertyProvider<E> propertyProvider, E root) {
        Document document = new XmlDocumentBuilder<>(this, propertyProvider).buildDocument(root);
        return new XmlDocumentXpathEvaluator<>(document, XmlDocumentBuilder.USER_DATA_KEY_DEFAULT);
    }
}
