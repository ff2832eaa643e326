/*
 * Expects a'b"c'd to be split wherever the quote kind changes, with each part quoted by the other
 * kind and all parts joined by concat.
 */
package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XpathUtilsTest {

	@Test
	public void valueWithBothQuotesBecomesConcat() {
		assertEquals("concat(\"a'b\",'\"c',\"'d\")", XpathUtils.escape("a'b\"c'd"));
	}
}
