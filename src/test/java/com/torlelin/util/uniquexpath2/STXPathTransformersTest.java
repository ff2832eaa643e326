package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class STXPathTransformersTest {

	@Test
	public void transformAndroid() {
		// The leading /hierarchy step is dropped, and each named step becomes st:* with a class
		// predicate placed before its existing predicates. The slash inside 'a/b' must not split a
		// step, and an empty @text value is kept.
		assertEquals("/st:*[@class='android.widget.FrameLayout']/st:*[@class='android.widget.Button'][@text='a/b']",
				STXPathTransformers.transformAndroid(false,
						"/hierarchy/st:android.widget.FrameLayout/st:android.widget.Button[@text='a/b']"));
		assertEquals("/st:*[@class='A'][@text='']/st:*[@class='B'][@text='b']",
				STXPathTransformers.transformAndroid(false, "/st:A[@text='']/st:B[@text='b']"));
	}

	@Test
	public void transformIOS() {
		// With all flags false, the element name becomes an XCElementType predicate, @type becomes
		// @XCElementType and @visible becomes @onScreen. With the second flag true, the test
		// expects @class and @text in place of the element name and @name.
		assertEquals("//*[@XCElementType='XCUIElementTypeButton'][@XCElementType='x' and @onScreen='true']",
				STXPathTransformers.transformIOS(false, false, false,
						"//XCUIElementTypeButton[@type='x' and @visible='true']"));
		assertEquals("//*[@class='A'][@text='a' and @onScreen='true']/*[@class='B'][@text='b' and @onScreen='true']",
				STXPathTransformers.transformIOS(false, true, false,
						"//A[@name='a' and @visible='true']/B[@name='b' and @visible='true']"));
	}

	@Test
	public void transformScriptXpath() {
		// @nodeName becomes a local-name() test and @text becomes text(). The result is a union
		// whose first branch upper-cases the name with translate and whose second compares it as
		// written, so the second test checks only the part after " | ".
		assertEquals("//*[translate(local-name(), 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')='BUTTON'"
				+ " and text()='OK'] | //*[local-name()='BUTTON' and text()='OK']",
				STXPathTransformers.transformScriptXpath("//*[@nodeName='BUTTON' and @text='OK']"));
		assertEquals("//*[local-name()='DIV' and text()='a']/*[local-name()='SPAN' and text()='b']",
				STXPathTransformers.transformScriptXpath("//*[@nodeName='DIV' and @text='a']/*[@nodeName='SPAN' and @text='b']")
						.split(" \\| ")[1]);
	}
}
