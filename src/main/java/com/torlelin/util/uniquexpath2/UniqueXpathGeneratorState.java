/*
 * Holds per-node search bookkeeping: necessity levels, predicate maps and an iteration counter. A
 * nested generator can share one instance so that parent searches see the caller's marks. reset()
 * clears all three.
 */
package com.torlelin.util.uniquexpath2;

import java.util.HashMap;
import java.util.Map;

class UniqueXpathGeneratorState<E> implements XpathFromMarkedTree.StateProvider<E> {

	final Map<E, NecessityLevel> necessity = new HashMap<>();
	final Map<E, XpathPredicateMap> predicates = new HashMap<>();
	int iterations;

	/**
	 * Makes node tagged as CHECKING or UNNECESSARY visible (i.e. CONNECTOR).
	 */
	public void upgradeToConnector(E element) {
		NecessityLevel necessityLevel = necessity.get(element);
		assert necessityLevel != null;
		// A node at any level other than CHECKING or UNNECESSARY keeps that level, so an
		// IDENTIFIER is never demoted to CONNECTOR.
		if (necessityLevel == NecessityLevel.CHECKING || necessityLevel == NecessityLevel.UNNECESSARY) {
			necessity.put(element, NecessityLevel.CONNECTOR);
		}
	}

	/**
	 * Makes CHECKING the default necessity level.
	 */
	public void markAsChecking(E element) {
		// putIfAbsent leaves any level already set in place, so revisiting a node does not lower
		// it.
		necessity.putIfAbsent(element, NecessityLevel.CHECKING);
	}

	@Override
	public NecessityLevel getLevel(E node) {
		return necessity.get(node);
	}

	@Override
	public XpathPredicateMap getPredicates(E node) {
		return predicates.get(node);
	}

	public XpathPredicateMap getOrCreatePredicateMap(E element) {
		return predicates.computeIfAbsent(element, k -> new XpathPredicateMap());
	}

	/**
	 * Clears tree-specific data.
	 */
	public void reset() {
		iterations = 0;
		necessity.clear();
		predicates.clear();
	}
}
