/*
 * Runs the same call helpers as MiscPolicyTest under strict enforcement. Even property reads that
 * the relaxed setup allows are refused, and the JSObject call is refused because the package
 * setting is left at its default.
 */
package com.minezo.iwss.jscan.runtime;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.MiscPolicyTest.getProperty;
import static com.minezo.iwss.jscan.runtime.MiscPolicyTest.misc;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;

/** Strict enforcement; vendor packages blocked by default. */
public class MiscStrictPolicyTest
{
	@BeforeClass
	public static void startSession()
	{
		Session.setAppletInstance(null, "misc.no_user_interaction=true\nmisc.strict_enforcement=true\n", null);
	}

	@Test
	public void strictRefusesEveryProperty()
	{
		assertRefused("invoke the java/lang/System.getProperty() operation on java.version", getProperty("java.version"));
		assertRefused("invoke the java/lang/System.getProperty() operation on my.setting", getProperty("my.setting"));
		assertRefused("invoke netscape/javascript/JSObject#getWindow()", misc("netscape/javascript/JSObject", "getWindow", "(Ljava/applet/Applet;)Lnetscape/javascript/JSObject;", (Object) null));
	}
}
