/*
 * Drives the refusal dialogs against a real Applet. Each test starts the exec filter on its own
 * thread through AppletCall; the test thread polls for the showing dialog, records its texts and
 * presses a button. Method order is fixed by name so that the "No" case runs before the "Yes" case
 * stops the applet.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.minezo.iwss.jscan.runtime.PolicyTestSupport.AppletCall;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Refused actions are refused, and the user is told and asked whether to stop the applet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotifyDialogTest
{
	/** Too small to show the notice in its own area. */
	private static final Applet APPLET = new Applet();

	@BeforeClass
	public static void startSession()
	{
		Session.setAppletInstance(APPLET, "misc.prompt_user=no\n", null);
	}

	private static Runnable exec()
	{
		return new Runnable()
		{
			public void run()
			{
				MiscPolicyRuntime.preFilter(PolicyTestSupport.call(CallContext.INVOKEVIRTUAL, "java/lang/Runtime", "exec", "(Ljava/lang/String;)Ljava/lang/Process;", null, "calc"));
			}
		};
	}

	@Test
	public void a_noKeepsTheAppletRunning() throws Exception
	{
		// AppletCall starts its thread in the constructor, so the dialog comes up while press
		// polls for it.
		AppletCall applet = new AppletCall(exec());
		assertEquals(Arrays.asList("APPLET ALERT", "The applet is attempting to run the following executable: calc",
			"Do you want to stop the applet now?", "Yes", "No"), press("No"));
		// Answering No still ends the call with a SecurityException; only the stop is skipped.
		assertTrue(applet.result() instanceof SecurityException);
	}

	@Test
	public void b_yesStopsTheAppletWithAnAlert() throws Exception
	{
		AppletCall applet = new AppletCall(exec());
		// Yes leads to a second dialog; pressing its OK ends the call with AppletTrapStopError and
		// leaves the applet with no components.
		press("Yes");
		assertEquals(Arrays.asList("APPLET ALERT", "APPLET TERMINATED", "The applet has been terminated because it was "
			+ "attempting to perform an action that violates corporate security policy.", "OK"), press("OK"));
		assertTrue(applet.result() instanceof AppletTrapStopError);
		assertEquals(0, APPLET.getComponentCount());
	}
}
