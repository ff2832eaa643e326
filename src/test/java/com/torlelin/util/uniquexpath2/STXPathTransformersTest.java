package com.torlelin.util.uniquexpath2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class STXPathTransformersTest {

	@Test
	public void transformAndroid() {
		assertEquals("/st:*[@class='android.widget.FrameLayout']/st:*[@class='android.widget.Button'][@text='a/b']",
				STXPathTransformers.transformAndroid(false,
						"/hierarchy/st:android.widget.FrameLayout/st:android.widget.Button[@text='a/b']"));
	}

	@Test
	public void transformIOS() {
		assertEquals("//*[@XCElementType='XCUIElementTypeButton'][@XCElementType='x' and @onScreen='true']",
				STXPathTransformers.transformIOS(false, false, false,
						"//XCUIElementTypeButton[@type='x' and @visible='true']"));
	}

	@Test
	public void transformScriptXpath() {
		assertEquals("//*[translate(local-name(), 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')='BUTTON'"
				+ " and text()='OK'] | //*[local-name()='BUTTON' and text()='OK']",
				STXPathTransformers.transformScriptXpath("//*[@nodeName='BUTTON' and @text='OK']"));
	}
}
