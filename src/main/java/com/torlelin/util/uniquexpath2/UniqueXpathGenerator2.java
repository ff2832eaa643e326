/*
 * Searches for an XPath that matches a target tree node and as few other nodes as it can.
 * generate() clears the search state unless the state is shared, then visitAndCount walks outward
 * from the target through its children and parents. Along the way it adds property predicates to
 * per-node maps in the state, and countCurrentPath builds an XPath from those marks and evaluates
 * it. The best Result found so far is kept: fewer matches wins, and fewer conditions breaks a tie.
 * When sibling subtrees still match, a nested generator that shares the state finds a path to the
 * parent, and a positional index is then appended.
 */
package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * XPath generator which returns concrete XPath.
 *
 * @param <E> gui tree node type
 */
public class UniqueXpathGenerator2<E> implements UniqueXpath<E> {

	private static final Logger logger = Logger.getLogger(UniqueXpathGenerator2.class.getName());

	private final TreeProvider<E> treeProvider;
	private final SignificantPropertyProvider<E> propertyProvider;
	private final XpathEvaluator<E> xpathEvaluator;
	/**
	 * Target of the current generate() call; countCurrentPath requires it to be among the matches
	 * and uses it as the start of every built path.
	 */
	private E originalToFind;

	private final UniqueXpathGeneratorState<E> state;

	/**
	 * When true, generate() keeps existing marks, so a nested parent search builds on the caller's
	 * necessity levels and predicates.
	 */
	private final boolean sharedState;

	/**
	 * Counts consecutive evaluations that did not match fewer nodes than the best so far;
	 * countCurrentPath resets it to zero on progress.
	 */
	private int sameCountCount;

	private static final int NO_PROGRESS_LIMIT = 1000;

	public UniqueXpathGenerator2(TreeProvider<E> treeProvider, SignificantPropertyProvider<E> propertyProvider, E node) {
		this.treeProvider = treeProvider;
		this.propertyProvider = propertyProvider;
		this.xpathEvaluator = treeProvider.createXpathEvaluator(propertyProvider, node);
		this.state = new UniqueXpathGeneratorState<>();
		this.sharedState = false;
	}

	private UniqueXpathGenerator2(TreeProvider<E> treeProvider, SignificantPropertyProvider<E> propertyProvider,
			XpathEvaluator<E> xpathEvaluator, UniqueXpathGeneratorState<E> state, boolean sharedState) {
		this.treeProvider = treeProvider;
		this.propertyProvider = propertyProvider;
		this.xpathEvaluator = xpathEvaluator;
		this.state = state;
		this.sharedState = sharedState;
	}

	@Override
	public XpathEvaluator<E> getXpathEvaluator() {
		return this.xpathEvaluator;
	}

	@Override
	public String generate(SignificantPropertyProvider<E> propertyProvider, E targetNode) {
		// Compared by identity. A different provider gets a fresh generator that reuses this
		// evaluator, state and shared flag, so the state is still reset when this generator's
		// state is unshared.
		if (propertyProvider != this.propertyProvider) {
			return new UniqueXpathGenerator2<>(treeProvider, propertyProvider, xpathEvaluator, state, sharedState)
					.generate(targetNode);
		} else {
			return generate(targetNode);
		}
	}

	@Override
	public String generate(E targetNode) {
		if (!sharedState) {
			state.reset();
		}
		sameCountCount = 0;
		this.originalToFind = targetNode;
		logger.log(Level.INFO, "START generate()");
		// Starts from the undefined result, whose size is Integer.MAX_VALUE, so the first real
		// match counts as an improvement.
		Result<E> count = visitAndCount(targetNode, Result.undefined());
		logger.info(() ->  {
			return "END: result=" + count.xpath;
		});
		if (count.xpath == null) {
			throw new UniqueXpathNotFoundException(UniqueXpathNotFoundException.Reason.NOT_FOUND);
		} else {
			return count.xpath;
		}
	}

	/**
	 * @return how many attempts to find the node the last {@code generate()} call made.
	 */
	public int getLastIterations() {
		return state.iterations;
	}

	private Result<E> visitAndCount(E element, Result<E> bestCount) {
		state.markAsChecking(element);
		XpathPredicateMap predicateMap = state.getOrCreatePredicateMap(element);
		Set<Object> ignoredValues = new HashSet<>();
		List<SignificantPropertyProvider.Property> properties;
		// For the open provider, the candidate properties are built from each property name the
		// tree reports for the node.
		if (propertyProvider != OpenPropertyProvider.INSTAMCE) {
			properties = propertyProvider.getSignificantProperties(element);
		} else {
			properties = new ArrayList<>();
			treeProvider.forEachProperty(element, (k, v) -> properties.add(new SignificantPropertyProvider.Property(k)));
		}
		for (SignificantPropertyProvider.Property property : properties) {
			Object value = treeProvider.getProperty(element, property.name);
			// Null values are skipped, and so is a value already recorded by an earlier property
			// whose useValue is false.
			if (value == null || ignoredValues.contains(value)) {
				continue;
			}
			if (!property.useValue) {
				ignoredValues.add(value);
			}
			// When useValue is false, a null is stored in place of the value.
			predicateMap.put(property.name, property.useValue ? value : null);
			Result<E> count;
			try {
				count = countCurrentPath(element, bestCount);
			} catch (UniqueXpathUnexpectedException e) {
				logger.log(Level.WARNING, "Unexpected exception", e);
				// The predicate that triggered the failure is withdrawn, and this node's search
				// ends with the previous best.
				predicateMap.remove(property.name);
				return bestCount;
			}
			// A predicate is kept only if it improves the result; a single match means the target
			// is unique, so the walk stops after pruning predicates.
			if (count.isBetterThan(bestCount)) {
				bestCount = count;
				state.necessity.put(element, NecessityLevel.IDENTIFIER);
				if (count.size == 1) {
					return cleanUp(element, count);
				}
			} else {
				predicateMap.remove(property.name);
			}
		}
		// With two or more kept predicates, subsets are tried smallest first, and the first one
		// that matches no more nodes than the best replaces the map's contents.
		if (predicateMap.size() > 1) {
			logger.log(Level.FINE, "Optimizing {0}", predicateMap);
			for (Set<XpathPredicate> subset : new PowerSetOrderedBySize<>(predicateMap.getPredicates())) {
				predicateMap.clear();
				for (XpathPredicate predicate : subset) {
					predicateMap.add(predicate);
				}
				Result<E> count = countCurrentPath(element, bestCount);
				if (count.size <= bestCount.size) {
					bestCount = count;
					break;
				}
			}
		}
		// Only children not yet in the necessity map are visited. A child that improves the result
		// makes this node a connector, and an identically undefined result is passed straight up.
		for (E child : treeProvider.getChildren(element)) {
			if (!visited(child)) {
				Result<E> count = visitAndCount(child, bestCount);
				if (count.isBetterThan(bestCount)) {
					bestCount = count;
					state.upgradeToConnector(element);
					if (count.size == 1) {
						return count;
					}
				} else if (count == Result.<E>undefined()) {
					return count;
				}
			}
		}
		E parent = treeProvider.getParent(element);
		if (parent != null && !visited(parent)) {
			// For each current match, the ancestor level - 1 steps up is a "brother" when it
			// shares this node's parent. For example, at level 1 the match itself must be another
			// child of parent.
			int level = treeProvider.getLevel(originalToFind, parent);
			assert level > 0;
			Set<E> brothers = new HashSet<>();
			for (E node : bestCount.matches) {
				E potentialBrother = treeProvider.getParent(node, level - 1);
				if (potentialBrother != null && treeProvider.getParent(potentialBrother) == parent) {
					brothers.add(potentialBrother);
				}
			}
			int siblingCount = 1;
			for (E e : treeProvider.getChildren(parent)) {
				if (e != element && brothers.contains(e)) {
					siblingCount++;
					state.necessity.put(e, NecessityLevel.UNNECESSARY);
				}
			}
			// Brother subtrees under the same parent cannot be told apart by climbing higher, so
			// the search switches to a parent path plus a position.
			if (siblingCount > 1) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Generating PARENT path, level=" + level + " siblings=" + siblingCount
							+ " current=" + bestCount.xpath);
				}
				bestCount = cleanUp(element, bestCount);
				TreeProvider<E> restrictedTree = new RestrictedTreeProvider<>(treeProvider, parent);
				UniqueXpath<E> parentGen = new UniqueXpathGenerator2<>(restrictedTree, propertyProvider,
						restrictedTree.createXpathEvaluator(propertyProvider, restrictedTree.getRoot(parent)), state,
						true);
				String parentPath = parentGen.generate(parent);
				String levelStr = Collections.nCopies(level, "/*").stream().collect(Collectors.joining());
				for (int index = 0; index <= bestCount.size; index++) {
					String withIndex = "(" + parentPath + bestCount.xpath.replace("//*", levelStr) + ")[" + (index + 1) + "]";
					if (xpathEvaluator.evaluate(withIndex).contains(originalToFind)) {
						return new Result<>(bestCount.conditionCount + 1, withIndex,
								Collections.singletonList(originalToFind));
					}
				}
				return bestCount;
			}
			// With no sibling conflict, the search climbs to the parent with the same best result.
			Result<E> count = visitAndCount(parent, bestCount);
			if (count.isBetterThan(bestCount)) {
				bestCount = count;
				state.upgradeToConnector(element);
				if (count.size == 1) {
					return count;
				}
			} else if (count == Result.<E>undefined()) {
				return count;
			}
		} else {
			// A node with no unvisited parent that is still only CHECKING drops to UNNECESSARY;
			// any higher level is left unchanged.
			state.necessity.replace(element, NecessityLevel.CHECKING, NecessityLevel.UNNECESSARY);
		}
		return cleanUp(element, bestCount);
	}

	/**
	 * Tries to find a shorter xpath which fulfills the same condition by trying combinations
	 * of properties, smallest first.
	 *
	 * @param element start element
	 */
	private Result<E> cleanUp(E element, Result<E> lastCount) {
		// Works on the element's stored predicate map in place, so the subset that is kept stays
		// in the state used by later path builds.
		List<XpathPredicate> identificationList = new ArrayList<>();
		XpathPredicateMap predicateMap = state.getPredicates(element);
		if (predicateMap != null) {
			identificationList.addAll(predicateMap.getPredicates());
		}
		logger.log(Level.FINE, "Optimizing {0} (cleanup)", identificationList);
		for (Set<XpathPredicate> idSet : new PowerSetOrderedBySize<>(identificationList)) {
			if (predicateMap != null) {
				predicateMap.clear();
			}
			logger.log(Level.FINER, "trying {0}", idSet);
			for (XpathPredicate id : idSet) {
				predicateMap.add(id);
			}
			Result<E> count = countCurrentPath(element, lastCount);
			// A count equal to lastCount is accepted, so the smallest subset that loses no
			// precision wins.
			if (count.size <= lastCount.size) {
				lastCount = count;
				break;
			}
		}
		return lastCount;
	}

	private boolean visited(E node) {
		return state.necessity.containsKey(node);
	}

	/**
	 * Holds one evaluated candidate: its XPath, how many conditions it used, and the tree nodes it
	 * matched.
	 */
	private static class Result<E> {

		final int conditionCount;
		final String xpath;
		final int size;
		final List<E> matches;

		public Result(int conditionCount, String xpath, List<E> matches) {
			this.conditionCount = conditionCount;
			this.xpath = xpath;
			this.size = matches.size();
			this.matches = matches;
		}

		private Result() {
			this.conditionCount = 0;
			this.xpath = null;
			// The shared UNDEFINED instance has no XPath and the largest size; callers detect it
			// by identity with ==.
			this.size = Integer.MAX_VALUE;
			this.matches = Collections.emptyList();
		}

		public boolean isBetterThan(Result<?> other) {
			return this.size < other.size
					|| (this.size == other.size && this.conditionCount < other.conditionCount);
		}

		private static final Result<?> UNDEFINED = new Result<>();

		@SuppressWarnings("unchecked")
		static <E> Result<E> undefined() {
			return (Result<E>) UNDEFINED;
		}

	}

	/**
	 * Increments the iteration counter on each call. A missing built path or a compile error
	 * yields the undefined result. A result that is empty or lacks the target throws
	 * UniqueXpathUnexpectedException. More than NO_PROGRESS_LIMIT consecutive evaluations without
	 * fewer matches throws TOO_MANY_ITERATIONS.
	 */
	private Result<E> countCurrentPath(E element, Result<E> bestCount) {
		state.iterations++;
		XpathFromMarkedTree.CollectedXpath collectedXpath = new XpathFromMarkedTree<>(treeProvider, state).build(originalToFind, element);
		if (collectedXpath == null) {
			return Result.undefined();
		}
		String xpath = "//*" + collectedXpath.xpath;
		logger.log(Level.FINEST, "Evaludating {0}", xpath);
		List<E> currentMatch;
		try {
			currentMatch = xpathEvaluator.evaluate(xpath);
		} catch (XpathCompilationException e) {
			logger.log(Level.WARNING, "Error compiling " + xpath, e);
			return Result.undefined();
		}
		logger.log(Level.FINEST, " {0} result(s)", currentMatch.size());
		if (currentMatch.size() < bestCount.size) {
			sameCountCount = 0;
		} else {
			sameCountCount++;
		}
		if (currentMatch.isEmpty()) {
			// must return at least element itself
			throw new UniqueXpathUnexpectedException("Current XPath doesn't match any element: " + xpath);
		}
		if (!currentMatch.contains(originalToFind)) {
			// must return at least element itself
			throw new UniqueXpathUnexpectedException("Current XPath doesn't match original element: " + xpath);
		}
		if (sameCountCount > NO_PROGRESS_LIMIT) {
			sameCountCount = 0;
			throw new UniqueXpathNotFoundException(
				UniqueXpathNotFoundException.Reason.TOO_MANY_ITERATIONS, "Too many iterations with no progress (" + NO_PROGRESS_LIMIT + ")"
			);
		}
		return new Result<>(collectedXpath.conditionCount, xpath, currentMatch);

	}

}
