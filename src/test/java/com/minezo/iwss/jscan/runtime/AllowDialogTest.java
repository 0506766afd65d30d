/*
 * Tests the prompt that appears when the policy refuses an action: each test runs a filtered file
 * read on another thread through AppletCall, presses one of the prompt's buttons with press(), and
 * checks what the call ended with. The session is set once with a shared applet and a policy that
 * refuses file reads. Unlike FileIOPolicyTest, this policy does not set misc.no_user_interaction,
 * so the prompt appears. The methods run in name order, a to c, because c stops the applet, and
 * after that any filtered call ends its own thread.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Label;
import java.awt.TextArea;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.minezo.iwss.jscan.runtime.PolicyTestSupport.AppletCall;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user is asked about each refused action: Allow, Disallow or Stop Applet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AllowDialogTest
{
	/**
	 * One applet shared by all tests; c_ checks what it shows after the stop.
	 */
	private static final Applet APPLET = new Applet();

	@BeforeClass
	public static void startSession()
	{
		APPLET.setSize(300, 200);
		// A single label so the applet's content can be checked after the stop, when exactly one
		// TextArea must remain.
		APPLET.add(new Label("the applet's own content"));
		Session.setAppletInstance(APPLET, "file.read.state=false\n", null);
	}

	private static Runnable read(final String path)
	{
		return new Runnable()
		{
			public void run()
			{
				// The check that runs before new FileInputStream(path).
				FileIOPolicyRuntime.preFilter(newInstance("java/io/FileInputStream", "(Ljava/lang/String;)V", path));
			}
		};
	}

	@Test
	public void a_allowLetsTheCallGoAhead() throws Exception
	{
		AppletCall applet = new AppletCall(read("/etc/hostname"));
		assertEquals(Arrays.asList("APPLET ALERT", "The applet is attempting to perform a read operation on file /etc/hostname",
			"Allow", "Disallow", "Stop Applet"), press("Allow"));
		// A null result means the filtered call finished without throwing.
		assertNull(applet.result());
	}

	@Test
	public void b_disallowRefusesTheCall() throws Exception
	{
		AppletCall applet = new AppletCall(read("/etc/hostname"));
		press("Disallow");
		Throwable thrown = applet.result();
		assertTrue(thrown instanceof SecurityException);
		// The refusal message is built by PolicyTestSupport from the same action text the prompt
		// showed.
		assertEquals(PolicyTestSupport.refusedMessage("perform a read operation on file /etc/hostname"), thrown.getMessage());
	}

	@Test
	public void c_stopAppletStopsAppletsAndTheirThreads() throws Exception
	{
		final Thread worker = new Thread()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		};
		CallContext start = call(CallContext.INVOKEVIRTUAL, "java/lang/Thread", "start", "()V", worker);
		// Starting the thread between preFilter and postFilter of a Thread.start call lets the
		// runtime know about this thread, so Stop Applet can reach it.
		ThreadPolicyRuntime.preFilter(start);
		worker.start();
		ThreadPolicyRuntime.postFilter(start);

		AppletCall applet = new AppletCall(read("/etc/hostname"));
		press("Stop Applet");
		Throwable thrown = applet.result();
		// The thread that asked gets AppletTrapStopError with the default stop message instead of
		// a SecurityException.
		assertTrue(String.valueOf(thrown), thrown instanceof AppletTrapStopError);
		assertEquals(Msgs.getDefaultMsg(Msgs.A_POLICY_STOP_ERROR), thrown.getMessage());

		worker.join(5000);
		assertFalse(worker.isAlive());
		// The applet's own label has been replaced by the termination notice.
		Component[] shown = APPLET.getComponents();
		assertEquals(1, shown.length);
		assertEquals("The applet has been terminated because it was attempting to perform an action "
			+ "that violates corporate security policy.", ((TextArea) shown[0]).getText());

		// once stopped, any further filtered call stops its own thread
		assertTrue(new AppletCall(read("/tmp/x")).result() instanceof ThreadDeath);
	}
}
