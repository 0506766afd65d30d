/*
 * Tests the file rules of the policy runtime: reads are refused except in the include list, writes
 * are allowed except in the exclude list, non-destructive File methods are allowed, and
 * destructive ones only under scratch. misc.no_user_interaction=true makes refusals immediate
 * instead of prompting. Each test wraps a FileIOPolicyRuntime.preFilter call in a Runnable and
 * hands it to assertAllowed or assertRefused with the expected action text. Every path sits under
 * a temporary dir set once for the class.
 */
package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertAllowed;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.assertRefused;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.call;
import static com.minezo.iwss.jscan.runtime.PolicyTestSupport.newInstance;
import static org.junit.Assert.assertEquals;

public class FileIOPolicyTest
{
	/**
	 * Temporary directory that all policy entries and tested paths sit under.
	 */
	private static String dir;

	@BeforeClass
	public static void startSession() throws Exception
	{
		dir = PolicyTestSupport.tempDir().getPath();
		Session.setAppletInstance(null,
			"misc.no_user_interaction=true\n"
				+ "file.read.state=false\n"
				+ "file.read.in_list=" + dir + "/pub/*;" + dir + "/tree/-;" + dir + "/exact.txt\n"
				+ "file.write.state=true\n"
				+ "file.write.ex_list=" + dir + "/locked/-\n"
				+ "file.nondestructive.state=yes\n"
				+ "file.destructive.in_list=" + dir + "/scratch/*\n",
			null);
	}

	static Runnable read(final String path)
	{
		return new Runnable()
		{
			public void run()
			{
				FileIOPolicyRuntime.preFilter(newInstance("java/io/FileInputStream", "(Ljava/lang/String;)V", path));
			}
		};
	}

	private static Runnable fileCall(final String method, final String desc, final File target)
	{
		return new Runnable()
		{
			public void run()
			{
				FileIOPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/io/File", method, desc, target));
			}
		};
	}

	@Test
	public void readIsAllowedOnlyInTheIncludeList()
	{
		assertAllowed(read(dir + "/pub/a.txt"));
		assertRefused("perform a read operation on file " + dir + "/secret.txt", read(dir + "/secret.txt"));
	}

	@Test
	public void includeEntriesMatchFilesDirectoriesAndTrees()
	{
		assertRefused("perform a read operation on file " + dir + "/pub/sub/a.txt", read(dir + "/pub/sub/a.txt"));
		assertAllowed(read(dir + "/tree/sub/deeper/a.txt"));
		assertAllowed(read(dir + "/exact.txt"));
		assertRefused("perform a read operation on file " + dir + "/exact.txt.bak", read(dir + "/exact.txt.bak"));
		// tree/- matches by path segment, so treehouse is not covered even though its name starts
		// with "tree".
		assertRefused("perform a read operation on file " + dir + "/treehouse/a", read(dir + "/treehouse/a"));
	}

	@Test
	public void pathsAreCanonicalBeforeMatching()
	{
		// The ".." is resolved before matching, so a path starting in pub that leads out of it is
		// refused, and the message shows the resolved path.
		assertRefused("perform a read operation on file " + dir + "/secret.txt", read(dir + "/pub/../secret.txt"));
		// "other/.." and the double slash collapse to pub/a.txt, which is allowed.
		assertAllowed(read(dir + "/other/../pub//a.txt"));
	}

	@Test
	public void writeIsAllowedUnlessExcluded()
	{
		final File locked = new File(dir, "locked/sub/out.txt");
		assertAllowed(new Runnable()
		{
			public void run()
			{
				FileIOPolicyRuntime.preFilter(newInstance("java/io/FileWriter", "(Ljava/lang/String;Z)V", dir + "/out.txt", Boolean.TRUE));
			}
		});
		assertRefused("perform a write operation on file " + locked.getPath(), new Runnable()
		{
			public void run()
			{
				// The File argument is the target here, and the message uses its getPath().
				FileIOPolicyRuntime.preFilter(newInstance("java/io/FileOutputStream", "(Ljava/io/File;)V", locked));
			}
		});
	}

	@Test
	public void randomAccessModeChoosesReadOrWrite()
	{
		assertAllowed(new Runnable()
		{
			public void run()
			{
				// Mode "r" is checked as a read, so pub is allowed.
				FileIOPolicyRuntime.preFilter(newInstance("java/io/RandomAccessFile", "(Ljava/lang/String;Ljava/lang/String;)V", dir + "/pub/a.db", "r"));
			}
		});
		assertRefused("perform a read operation on file " + dir + "/locked/a.db", new Runnable()
		{
			public void run()
			{
				// locked is excluded only for writes, but it is not in the read include list, so a
				// read there is refused as well.
				FileIOPolicyRuntime.preFilter(newInstance("java/io/RandomAccessFile", "(Ljava/lang/String;Ljava/lang/String;)V", dir + "/locked/a.db", "r"));
			}
		});
		assertRefused("perform a write operation on file " + dir + "/locked/a.db", new Runnable()
		{
			public void run()
			{
				// Mode "rw" is checked as a write and refused because locked is excluded.
				FileIOPolicyRuntime.preFilter(newInstance("java/io/RandomAccessFile", "(Ljava/lang/String;Ljava/lang/String;)V", dir + "/locked/a.db", "rw"));
			}
		});
	}

	@Test
	public void destructiveAndNonDestructiveFileMethods()
	{
		File secret = new File(dir, "secret.txt");
		// delete is destructive and allowed only under scratch, so secret.txt is refused.
		assertRefused("perform a \"delete\" state change operation on file " + secret.getPath(), fileCall("delete", "()Z", secret));
		assertAllowed(fileCall("delete", "()Z", new File(dir, "scratch/tmp.txt")));
		// exists, getName and getFreeSpace are non-destructive and allowed even on a file that
		// cannot be read.
		assertAllowed(fileCall("exists", "()Z", secret));
		assertAllowed(fileCall("getName", "()Ljava/lang/String;", secret));
		assertAllowed(fileCall("getFreeSpace", "()J", secret));
		assertRefused("perform a \"createTempFile\" state change operation", new Runnable()
		{
			public void run()
			{
				// A static call has a null receiver, so the refusal message names no file.
				FileIOPolicyRuntime.preFilter(call(CallContext.INVOKESTATIC, "java/io/File", "createTempFile", "(Ljava/lang/String;Ljava/lang/String;)Ljava/io/File;", null, null, ".tmp"));
			}
		});
	}

	@Test
	public void setReadOnlyIsDestructive()
	{
		File secret = new File(dir, "secret.txt");
		assertRefused("perform a \"setReadOnly\" state change operation on file " + secret.getPath(), fileCall("setReadOnly", "()Z", secret));
	}

	@Test
	public void fileUrlsAreReads() throws Exception
	{
		final URL pub = new URL("file:" + dir + "/pub/a.txt");
		final URL secret = new URL("jar:file:" + dir + "/secret.jar!/x/Y.class");
		assertAllowed(new Runnable()
		{
			public void run()
			{
				// openStream on a file URL is checked as a read of its path, here inside pub.
				FileIOPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/URL", "openStream", "()Ljava/io/InputStream;", pub));
			}
		});
		assertRefused("perform a read operation on file " + dir + "/secret.jar", new Runnable()
		{
			public void run()
			{
				// For a jar:file URL, the jar file itself, secret.jar, is the path checked.
				FileIOPolicyRuntime.preFilter(call(CallContext.INVOKESPECIAL, "java/net/URLConnection", "<init>", "(Ljava/net/URL;)V", null, secret));
			}
		});
		assertAllowed(new Runnable()
		{
			public void run()
			{
				try
				{
					// An http URL is not a file read, so the file rules let it through.
					FileIOPolicyRuntime.preFilter(call(CallContext.INVOKEVIRTUAL, "java/net/URL", "openStream", "()Ljava/io/InputStream;", new URL("http://www.example.org/secret.txt")));
				}
				catch (java.net.MalformedURLException e)
				{
					throw new AssertionError(e);
				}
			}
		});
		// The leading slash is dropped and "|" becomes ":", e.g. "/C|/dir/f" gives "C:/dir/f".
		assertEquals("C:/dir/f", NetworkPolicyRuntime.toNormalFilePath("/C|/dir/f"));
	}
}
