/*
 * Checks that calls made through Method.invoke and Constructor.newInstance are judged by the
 * policy of the member they reach. File.delete goes to the file state-change rule, Runtime.exec to
 * the misc rule, and FileOutputStream construction to the write lists. The record's target is the
 * Method or Constructor; its arguments are the receiver and the argument array. Writes are allowed
 * except under dir/locked. Two tests run preFilter, set a result and then postFilter, the order
 * around the real call.
 */
package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;

public class ReflectionPolicyTest
{
	/**
	 * These match the real signatures of Method.invoke and Constructor.newInstance, so the records
	 * look like those the instrumented code makes.
	 */
	private static final String INVOKE_DESC = "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;";
	private static final String NEW_INSTANCE_DESC = "([Ljava/lang/Object;)Ljava/lang/Object;";

	private static String dir;

	@BeforeClass
	public static void startSession() throws Exception
	{
		dir = PolicyTestSupport.tempDir().getPath();
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "file.write.state=true\n"
				+ "file.write.ex_list=" + dir + "/locked/*\n"
				+ "file.nondestructive.state=true\n",
			null);
	}

	/** Method.invoke(receiver, args) as the applet calls it. */
	private static Runnable invoke(final Method method, final Object receiver, final Object... args)
	{
		return new Runnable()
		{
			public void run()
			{
				// receiver and args become two arguments: getArg(0) is the receiver and getArg(1)
				// is the argument array, whose boxed values are not converted by call().
				ReflectionPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", INVOKE_DESC, method, receiver, args));
			}
		};
	}

	private static Runnable newInstance(final Constructor ctor, final Object... args)
	{
		return new Runnable()
		{
			public void run()
			{
				// The cast passes the array as newInstance's single Object[] argument; without it
				// the elements would be spread.
				ReflectionPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/lang/reflect/Constructor", "newInstance", NEW_INSTANCE_DESC, ctor, (Object) args));
			}
		};
	}

	@Test
	public void reflectedCallsAreJudgedByTheirOwnPolicy() throws Exception
	{
		File f = new File(dir, "a.txt");
		assertRefused("perform a \"delete\" state change operation on file " + f.getPath(), invoke(File.class.getMethod("delete"), f));
		assertAllowed(invoke(File.class.getMethod("exists"), f));
		assertRefused("run the following executable: ls", invoke(Runtime.class.getMethod("exec", String.class), Runtime.getRuntime(), "ls"));
	}

	@Test
	public void constructorsAreJudgedWithTheirArguments() throws Exception
	{
		Constructor<FileOutputStream> byName = FileOutputStream.class.getConstructor(String.class, boolean.class);
		// The same constructor is refused under locked/ with append true and allowed directly in
		// dir with false.
		assertRefused("perform a write operation on file " + dir + "/locked/out.txt", newInstance(byName, dir + "/locked/out.txt", Boolean.TRUE));
		assertAllowed(newInstance(byName, dir + "/out.txt", Boolean.FALSE));
		assertRefused("perform a write operation on file " + dir + "/locked/f.txt",
			newInstance(FileOutputStream.class.getConstructor(File.class), new File(dir, "locked/f.txt")));
	}

	@Test
	public void primitiveArgumentsAreUnboxed() throws Exception
	{
		// The 3 stays a boxed Integer inside the array, yet the reflected exit is still recognised
		// and refused, while valueOf(int) passes.
		assertRefused("invoke the java/lang/System.exit() operation", invoke(System.class.getMethod("exit", int.class), null, 3));
		assertAllowed(invoke(String.class.getMethod("valueOf", int.class), null, 3));
	}

	@Test
	public void postFilterCompletesTheReflectedCall() throws Exception
	{
		final File f = new File(dir, "b.txt");
		final CallContext ctx = call(CallContext.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", INVOKE_DESC,
			File.class.getMethod("getCanonicalPath"), f, new Object[0]);
		// preFilter runs before the result is stored and postFilter after, as around a real call;
		// the path result of getCanonicalPath is allowed.
		ReflectionPolicyRuntime.preFilter(ctx);
		ctx.setResult((Object) f.getPath());
		assertAllowed(new Runnable()
		{
			public void run()
			{
				ReflectionPolicyRuntime.postFilter(ctx);
			}
		});
	}

	@Test
	public void postFilterChecksTheConstructedUrl() throws Exception
	{
		// No network host is configured in this session, so once the constructed URL is set as the
		// result, postFilter refuses it.
		final CallContext ctx = call(CallContext.INVOKEVIRTUAL, "java/lang/reflect/Constructor", "newInstance", NEW_INSTANCE_DESC,
			URL.class.getConstructor(String.class), (Object) new Object[] { "http://other.invalid/" });
		ReflectionPolicyRuntime.preFilter(ctx);
		ctx.setResult((Object) new URL("http://other.invalid/"));
		assertRefused("connect to http://other.invalid/", new Runnable()
		{
			public void run()
			{
				ReflectionPolicyRuntime.postFilter(ctx);
			}
		});
	}
}
