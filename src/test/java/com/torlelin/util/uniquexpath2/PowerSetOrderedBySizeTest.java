/*
 * Checks that PowerSetOrderedBySize yields the non-empty subsets of a, b, c smallest first, each
 * size in input order, with no empty set expected.
 */
package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PowerSetOrderedBySizeTest {

	@Test
	public void subsetsComeSmallestFirst() {
		List<String> subsets = new ArrayList<>();
		for (Set<String> subset : new PowerSetOrderedBySize<>(Arrays.asList("a", "b", "c"))) {
			subsets.add(subset.toString());
		}
		assertEquals("[[a], [b], [c], [a, b], [a, c], [b, c], [a, b, c]]", subsets.toString());
	}
}
