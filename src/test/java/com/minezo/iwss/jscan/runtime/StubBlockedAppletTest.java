/*
 * Checks where StubBlockedApplet puts its blocking notice on start(): at 200 by 100 the notice
 * becomes the text of the applet's first component, a TextArea; at 200 by 20 the test expects
 * press("OK") to report "APPLET ALERT", the notice and "OK", and the applet to be left with no
 * components.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.TextArea;
import java.util.Arrays;

import org.junit.Test;

import com.minezo.iwss.jscan.runtime.PolicyTestSupport.AppletCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StubBlockedAppletTest
{
	private static final String NOTICE = "The applet is identified to violate corporate security policy and is blocked";

	@Test
	public void noticeFillsTheAppletArea()
	{
		StubBlockedApplet applet = new StubBlockedApplet();
		// The size is set before start() because the two tests differ only in height, 100 against
		// 20, and that height alone decides which way the notice is shown.
		applet.setSize(200, 100);
		applet.start();
		assertEquals(NOTICE, ((TextArea) applet.getComponent(0)).getText());
	}

	@Test
	public void noticeInADialogWhenTheAreaIsTooSmall() throws Exception
	{
		final StubBlockedApplet applet = new StubBlockedApplet();
		applet.setSize(200, 20);
		AppletCall start = new AppletCall(new Runnable()
		{
			public void run()
			{
				applet.start();
			}
		});
		assertEquals(Arrays.asList("APPLET ALERT", NOTICE, "OK"), PolicyTestSupport.press("OK"));
		assertNull(start.result());
		assertEquals(0, applet.getComponentCount());
	}
}
