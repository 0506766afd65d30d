/*
 * Checks the connection policy in the reverse setup: the origin host is off, other hosts are on
 * unless they match the exclusion pattern, and binding local ports is on. Socket connections reuse
 * NetworkPolicyTest.socket; the bind records are built here and go through
 * NetworkPolicyRuntime.preFilter.
 */
package com.minezo.iwss.jscan.runtime;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.NetworkPolicyTest.socket;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;

/** Other hosts allowed unless excluded; the origin refused; binding allowed. */
public class NetworkOpenPolicyTest
{
	@BeforeClass
	public static void startSession()
	{
		// With "*" as the include list, only the exclusion list and the origin rule decide the
		// cases below.
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "jscan.session.origin_uri=http://origin.invalid:8080/\n"
				+ "net.connect_src=false\n"
				+ "net.connect_other=true\n"
				+ "net.connect_ex_dom_list=*.blocked.invalid\n"
				+ "net.connect_in_dom_list=*\n"
				+ "net.bind_enable=true\n",
			null);
	}

	@Test
	public void otherHostsUnlessExcluded()
	{
		assertAllowed(socket("www.example.invalid"));
		assertRefused("connect to blocked.invalid", socket("blocked.invalid"));
		// "*.blocked.invalid" refuses the bare domain as well as its subdomains.
		assertRefused("connect to a.blocked.invalid", socket("a.blocked.invalid"));
		assertRefused("connect to origin.invalid", socket("origin.invalid"));
	}

	@Test
	public void bindingIsAllowed()
	{
		assertAllowed(new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(newInstance("java/net/DatagramSocket", "(I)V", 5353));
			}
		});
		assertAllowed(new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/ServerSocket", "bind", "(Ljava/net/SocketAddress;)V", null, new InetSocketAddress(9000)));
			}
		});
		// An unresolved address keeps its host name for the check; binding to it is judged like a
		// connection and refused with the address's toString in the text.
		final InetSocketAddress blocked = InetSocketAddress.createUnresolved("blocked.invalid", 9000);
		assertRefused("connect to " + blocked, new Runnable()
		{
			public void run()
			{
				NetworkPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/ServerSocket", "bind", "(Ljava/net/SocketAddress;)V", null, blocked));
			}
		});
	}
}
