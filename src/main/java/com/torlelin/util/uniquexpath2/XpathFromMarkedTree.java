package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses a tree provider and a state provider to build a XPath query to uniquely identify a specific node (target node) in the tree.<br/>
 * <br/>
 * Depending on the XPath results, the queries can be fine-tuned (along with {@link StateProvider}) for an optimal XPath minimizing the number of
 * XPath conditions and/or the length of the result. 
 *
 * @param <E> the node type
 */
class XpathFromMarkedTree<E> {
	/**
	 * The tree provider supplies the neighbours to walk. The state provider decides which nodes
	 * are kept and which attributes each one contributes.
	 */
	private final TreeProvider<E> treeProvider;
	private final StateProvider<E> stateProvider;
	
	private enum Relation {
		/**
		 * Checking child nodes.
		 */
		SELECT_CHILD("./*"),
		
		/**
		 * Checking brothers nodes
		 */
		SELECT_ALL_SIBLINGS("(./preceding-sibling::* | ./following-sibling::*)"),
		
		/**
		 * Checking parent nodes.
		 */
		SELECT_PARENT("./parent::*");
		
		/**
		 * The prefix goes in front of a neighbour's bracketed predicate. The sibling union is in
		 * parentheses so that the predicate filters both axes, not only following-sibling.
		 */
		final String prefix;
		
		/**
		 * Constructor.
		 * 
		 * @param prefix	the relation xpath
		 */
		Relation(String prefix) {
			this.prefix = prefix;
		}
	}

	static class CollectedXpath {
		final int conditionCount;
		final String xpath;

		public CollectedXpath(final int conditionCount, final String xpath) {
			this.conditionCount = conditionCount;
			this.xpath = xpath;
		}
	}
	
	/**
	 * Item in the queue of nodes to visit.
	 */
	private static class QueueItem<E> {
		final Relation relation;
		final E node;

		/**
		 * Constructor.
		 *
		 * @param relation		connection between nodes
		 * @param node			the node to visit
		 */
		public QueueItem(final Relation relation, final E node) {
			this.relation = relation;
			this.node = node;
		}
	}
	
	/**
	 * This set is shared by every build call on this instance and never cleared here, so a later
	 * build skips any node an earlier one reached.
	 */
	private final Set<E> visited = new HashSet<>();
	
	/**
	 * Constructor.
	 *
	 * @param treeProvider		node tree
	 * @param provider			node state provider
	 * @see {@link #build(Object, Object)}
	 */
	public XpathFromMarkedTree(TreeProvider<E> treeProvider, StateProvider<E> provider) {
		this.treeProvider = treeProvider;
		this.stateProvider = provider;
	}
		
	/**
	 * Prepare XPath query based on node state.
	 *
	 * @param target			the target node to find
	 * @param current			the node whose predicates are always included
	 * @return 					XPath query required to identify a node in XML
	 */
	public CollectedXpath build(E target, E current) {
		// Marking the target first stops its children and siblings from walking back into it
		// through their parent or sibling relation.
		visited.add(target);
		return visit(target, current);
	}
	
	/**
	 * Visit TreeProvider nodes to track target node connections.
	 * Look for sets of nodes in different relations according to {@link Relation} and identify a unique target node connection to build
	 * an XPath query.
	 * @param node			the node to visit
	 * @param current		the node whose predicates are always included
	 * @return				Xpath query on specific node properties.
	 */
	private CollectedXpath visit(E node, E current) {
		// A null or UNNECESSARY level drops this node and every node reachable only through it,
		// because its neighbours are never queued.
		NecessityLevel necessityLevel = stateProvider.getLevel(node);

		// target nodes unnecessary to get further
		if(necessityLevel == null || necessityLevel == NecessityLevel.UNNECESSARY) {
			return null;
		}

		List<QueueItem<E>> queue = null;

		// descendants
		
		// look for child elements predicates
		for (E child : treeProvider.getChildren(node)) {
			// ignore nodes already visited
			if (!visited.add(child)) {
				continue;
			}
			if (queue == null) {
				queue = new ArrayList<>();
			}
			// Nodes are marked visited when queued, not when expanded. A node queued here is never
			// queued again by a deeper call, so it appears in at most one sub-expression.
			queue.add(new QueueItem<>(Relation.SELECT_CHILD, child));
		}

		E parent = treeProvider.getParent(node);
		if (parent != null) {
			// siblings
			
			// look for sibling elements predicates (preceding and following)
			for (E brother : treeProvider.getChildren(parent)) {
				// skip the node itself
				if ((brother == node) || !visited.add(brother)) {
					continue;
				}
				if (queue == null) {
					queue = new ArrayList<>();
				}
				queue.add(new QueueItem<>(Relation.SELECT_ALL_SIBLINGS, brother));
			}

			// ancestors
			
			// look for predicates of parent nodes
			if (visited.add(parent)) {
				if (queue == null) {
					queue = new ArrayList<>();
				}
				queue.add(new QueueItem<>(Relation.SELECT_PARENT, parent));
			}
		}
		
		// A node that is neither IDENTIFIER nor current adds no attributes of its own. It still
		// yields a bracket when a neighbour does, which links that neighbour to the target.
		XpathPredicateMap predicates = new XpathPredicateMap();
		// check identifier on node
		if ((necessityLevel == NecessityLevel.IDENTIFIER) || (node == current)) {
			// add target attributes to Xpath
			XpathPredicateMap mine = stateProvider.getPredicates(node);
			if (mine != null) {
				predicates.putAll(mine);
			}
		}
		
		// track number of attributes used for effectiveness analysis
		int conditionCount = predicates.size();
		List<String> additionalExpressions = new ArrayList<>();
		
		// Queue order (children, then siblings, then parent) fixes the order of the joined
		// expressions. A null from visit means that neighbour adds nothing.
		if (queue != null) {
			// predicates for tracked descendants and siblings
			for (QueueItem<E> item : queue) {
				// recursively look for nodes using the required relation
				CollectedXpath collectedXpath = visit(item.node, current);
				if (collectedXpath != null) {
					// use Relation prefix to start the XPath query for nodes with recognized predicate
					additionalExpressions.add(item.relation.prefix + collectedXpath.xpath);
					// add to the total attributes used in tree.
					conditionCount += collectedXpath.conditionCount;
				}
			}
		}

		// target element requires Xpath (i.e. wasn't removed from structure and wasn't marked as unnecessary)
		return predicates.isEmpty() && additionalExpressions.isEmpty() ? null : new CollectedXpath(conditionCount, predicates.toString(
				additionalExpressions));
	}

	/**
	 * Provides access to the state of the node
	 *
	 * @param <E> The node type
	 */
	interface StateProvider<E> {
		/**
		 * Returns the level of necessity that the node stays in the document model
		 * 
		 * @param node the node whose state is queried
		 * @return the node's level of necessity, or {@code null} if for some reason the node is removed from the document model
		 */
		NecessityLevel getLevel(E node);
		
		/**
		 * Gets the collection of predicates marked for the node. These predicates are used in the XPath expression to recognize
		 * that node.  
		 *
		 * @param node the node to inspect
		 * @return the predicates. If node doesn't have any predicates marked for it, return {@code null}
		 */
		XpathPredicateMap getPredicates(E node);
	}
}
