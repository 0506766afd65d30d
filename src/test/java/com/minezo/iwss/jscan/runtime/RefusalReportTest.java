/*
 * Runs a local HTTP server as the applet's origin to check reporting without user interaction. A
 * refused file read sends a GET report to the origin, and the second refusal reaches the offence
 * limit of two and stops the applet. The handler queues each request's method, path and raw query;
 * nextReport takes one and splits it into the path and decoded parameters. Tests run in name order
 * because the offence count carries over between them.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.TextArea;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Without user interaction: each refusal is reported to the origin, and the offence limit stops the applet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RefusalReportTest
{
	/**
	 * A subclass of its own, so the report's class parameter has a distinct name to check.
	 */
	public static class GameApplet extends Applet
	{
	}

	private static final GameApplet APPLET = new GameApplet();
	/**
	 * Filled by the server's handler thread and drained by the test thread; blocking lets
	 * nextReport wait.
	 */
	private static final BlockingQueue<String> REPORTS = new LinkedBlockingQueue<String>();
	private static HttpServer origin;
	private static String originUri;

	@BeforeClass
	public static void startSession() throws Exception
	{
		// Port 0 picks a free port on loopback; the real port is read back to build originUri.
		origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				REPORTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
				// A length of -1 sends headers with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		origin.start();
		// The "/site" path shows up as the prefix of the report path in
		// a_refusalIsReportedToTheOrigin.
		originUri = "http://localhost:" + origin.getAddress().getPort() + "/site";
		// Unlike the unsized applet of the dialog test, this one has a size; after the stop its
		// first component is a TextArea.
		APPLET.setSize(300, 200);
		Session.setAppletInstance(APPLET,
			"misc.no_user_interaction=true\n"
				+ "misc.max_offense_cnt=2\n"
				+ "jscan.session.origin_uri=" + originUri + "\n"
				+ "jscan.session.policyname=RGVmYXVsdCBQb2xpY3k=\n",
			null);
	}

	@AfterClass
	public static void stopOrigin()
	{
		origin.stop(0);
	}

	private static Runnable read(final String path)
	{
		return new Runnable()
		{
			public void run()
			{
				FileIOPolicyRuntime.preFilter(newInstance("java/io/FileReader", "(Ljava/lang/String;)V", path));
			}
		};
	}

	private static List<String> nextReport() throws Exception
	{
		// The timeout turns a missing report into a failure instead of a hang.
		String report = REPORTS.poll(10, TimeUnit.SECONDS);
		if (report == null) fail("no report reached the origin");
		// The limit of 2 keeps any later '?' in the query; each '&' piece is decoded alone,
		// turning '+' into a space, e.g. "Reason=perform+a+read…" becomes "Reason=perform a
		// read…".
		String[] pathAndQuery = report.split("\\?", 2);
		List<String> parts = new ArrayList<String>();
		parts.add(pathAndQuery[0]);
		for (String param : pathAndQuery[1].split("&"))
		{
			parts.add(URLDecoder.decode(param, "UTF-8"));
		}
		return parts;
	}

	@Test
	public void a_refusalIsReportedToTheOrigin() throws Exception
	{
		// Offence one: the refusal comes back as a SecurityException on the test thread.
		assertTrue(PolicyTestSupport.refusal(read("/etc/shadow")) != null);
		List<String> report = nextReport();
		assertEquals("GET /site/com/minezo/iwss/jscan/runtime/Report", report.get(0));
		assertEquals("Reason=perform a read operation on file /etc/shadow", report.get(1));
		assertEquals("URI=" + originUri, report.get(2));
		assertEquals("class=" + GameApplet.class.getName(), report.get(3));
		assertEquals("Policyname=Default Policy", report.get(4));
	}

	@Test
	public void b_offenceLimitStopsTheApplet() throws Exception
	{
		// Offence two reaches max_offense_cnt=2, so the call throws AppletTrapStopError rather
		// than a SecurityException, and the refusal is still reported.
		Throwable thrown = new PolicyTestSupport.AppletCall(read("/etc/gshadow")).result();
		assertTrue(String.valueOf(thrown), thrown instanceof AppletTrapStopError);
		assertEquals("Reason=perform a read operation on file /etc/gshadow", nextReport().get(1));
		assertTrue(APPLET.getComponent(0) instanceof TextArea);
	}
}
