/*
 * Builds small TestTree trees, generates an XPath with the ANDROID provider, and checks both the
 * expected string and that the generator's own evaluator selects exactly the target.
 */
package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

import com.torlelin.util.uniquexpath2.TestTree.Node;

public class UniqueXpathGenerator2Test {

	private final TestTree tree = new TestTree();

	private String generate(Node root, Node target) {
		UniqueXpathGenerator2<Node> generator = new UniqueXpathGenerator2<>(tree, UXDeviceType.ANDROID.provider(), root);
		String xpath = generator.generate(target);
		// The generated XPath doubles as the failure message, and the round-trip check makes each
		// expected string also a valid selector.
		assertEquals(xpath, Collections.singletonList(target), generator.getXpathEvaluator().evaluate(xpath));
		return xpath;
	}

	@Test
	public void nodeWithOwnTextGetsPathToItAlone() {
		Node root = new Node(null, "class", "android.widget.FrameLayout");
		new Node(root, "class", "android.widget.TextView", "text", "Title");
		Node button = new Node(root, "class", "android.widget.Button", "text", "Don't \"go\"");
		// The text holds both quote kinds, so the expected literal is a concat that switches quote
		// style at the point where they change.
		assertEquals("//*[@text=concat(\"Don't \",'\"go\"')]", generate(root, button));
	}

	@Test
	public void equalItemsGetIndexedPaths() {
		Node root = new Node(null, "class", "android.widget.FrameLayout");
		assertItemsIndexed(root, new Node(root, "class", "android.widget.ListView"));
		Node rootList = new Node(null, "class", "android.widget.ListView");
		// The list itself serves as the root here, so indexing is also checked when the list has
		// no parent.
		assertItemsIndexed(rootList, rootList);
	}

	private void assertItemsIndexed(Node root, Node list) {
		Node first = new Node(list, "text", "Item");
		Node second = new Node(list, "text", "Item");
		new Node(list, "text", "Other");
		// The two "Item" children share every property, so the expected path wraps the union in
		// parentheses and picks by 1-based position. The "Other" sibling is left out by the text
		// predicate.
		assertEquals("(//*[@class='android.widget.ListView']/*[@text='Item'])[1]", generate(root, first));
		assertEquals("(//*[@class='android.widget.ListView']/*[@text='Item'])[2]", generate(root, second));
	}

	@Test
	public void loneNodeWithoutPropertiesIsNotFound() {
		Node lone = new Node(null);
		try {
			generate(lone, lone);
			fail("expected UniqueXpathNotFoundException");
		} catch (UniqueXpathNotFoundException e) {
			// A lone node without properties has nothing to distinguish it, and isTimeout being
			// false shows the failure is not caused by a time limit.
			assertFalse(e.isTimeout());
		}
	}
}
