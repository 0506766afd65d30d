/*
 * Enforces a network policy on intercepted java.net calls. _preFilter and _postFilter match each
 * call against the MethodRefMatcher set and send it either to a local-bind check or to a host
 * check through allow, calling stopAction when the policy denies it. allow treats the session's
 * origin host on its own terms. Any other host is checked against one semicolon-separated list,
 * which counts as exclusions or inclusions depending on connect_other. All policy values are read
 * once in the constructor into final fields. Static URL helpers decide whether a URL names a local
 * file, and such URLs go to the file I/O policy instead of the host check.
 */
package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public final class NetworkPolicyRuntime
    extends PolicyRuntime
{
	public static final String CFG_NETWORK_BIND_ENABLE = "bind_enable";
	public static final String CFG_NETWORK_CONNECT_SOURCE_BOOL = "connect_src";
	public static final String CFG_NETWORK_CONNECT_OTHER_BOOL = "connect_other";
	public static final String CFG_NETWORK_CONNECT_EXCLUDED_DOMAINS_LIST = "connect_ex_dom_list";
	public static final String CFG_NETWORK_CONNECT_INCLUDED_DOMAINS_LIST = "connect_in_dom_list";

	public static final String LOCALHOST_NAME = "localhost";
	public static final String LOOPBACK_IPADDR = "127.0.0.1";

	public static final String URL_PROTOCOL_FILE = "file";

	public static final String CLASS_INETADDRESS = "java.net.InetAddress";
	public static final String CLASS_INETSOCKETADDRESS = "java.net.InetSocketAddress";
	public static final String METH_INETSOCKETADDRESS_GETADDRESS = "getAddress";
	public static final String METH_INETSOCKETADDRESS_GETHOSTNAME = "getHostName";

	public static final String PROP_PREFIX = "net";
	public static final String NAME = "Network";

	public static final String URL_PROTOCOL_FTP = "ftp";
	public static final String URL_PROTOCOL_JAR = "jar";


	/**
	 * Session origin URI, or null when the property is unset; a null origin makes matchOrigin
	 * return false for every host.
	 */
	private final String m_originURI;
	private final String m_originHost;
	/**
	 * Resolved once at construction; null when the origin host is null or unresolvable, in which
	 * case origin matching can only succeed by host string.
	 */
	private final InetAddress m_originInetAddress;

	private final boolean m_localBindEnabled;
	private final boolean m_connectToOriginEnabled;
	private final boolean m_connectToOtherEnabled;
	/**
	 * Semicolon-separated host patterns, read in the constructor: exclusions when
	 * m_connectToOtherEnabled is true, inclusions otherwise.
	 */
	private final String m_otherDomainsExceptions;

	public static final String FULLCLASSPATH = classNameSlashNotation(NetworkPolicyRuntime.class);

	public static final NetworkPolicyRuntime.Factory FACT = new NetworkPolicyRuntime.Factory(NAME);

	/**
	 * Created with the java/net/ prefix; every matcher below is made from this set.
	 */
	public static final MethodRefMatcher.Set MATCHERS = new MethodRefMatcher.Set("java/net/");

	/**
	 * Matches any ServerSocket constructor; _preFilter tests the int-port form first, so this
	 * branch only sees the other constructors.
	 */
	public static final MethodRefMatcher MATCH_SERVER_SOCKET_INIT = MATCHERS.make("java/net/ServerSocket", "<init>");
	/**
	 * The descriptor pattern (I* selects constructors whose first parameter is an int, the port.
	 */
	public static final MethodRefMatcher MATCH_SERVER_SOCKET_INIT_I = MATCHERS.make("java/net/ServerSocket", "<init>",
					   "(I*");
	public static final MethodRefMatcher MATCH_SERVER_SOCKET_BIND = MATCHERS.make("java/net/ServerSocket", "bind",
		"(Ljava/net/SocketAddress;*");
	public static final MethodRefMatcher MATCH_SOCKET_INIT_INETADDR = MATCHERS.make("java/net/Socket", "<init>",
		"(Ljava/net/InetAddress;*");
	public static final MethodRefMatcher MATCH_SOCKET_INIT_STRING = MATCHERS.make("java/net/Socket", "<init>",
		"(Ljava/lang/String;*");
	public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_INIT_I = MATCHERS.make("java/net/DatagramSocket",
			"<init>", "(I*");
	public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_SEND = MATCHERS.make("java/net/DatagramSocket", "send");
	public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_RECEIVE = MATCHERS.make("java/net/DatagramSocket",
			"receive");
	public static final MethodRefMatcher MATCH_URL_CONNECTION_INIT = MATCHERS.make("java/net/URLConnection", "<init>");
	public static final MethodRefMatcher MATCH_URL_CONNECTION_CONNECT = MATCHERS.make("java/net/URLConnection",
			"connect");
	public static final MethodRefMatcher MATCH_URL_INIT = MATCHERS.make("java/net/URL", "<init>");
	/**
	 * One matcher covering the three URL methods that open a connection or fetch content.
	 */
	public static final MethodRefMatcher MATCH_URL_OPEN = MATCHERS.make("java/net/URL", new String[]
								      { "openConnection", "openStream", "getContent" });

	/**
	 * The key for the domain list depends on connect_other, so m_connectToOtherEnabled must be
	 * assigned before m_otherDomainsExceptions. Defaults: binding off, origin connections on,
	 * other hosts off, empty list.
	 */
	NetworkPolicyRuntime(final Session session)
	{
		super(NAME, PROP_PREFIX, session);

		m_originURI = getStrProp("jscan.session.origin_uri", null);
		m_originHost = getHostFromURI(m_originURI); // this may be hostname or ip address
		m_originInetAddress = getInetAddr(m_originHost);

		m_localBindEnabled = getBoolPolicyProp(CFG_NETWORK_BIND_ENABLE, false);

		m_connectToOriginEnabled = getBoolPolicyProp(CFG_NETWORK_CONNECT_SOURCE_BOOL, true);

		m_connectToOtherEnabled = getBoolPolicyProp(CFG_NETWORK_CONNECT_OTHER_BOOL, false);
		m_otherDomainsExceptions = getStrPolicyProp(m_connectToOtherEnabled
				? CFG_NETWORK_CONNECT_EXCLUDED_DOMAINS_LIST
				: CFG_NETWORK_CONNECT_INCLUDED_DOMAINS_LIST, "");
	}

	/**
	 * Either argument may be null. Example: with connect_other false and list "*.example.com",
	 * host "a.example.com" is allowed and every other non-origin host is refused; with
	 * connect_other true the same list refuses only that domain.
	 */
	private boolean allow(final String hostStr, final InetAddress inetAddr)
	{
		// the host is the session origin
		if (matchOrigin(hostStr, inetAddr))
		{
			return m_connectToOriginEnabled;
		}

		// any other host: the list holds exclusions when other hosts are allowed, inclusions otherwise
		if (m_connectToOtherEnabled)
		{
			return !matchList(hostStr, inetAddr, m_otherDomainsExceptions);
		}

		return matchList(hostStr, inetAddr, m_otherDomainsExceptions);
	}

	/**
	 * Resolves the name so allow can compare both string and address; an unresolvable name gives a
	 * null address, leaving only the string to match.
	 */
	private boolean allowHostName(final String hostStr)
	{
		final InetAddress inetAddr = getInetAddr(hostStr);
		return allow(hostStr, inetAddr);
	}

	/**
	 * Uses the address's host name, which may need a reverse lookup; a null address or a
	 * SecurityException leaves the name null, so only the address takes part.
	 */
	private boolean allowInetAddr(final InetAddress inetAddr)
	{
		final String hostStr = getHostNameFromInetAddr(inetAddr);
		return allow(hostStr, inetAddr);
	}

	/**
	 * The endpoint is passed as a plain Object; its host name and address are read through
	 * PolicyRuntime helpers given the InetSocketAddress class and method names.
	 */
	private void checkInetSocketAddr(final Object endpoint)
	{
		final String hostFromEndpoint = PolicyRuntime.invokeStringGetter(endpoint, CLASS_INETSOCKETADDRESS,
				METH_INETSOCKETADDRESS_GETHOSTNAME);

		final Object maybeAddrObj = PolicyRuntime.invokeZeroArgMethod(endpoint, CLASS_INETSOCKETADDRESS,
					METH_INETSOCKETADDRESS_GETADDRESS, CLASS_INETADDRESS);

		final boolean hostFromEndpointIsNull = (hostFromEndpoint == null);
		final boolean actualAddressIsNull = (maybeAddrObj == null);
		if (hostFromEndpointIsNull && actualAddressIsNull)
		{
			// unspecified end point: treated as a local bind
			if (!m_localBindEnabled)
			{
				stopAction("instr.action.bind_local_unspec");
			}
		}
		else if (!allow(hostFromEndpoint, (InetAddress) maybeAddrObj))
		{
			stopAction("instr.action.connect", endpoint.toString());
		}
	}

	/**
	 * Local file URLs are handed to the file I/O policy with the same call context instead of a
	 * host check; all other URLs are judged by their host name.
	 */
	private void checkURL(final URL url, final CallContext context)
	{
		if (isLocalFileProtocol(url))
		{
			PolicyRuntime.preFilter(context, FileIOPolicyRuntime.FACT);
		}
		else
		{
			final String urlHostString = url.getHost();
			if (!allowHostName(urlHostString))
			{
				stopAction("instr.action.connect", url.toString());
			}
		}
	}

	/**
	 * For a jar URL, getFile holds the nested archive URL followed by the entry path, so cutting
	 * at the first "!/" leaves the archive URL. Example: jar:file:/a/b.jar!/x/Y.class gives
	 * file:/a/b.jar. Returns null when the rest is not a valid URL.
	 */
	private static URL fileUrlFromJarUrl(final URL url)
	{
		final String s = url.getFile();

		int endOfFileNamePos = s.indexOf("!/");

		// jar file uri without the part denoting the entry inside the archive
		final String origFileUri = (endOfFileNamePos != -1 ? s.substring(0, endOfFileNamePos) : s);

		try
		{
			return new URL(origFileUri);
		}
		catch (MalformedURLException mue)
		{
			return null;
		}
	}

	/**
	 * Returns a platform file path for file and ftp URLs, and for jar URLs whose archive is a file
	 * URL; any other protocol, or an unparsable jar URL, gives null. Example: jar:file:/a/b.jar!/x
	 * gives /a/b.jar on a system whose separator is '/'.
	 */
	public static String getFileProtocolFilename(URL url)
	{
		if (url == null)
		{
			return null;
		}
		final String protocol = url.getProtocol();
		if (!URL_PROTOCOL_FILE.equalsIgnoreCase(protocol) && !URL_PROTOCOL_FTP.equalsIgnoreCase(protocol))
		{
			if (!URL_PROTOCOL_JAR.equalsIgnoreCase(protocol))
			{
				return null;
			}
			url = fileUrlFromJarUrl(url);
			if (url == null)
			{
				return null;
			}
			if (!URL_PROTOCOL_FILE.equalsIgnoreCase(url.getProtocol()))
			{
				return null;
			}
		}
		return toNormalFilePath(url.getFile());
	}

	/**
	 * Textual IP address, or null for a null input or a SecurityException.
	 */
	private static String getHostAddrFromInetAddr(final InetAddress inetAddr)
	{
		if (inetAddr == null)
		{
			return null;
		}
		try
		{
			return inetAddr.getHostAddress();
		}
		catch (final SecurityException se)
		{
			return null;
		}
	}

	/**
	 * Any parse failure of the origin URI, such as an unknown protocol, gives null.
	 */
	private static String getHostFromURI(final String uri)
	{
		if (uri == null)
		{
			return null;
		}
		try
		{
			return new URL(uri).getHost();
		}
		catch (final Exception e)
		{
			return null;
		}
	}

	private static String getHostNameFromInetAddr(final InetAddress inetAddr)
	{
		if (inetAddr == null)
		{
			return null;
		}
		try
		{
			return inetAddr.getHostName();
		}
		catch (final SecurityException se)
		{
			return null;
		}
	}

	/**
	 * Unresolvable names and denied lookups both give null instead of an exception, which callers
	 * treat as "no address".
	 */
	private static InetAddress getInetAddr(final String host)
	{
		if (host == null)
		{
			return null;
		}
		try
		{
			return InetAddress.getByName(host);
		}
		catch (final UnknownHostException uhe)
		{
			return null;
		}
		catch (final SecurityException se)
		{
			return null;
		}
	}

	private static InetAddress getLocalhostInetAddr()
	{
		try
		{
			return InetAddress.getLocalHost();
		}
		catch (final UnknownHostException uhe)
		{
			return null;
		}
		catch (final SecurityException se)
		{
			return null;
		}
	}

	/**
	 * True for file, ftp and file-backed jar URLs, by reusing the filename extraction.
	 */
	public static boolean isFileProtocol(URL url)
	{
		return getFileProtocolFilename(url) != null;
	}

	public static boolean isLocal(URL url)
	{
		if (url == null)
		{
			return false;
		}
		String host;
		String protocol = url.getProtocol();
		if (URL_PROTOCOL_JAR.equalsIgnoreCase(protocol))
		{
			url = fileUrlFromJarUrl(url);
			if (url == null)
			{
				return false;
			}
		}
		host = url.getHost();

		if (host == null || host.length() == 0) // no host given -> local file
		{
			return true;
		}

		if (LOCALHOST_NAME.equalsIgnoreCase(host))
		{
			return true;
		}
		if (LOOPBACK_IPADDR.equalsIgnoreCase(host))
		{
			return true;
		}
		// When the local host cannot be resolved, the URL counts as not local.
		final InetAddress myAddr = getLocalhostInetAddr();
		if (myAddr == null)
		{
			return false;
		}
		else
		{
			return host.equals(myAddr.getHostName());
		}
	}

	public static boolean isLocalFileProtocol(final URL url)
	{
		if (url == null)
		{
			return false;
		}
		if (!isFileProtocol(url))
		{
			return false;
		}
		return isLocal(url);
	}

	/**
	 * Tests each token against the host name and its textual address. A lone "*" matches
	 * everything, even a host with neither name nor address, and an empty list matches nothing.
	 */
	private boolean matchList(final String hostName, final InetAddress inetAddress, final String list)
	{
		final String hostAddr = getHostAddrFromInetAddr(inetAddress);

		// StringTokenizer yields no empty tokens, so ";;" acts like a single separator.
		final StringTokenizer st = new StringTokenizer(list, ";");
		while (st.hasMoreTokens())
		{
			final String token = st.nextToken();
			if (token.equals("*"))
			{
				return true;
			}
			if (matchToken(token, hostName) || matchToken(token, hostAddr))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares the exact host string first, then the resolved address, so an IP-literal origin and
	 * a name resolving to that address both match.
	 */
	private boolean matchOrigin(final String hostName, final InetAddress inetAddress)
	{
		if (m_originURI == null)
		{
			return false;
		}

		if ((hostName != null) && hostName.equals(m_originHost))
		{
			return true;
		}

		return ((inetAddress != null) && inetAddress.equals(m_originInetAddress));
	}

	/**
	 * A "*." prefix matches the bare domain and any subdomain: "*.example.com" matches
	 * "example.com" and "a.example.com" but not "badexample.com", because the suffix tested keeps
	 * its leading dot. Other tokens need an exact, case-sensitive match.
	 */
	private static boolean matchToken(final String token, final String s)
	{
		if (s == null)
		{
			return false;
		}
		if (token.startsWith("*."))
		{
			return s.equals(token.substring(2, token.length()))
				   || s.endsWith(token.substring(1, token.length()));
		}
		return token.equals(s);
	}

	/**
	 * Forwards to PolicyRuntime together with FACT, the factory that builds instances of this
	 * class.
	 */
	public static void postFilter(final CallContext context)
	{
		PolicyRuntime.postFilter(context, NetworkPolicyRuntime.FACT);
	}

	public static void preFilter(final CallContext context)
	{
		PolicyRuntime.preFilter(context, NetworkPolicyRuntime.FACT);
	}

	/**
	 * Turns URL slashes into the platform separator and fixes Windows drive forms. Example on
	 * Windows: "/C|/dir" becomes "\C|\dir", then "\C:\dir", then "C:\dir"; on a '/' system "/C:/x"
	 * becomes "C:/x".
	 */
	public static String toNormalFilePath(final String fullFilePath)
	{
		String retstr = fullFilePath;
		if (File.separatorChar != '/')
		{
			retstr = fullFilePath.replace('/', File.separatorChar);
		}
		// Both drive checks read index 2, so shorter paths are returned after separator conversion
		// only.
		if (retstr.length() >= 3)
		{
			if (retstr.charAt(2) == '|')
			{
				// windows
				retstr = retstr.substring(0, 2) + ":"
						 + retstr.substring(3, retstr.length());
			}
			if ((retstr.charAt(0) == File.separatorChar) && (retstr.charAt(2) == ':'))
			{
				// windows
				retstr = retstr.substring(1);
			}
		}
		return retstr;
	}

	/**
	 * Runs after the call. A received packet's sender is only known once receive has filled the
	 * packet, and the new URL object is available as the call target.
	 */
	void _postFilter(final CallContext context)
	{
		if (MATCH_DATAGRAM_SOCKET_RECEIVE.match(context))
		{
			final DatagramPacket dp = (DatagramPacket) context.getArg(0).getObjectValue();
			final InetAddress inetAddr = dp.getAddress();
			if (!allowInetAddr(inetAddr))
			{
				stopAction("instr.action.receive_data", inetAddr.toString());
			}
		}
		else if (MATCH_URL_INIT.match(context))
		{
			checkURL((URL) context.getTarget(), context);
		}
	}

	/**
	 * Runs before the call. The int-port ServerSocket matcher must come before the general
	 * constructor matcher so the port can be reported, and calls matched by no branch return
	 * without a check.
	 */
	void _preFilter(final CallContext context)
	{
		if (MATCH_SERVER_SOCKET_INIT_I.match(context))
		{
			// The port only appears in the message; any port, including 0, counts as a local bind.
			final int port = context.getArg(0).getIntValue();
			if (!m_localBindEnabled)
			{
				stopAction("instr.action.bind_local", "" + port);
			}
		}
		else if (MATCH_SERVER_SOCKET_INIT.match(context))
		{
			if (!m_localBindEnabled)
			{
				stopAction("instr.action.bind_local_unspec");
			}
		}
		else if (MATCH_SOCKET_INIT_INETADDR.match(context))
		{
			final InetAddress inetAddr = (InetAddress) context.getArg(0).getObjectValue();
			if (!allowInetAddr(inetAddr))
			{
				stopAction("instr.action.connect", inetAddr.getHostName());
			}
		}
		else if (MATCH_SOCKET_INIT_STRING.match(context))
		{
			final String host = (String) context.getArg(0).getObjectValue();
			if (!allowHostName(host))
			{
				stopAction("instr.action.connect", host);
			}
		}
		else if (MATCH_DATAGRAM_SOCKET_INIT_I.match(context))
		{
			final int port = context.getArg(0).getIntValue();
			if (!m_localBindEnabled)
			{
				stopAction("instr.action.bind_local", "" + port);
			}
		}
		else if (MATCH_DATAGRAM_SOCKET_SEND.match(context))
		{
			final DatagramPacket dp = (DatagramPacket) context.getArg(0).getObjectValue();
			final InetAddress inetAddr = dp.getAddress();
			if (!allowInetAddr(inetAddr))
			{
				stopAction("instr.action.send_data", inetAddr.toString());
			}
		}
		else if (MATCH_SERVER_SOCKET_BIND.match(context))
		{
			checkInetSocketAddr(context.getArg(0).getObjectValue());
		}
		else
		{
			// Each of the three URL-related matchers yields the URL to check in its own way:
			// constructor argument, connection target or URL target.
			URL url = null;

			if (MATCH_URL_CONNECTION_INIT.match(context))
			{
				url = (URL) context.getArg(0).getObjectValue();
			}
			else if (MATCH_URL_CONNECTION_CONNECT.match(context))
			{
				url = ((URLConnection) context.getTarget()).getURL();
			}
			else if (MATCH_URL_OPEN.match(context))
			{
				url = (URL) context.getTarget();
			}
			else
			{
				return;
			}
			checkURL(url, context);
		}
	}


	/**
	 * Creates a NetworkPolicyRuntime per session; FACT above is built from it.
	 */
	static class Factory
		extends PolicyRuntime.Factory
	{
		Factory(final String name)
		{
			super(name);
		}

		PolicyRuntime make(final Session session)
		{
			return new NetworkPolicyRuntime(session);
		}
	}

}
