/*
 * An in-memory tree for tests that implements TreeProvider. Each Node keeps its parent and adds
 * itself to that parent's children when constructed, so nodes built top-down form the tree.
 * Properties live in a LinkedHashMap, so forEachProperty reports them in insertion order, and
 * getProperty returns null for an absent name.
 */
package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The caller's part in the tests: a small tree of nodes with properties.
 */
class TestTree implements TreeProvider<TestTree.Node> {

	static class Node {
		final Node parent;
		final Map<String, Object> properties = new LinkedHashMap<>();
		final List<Node> children = new ArrayList<>();

		/**
		 * @param properties name, value, name, value...
		 */
		Node(Node parent, String... properties) {
			this.parent = parent;
			// Arguments are read as name/value pairs. An odd count throws
			// ArrayIndexOutOfBoundsException, and a repeated name keeps its first position but
			// takes the last value.
			for (int i = 0; i < properties.length; i += 2) {
				this.properties.put(properties[i], properties[i + 1]);
			}
			if (parent != null) {
				parent.children.add(this);
			}
		}
	}

	@Override
	public Node getParent(Node element) {
		return element.parent;
	}

	@Override
	public List<Node> getChildren(Node element) {
		// The node's own list is returned rather than a copy, so changes to it change the tree.
		return element.children;
	}

	@Override
	public Object getProperty(Node element, String name) {
		return element.properties.get(name);
	}

	@Override
	public void forEachProperty(Node element, BiConsumer<String, Object> consumer) {
		element.properties.forEach(consumer);
	}
}
