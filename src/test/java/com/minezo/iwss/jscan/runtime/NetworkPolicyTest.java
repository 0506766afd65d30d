/*
 * Checks a closed connection policy. Only the origin host and hosts matching the include list can
 * be reached, binding is refused, URL connections are judged by their host, and file: URLs go to
 * the file read policy. Helpers build constructor or virtual call records and run
 * NetworkPolicyRuntime.preFilter; one case runs postFilter on a URL that has just been
 * constructed. The temp folder is created before the session so it can go into the read list.
 */
package com.minezo.iwss.jscan.runtime;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;
import static org.junit.Assert.assertTrue;

/** Other hosts refused unless included; the origin allowed; no binding. */
public class NetworkPolicyTest
{
	/**
	 * Set once in startSession and used in both the read list and the file URLs of
	 * localFileUrlsGoToTheFilePolicy.
	 */
	private static String dir;

	@BeforeClass
	public static void startSession() throws Exception
	{
		dir = PolicyTestSupport.tempDir().getPath();
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "jscan.session.origin_uri=http://origin.invalid/applets/\n"
				+ "net.connect_in_dom_list=*.partner.invalid;10.1.2.3\n"
				+ "file.read.in_list=" + dir + "/-\n",
			null);
	}

	static Runnable socket(final String host)
	{
		return new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(newInstance("java/net/Socket", "(Ljava/lang/String;I)V", host, 80));
			}
		};
	}

	/**
	 * The URL is the record's target and there are no arguments. A malformed URL becomes an
	 * AssertionError, which refusal() does not catch, so a typo fails the test instead of passing
	 * as a refusal.
	 */
	static Runnable openConnection(final String url)
	{
		return new Runnable()
		{
			public void run()
			{
				try
				{
					NetworkPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/URL", "openConnection", "()Ljava/net/URLConnection;", new URL(url)));
				}
				catch (java.net.MalformedURLException e)
				{
					throw new AssertionError(e);
				}
			}
		};
	}

	@Test
	public void originAndIncludedDomainsOnly()
	{
		assertAllowed(socket("origin.invalid"));
		assertAllowed(socket("partner.invalid"));
		assertAllowed(socket("www.partner.invalid"));
		// "badpartner.invalid" ends in "partner.invalid" but not ".partner.invalid", so the
		// pattern matches only on a label boundary.
		assertRefused("connect to badpartner.invalid", socket("badpartner.invalid"));
		assertRefused("connect to other.invalid", socket("other.invalid"));
	}

	@Test
	public void addressesMatchTheListByNumber() throws Exception
	{
		final InetAddress listed = InetAddress.getByName("10.1.2.3");
		final InetAddress other = InetAddress.getByName("10.1.2.4");
		assertAllowed(new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(newInstance("java/net/Socket", "(Ljava/net/InetAddress;I)V", listed, 80));
			}
		});
		String refused = PolicyTestSupport.refusal(new Runnable()
		{
			public void run()
			{
				DatagramPacket packet = new DatagramPacket(new byte[1], 1, other, 53);
				NetworkPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/DatagramSocket", "send", "(Ljava/net/DatagramPacket;)V", null, packet));
			}
		});
		// Only the prefix and the address text followed by a space are checked, not the whole
		// message.
		assertTrue(refused, refused.startsWith("The Applet is not allowed to send data to ") && refused.contains("/10.1.2.4 "));
	}

	@Test
	public void bindingIsRefused()
	{
		assertRefused("bind local port 8080", new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(newInstance("java/net/ServerSocket", "(I)V", 8080));
			}
		});
		assertRefused("bind to a free local port", new Runnable()
		{
			public void run()
			{
				// The no-argument constructor, which takes any free port, is refused with its own
				// wording.
				NetworkPolicyRuntime.preFilter(newInstance("java/net/ServerSocket", "()V"));
			}
		});
	}

	@Test
	public void urlsAreJudgedByTheirHost()
	{
		assertAllowed(openConnection("http://www.partner.invalid/x"));
		assertRefused("connect to http://other.invalid/x", openConnection("http://other.invalid/x"));
		assertRefused("connect to http://other.invalid/y", new Runnable()
		{
			public void run()
			{
				try
				{
					// postFilter sees the constructed URL as the target, and the refusal names the
					// full URL.
					NetworkPolicyRuntime.postFilter(call(CallContext.INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", new URL("http://other.invalid/y"), "http://other.invalid/y"));
				}
				catch (java.net.MalformedURLException e)
				{
					throw new AssertionError(e);
				}
			}
		});
	}

	@Test
	public void localFileUrlsGoToTheFilePolicy()
	{
		assertAllowed(openConnection("file:" + dir + "/page.html"));
		assertRefused("perform a read operation on file /etc/passwd", openConnection("file:/etc/passwd"));
		assertRefused("perform a read operation on file /etc/passwd", openConnection("file://localhost/etc/passwd"));
	}
}
