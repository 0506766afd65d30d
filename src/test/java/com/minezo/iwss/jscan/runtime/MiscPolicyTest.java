/*
 * Checks the miscellaneous policy filter under a relaxed setup. Launching processes, exiting and
 * loading native libraries are refused, some system properties may be read and others not, and
 * setting a property is refused. Each case wraps one call record in a Runnable through misc and
 * runs MiscPolicyRuntime.preFilter on it. The shared assertions then compare the SecurityException
 * message, or its absence, with the expected action text. The session is set up once before any
 * test runs.
 */
package com.minezo.iwss.jscan.runtime;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;

/** Relaxed enforcement; netscape packages unblocked. */
public class MiscPolicyTest
{
	@BeforeClass
	public static void startSession()
	{
		// Settings are newline-separated key=value lines; the second line is what lets the
		// JSObject call in vendorPackages through.
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "misc.block_netscape_pkgs=false\n",
			null);
	}

	/**
	 * The record is always INVOKESTATIC with a null target, even for instance methods such as
	 * Runtime.exec, so the filter has only class, method, descriptor and arguments to judge by.
	 */
	static Runnable misc(final String className, final String method, final String desc, final Object... args)
	{
		return new Runnable()
		{
			public void run()
			{
				MiscPolicyRuntime.preFilter(call(CallContext.INVOKESTATIC, className, method, desc, null, args));
			}
		};
	}

	static Runnable getProperty(String name)
	{
		return misc("java/lang/System", "getProperty", "(Ljava/lang/String;)Ljava/lang/String;", name);
	}

	@Test
	public void execAndExitAreRefused()
	{
		// The cast makes varargs pass the String[] as one argument instead of spreading it; the
		// refusal names only its first element.
		assertRefused("run the following executable: /bin/sh", misc("java/lang/Runtime", "exec", "([Ljava/lang/String;)Ljava/lang/Process;", (Object) new String[] { "/bin/sh", "-c", "id" }));
		assertRefused("run the following executable: calc", misc("java/lang/Runtime", "exec", "(Ljava/lang/String;)Ljava/lang/Process;", "calc"));
		assertRefused("invoke the java/lang/Runtime.exit() operation", misc("java/lang/Runtime", "exit", "(I)V", 0));
		assertRefused("invoke the java/lang/System.loadLibrary() operation on evil", misc("java/lang/System", "loadLibrary", "(Ljava/lang/String;)V", "evil"));
	}

	@Test
	public void relaxedPropertyRules()
	{
		assertAllowed(getProperty("java.version"));
		// Upper case still matches: "OS.NAME" passes while "JAVA.HOME" is refused, and
		// "java.secret" shows that a java. prefix alone is not enough.
		assertAllowed(getProperty("OS.NAME"));
		assertAllowed(getProperty("my.setting"));
		assertRefused("invoke the java/lang/System.getProperty() operation on user.home", getProperty("user.home"));
		assertRefused("invoke the java/lang/System.getProperty() operation on JAVA.HOME", getProperty("JAVA.HOME"));
		assertRefused("invoke the java/lang/System.getProperty() operation on java.secret", getProperty("java.secret"));
		assertRefused("invoke the java/lang/System.setProperty() operation on my.setting", misc("java/lang/System", "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", "my.setting", "x"));
	}

	@Test
	public void vendorPackages()
	{
		// Casting null to Object passes one null argument rather than a null argument array.
		assertRefused("invoke com/ms/security/PolicyEngine#assertPermission()", misc("com/ms/security/PolicyEngine", "assertPermission", "(Lcom/ms/security/PermissionID;)V", (Object) null));
		assertAllowed(misc("netscape/javascript/JSObject", "getWindow", "(Ljava/applet/Applet;)Lnetscape/javascript/JSObject;", (Object) null));
	}
}
