/*
 * Builds a root with three children and gets an evaluator from TestTree.createXpathEvaluator with
 * the open provider. It then checks the cmd: functions, node counts and the error raised for a
 * malformed expression.
 */
package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.torlelin.util.uniquexpath2.TestTree.Node;

public class XmlDocumentXpathEvaluatorTest {

	private final Node root = new Node(null, "id", "screen");
	private final Node ok = new Node(root, "id", "btn_ok", "text", "OK");
	private final Node cancel = new Node(root, "id", "btn_cancel", "text", "Cancel");
	private final Node label = new Node(root, "id", "label", "text", "ok?");
	private final XpathEvaluator<Node> evaluator =
			new TestTree().createXpathEvaluator(SignificantPropertyProvider.getOpenPropertyProvider(), root);

	@Test
	public void cmdFunctionsSelectMatchingNodes() {
		// Only "OK" matches without regard to case, because the label's "ok?" differs by its
		// question mark.
		assertEquals(Collections.singletonList(ok), evaluator.evaluate("//*[cmd:equalsIgnoreCase(@text,'ok')]"));
		assertEquals(Arrays.asList(ok, cancel), evaluator.evaluate("//*[cmd:matches(@id,'btn_.*')]"));
		// No node is expected here, so the pattern must match the whole value and not just its
		// start.
		assertEquals(0, evaluator.count("//*[cmd:matches(@id,'btn')]"));
		assertEquals(4, evaluator.count("//*"));
	}

	@Test(expected = XpathCompilationException.class)
	public void uncompilableExpressionThrows() {
		evaluator.evaluate("//*[@text=");
	}
}
