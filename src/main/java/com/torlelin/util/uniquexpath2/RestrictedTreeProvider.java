/*
 * Wraps another tree provider and hides the children of one chosen element, so traversal stops
 * there while every other query passes straight through to the wrapped provider.
 */
package com.torlelin.util.uniquexpath2;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * A decorator which prohibits building of xpath's on the specified nested component.
 * It doesn't remove the component from document, but decorated, so it can reuse code.
 */
class RestrictedTreeProvider <E> implements TreeProvider<E> {

    private final TreeProvider <E> delegateProvider;
    /**
     * Compared by reference (==), not equals, so only this exact instance is treated as a leaf.
     */
    private final E restrictedParent;

    public RestrictedTreeProvider(TreeProvider <E> treeProvider, E restrictedParent) {
        delegateProvider = treeProvider;
        this.restrictedParent = restrictedParent;
    }

    /**
     * Parents are not restricted, so walking upward from inside the hidden subtree still reaches
     * the ancestors above it.
     */
    @Override public E getParent(E element) {
        return delegateProvider.getParent(element);
    }

    @Override public boolean hasChildren(E element) {
        // Reporting no children here agrees with getChildren below, which returns an empty list
        // for the same element.
        if (element == restrictedParent) return false;

        return delegateProvider.hasChildren(element);
    }

    @Override public List <E> getChildren(E element) {
        if (element == restrictedParent) return Collections.emptyList();

        return delegateProvider.getChildren(element);
    }

    @Override public Object getProperty(E element, String name) {
        return delegateProvider.getProperty(element, name);
    }

    @Override public void forEachProperty(E element, BiConsumer <String, Object> consumer) {
        delegateProvider.forEachProperty(element, consumer);
    }

    @Override public String getTagName(E element) {
        return delegateProvider.getTagName(element);
    }
}
