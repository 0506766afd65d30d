/*
 * Checks ThreadPolicyRuntime against a session that allows at most one active thread. A second
 * Thread.start is refused while the first thread still runs, and is allowed again once that thread
 * has ended. Constructing a ThreadGroup is refused in preFilter alone.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;

public class ThreadPolicyTest
{
	@BeforeClass
	public static void startSession()
	{
		// The settings are loaded once for the whole class, so both tests share this session;
		// thread_num_max=1 is what makes the second start in the count test be refused.
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "thread.thread_num_limited=true\n"
				+ "thread.thread_num_max=1\n",
			null);
	}

	/**
	 * The real t.start() runs between the two filters on a CallContext for an invokevirtual of
	 * Thread.start()V with t as receiver; if preFilter throws, neither t.start() nor postFilter
	 * runs.
	 */
	private static Runnable start(final Thread t)
	{
		return new Runnable()
		{
			public void run()
			{
				CallContext ctx = call(CallContext.INVOKEVIRTUAL, "java/lang/Thread", "start", "()V", t);
				ThreadPolicyRuntime.preFilter(ctx);
				t.start();
				ThreadPolicyRuntime.postFilter(ctx);
			}
		};
	}

	@Test
	public void threadCountIsLimitedWhileThreadsLive() throws Exception
	{
		// The latch keeps the first thread alive until countDown, so the second start is checked
		// while one thread is active; join then makes sure it has ended before the third start.
		final CountDownLatch release = new CountDownLatch(1);
		Thread first = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					release.await();
				}
				catch (InterruptedException e)
				{
				}
			}
		});
		assertAllowed(start(first));
		assertRefused("have more than 1 active threads", start(new Thread()));

		release.countDown();
		first.join();
		assertAllowed(start(new Thread()));
	}

	@Test
	public void threadGroupsAreRefused()
	{
		assertRefused("create new thread groups", new Runnable()
		{
			public void run()
			{
				ThreadPolicyRuntime.preFilter(newInstance("java/lang/ThreadGroup", "(Ljava/lang/String;)V", "mine"));
			}
		});
	}
}
