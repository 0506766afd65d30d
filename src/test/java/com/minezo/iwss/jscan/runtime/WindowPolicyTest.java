/*
 * Checks WindowPolicyRuntime's limit under a session that allows one window. Each open or close
 * goes through the filters only, and the test traces the count as windows are shown, hidden and
 * disposed. At the end it reads the session's active window count directly.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static org.junit.Assert.assertEquals;

public class WindowPolicyTest
{
	@BeforeClass
	public static void startSession()
	{
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "window.num_limited=true\n"
				+ "window.num_max=1\n",
			null);
	}

	/** The window call between its two filters, as the instrumented applet makes it. */
	private static Runnable windowCall(final String className, final String method, final String desc, final Window w, final Object... args)
	{
		return new Runnable()
		{
			public void run()
			{
				// Unlike the thread test, the real window call is never made: only the two filters
				// run. So the count can only come from the filters reading the method name and its
				// arguments (show, setVisible with true or false, dispose).
				CallContext ctx = call(CallContext.INVOKEVIRTUAL, className, method, desc, w, args);
				WindowPolicyRuntime.preFilter(ctx);
				WindowPolicyRuntime.postFilter(ctx);
			}
		};
	}

	@Test
	public void windowCountIsLimitedWhileWindowsAreOpen()
	{
		// Frame and JDialog constructors throw HeadlessException in a headless JVM, so this test
		// needs a display even though no window is ever really shown.
		Frame frame = new Frame();
		JDialog dialog = new JDialog();
		assertAllowed(windowCall("java/awt/Frame", "show", "()V", frame));
		assertRefused("have more than 1 active windows", windowCall("javax/swing/JDialog", "setVisible", "(Z)V", dialog, true));

		assertAllowed(windowCall("java/awt/Frame", "setVisible", "(Z)V", frame, false));
		assertAllowed(windowCall("javax/swing/JDialog", "setVisible", "(Z)V", dialog, true));
		assertRefused("have more than 1 active windows", windowCall("java/awt/Frame", "setVisible", "(Z)V", frame, true));

		assertAllowed(windowCall("javax/swing/JDialog", "dispose", "()V", dialog));
		assertAllowed(windowCall("java/awt/Frame", "setVisible", "(Z)V", frame, true));
		// Trace of the count: frame shown 1, dialog refused, frame hidden 0, dialog shown 1, frame
		// refused, dialog disposed 0, frame shown 1, which is the value expected here.
		assertEquals(1, Session.get().getActiveWindowsCount());
	}
}
