package com.minezo.iwss.jscan.runtime;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.FileIOPolicyTest.read;

/** A session whose policy name is plain text, not base64. */
public class PlainPolicyNameTest
{
	private static String dir;

	@BeforeClass
	public static void startSession() throws Exception
	{
		dir = PolicyTestSupport.tempDir().getPath();
		// The session must load and enforce rules even when the policy name does not decode as
		// base64. file.read.state=false refuses every read outside in_list.
		Session.setAppletInstance(null,
			"jscan.session.policyname=Kiosk\n"
				+ "misc.no_user_interaction=true\n"
				+ "file.read.state=false\n"
				+ "file.read.in_list=" + dir + "/pub/*\n",
			null);
	}

	@Test
	public void callsAreStillJudgedByThePolicy()
	{
		assertAllowed(read(dir + "/pub/a.txt"));
		assertRefused("perform a read operation on file " + dir + "/secret.txt", read(dir + "/secret.txt"));
	}
}
