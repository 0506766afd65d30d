package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * What the tests share: calls as the instrumented applet makes them, and a user at the dialogs.
 */
final class PolicyTestSupport
{
	private PolicyTestSupport()
	{
	}

	/** A canonical temporary folder, so policy paths and canonical paths agree. */
	static File tempDir() throws IOException
	{
		// Where the temp folder's path goes through a symbolic link, the plain path and the
		// canonical path differ.
		return Files.createTempDirectory("policy").toFile().getCanonicalFile();
	}

	/**
	 * The instrumented code pushes the arguments last first, so getArg(0) is the first one; ints
	 * and booleans stand for primitive arguments.
	 */
	static CallContext call(int opcode, String className, String method, String desc, Object target, Object... args)
	{
		CallContext ctx = new CallContext(opcode, className, method, desc, null);
		for (int i = args.length - 1; i >= 0; i--)
		{
			// Integer and Boolean go to the primitive addArg overloads; other boxed types, such as
			// Long, stay objects.
			if (args[i] instanceof Integer) ctx.addArg(((Integer) args[i]).intValue());
			else if (args[i] instanceof Boolean) ctx.addArg(((Boolean) args[i]).booleanValue());
			else ctx.addArg(args[i]);
		}
		ctx.setTarget(target);
		return ctx;
	}

	static CallContext newInstance(String className, String desc, Object... args)
	{
		return call(CallContext.INVOKESPECIAL, className, "<init>", desc, null, args);
	}

	/** Runs the filter and returns the SecurityException's message, or null if the call was allowed. */
	static String refusal(Runnable filter)
	{
		try
		{
			filter.run();
			// Only a SecurityException counts as a refusal; any other exception escapes and fails
			// the test.
			return null;
		}
		catch (SecurityException e)
		{
			return e.getMessage();
		}
	}

	static void assertRefused(String expectedAction, Runnable filter)
	{
		// The whole message is compared, so changing the default wording in Msgs changes every
		// expected refusal.
		assertEquals(refusedMessage(expectedAction), refusal(filter));
	}

	/** The refusal's text: the policy's security-exception message around the action. */
	static String refusedMessage(String action)
	{
		// This uses the default message, so a session that overrides A_POLICY_SECURITY_EX would
		// not match.
		return MessageFormat.format(Msgs.getDefaultMsg(Msgs.A_POLICY_SECURITY_EX), action);
	}

	static void assertAllowed(Runnable filter)
	{
		assertEquals(null, refusal(filter));
	}

	/** Waits for a showing dialog with a button of this label, reads its texts and presses the button. */
	static List<String> press(final String buttonLabel) throws Exception
	{
		// Polls every 50 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				// Hidden dialogs, such as those already answered, are skipped.
				if (!(w instanceof Dialog) || !w.isShowing()) continue;
				final List<String> texts = new ArrayList<String>();
				final Button button = collect(w, buttonLabel, texts);
				if (button == null) continue;
				// The title comes first, then the texts in component order, depth first.
				texts.add(0, ((Dialog) w).getTitle());
				// The press runs on the event thread; this method returns without waiting for it
				// to be handled.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, buttonLabel));
					}
				});
				return texts;
			}
			Thread.sleep(50);
		}
		fail("no dialog with a \"" + buttonLabel + "\" button");
		return null;
	}

	private static Button collect(Container c, String buttonLabel, List<String> texts)
	{
		Button found = null;
		for (Component child : c.getComponents())
		{
			if (child instanceof Label) texts.add(((Label) child).getText());
			if (child instanceof TextComponent) texts.add(((TextComponent) child).getText());
			if (child instanceof Button)
			{
				texts.add(((Button) child).getLabel());
				// If several buttons carry the label, the last one found wins.
				if (buttonLabel.equals(((Button) child).getLabel())) found = (Button) child;
			}
			if (child instanceof Container)
			{
				Button inner = collect((Container) child, buttonLabel, texts);
				if (inner != null) found = inner;
			}
		}
		return found;
	}

	/** A filter call on an applet thread of its own; result() waits for it and returns what it threw. */
	static final class AppletCall extends Thread
	{
		private final Runnable m_filter;
		private Throwable m_thrown;

		AppletCall(Runnable filter)
		{
			m_filter = filter;
			// The thread starts as soon as it is constructed.
			start();
		}

		public void run()
		{
			try
			{
				m_filter.run();
			}
			catch (Throwable e)
			{
				// Catches Throwable so that Errors such as AppletTrapStopError are recorded too.
				m_thrown = e;
			}
		}

		Throwable result() throws InterruptedException
		{
			// Waits at most 30 seconds. If the call is still blocked, null comes back and the
			// test's instanceof check fails.
			join(30000);
			return m_thrown;
		}
	}
}
