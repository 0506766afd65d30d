import com.minezo.iwss.jscan.runtime.CallContext;
import com.minezo.iwss.jscan.runtime.FileIOPolicyRuntime;
import com.minezo.iwss.jscan.runtime.Session;

/** Plays an instrumented applet: a policy session, then two file reads filtered before they run. */
public class PolicyExample
{
	public static void main(String[] args)
	{
		// Installs the policy before any call is filtered. Each setting is one key=value line,
		// separated by newlines.
		Session.setAppletInstance(null, "file.read.state=false\nfile.read.in_list=/tmp/-\nmisc.no_user_interaction=true\n", null);
		for (String path : new String[] { "/tmp/notes.txt", "/etc/passwd" })
		{
			// new FileInputStream(path), as the instrumented applet reports it
			CallContext call = new CallContext(CallContext.INVOKESPECIAL, "java/io/FileInputStream", "<init>", "(Ljava/lang/String;)V", null).addArg(path);
			try
			{
				// A refusal comes back as a SecurityException. A normal return means the read may
				// go ahead.
				FileIOPolicyRuntime.preFilter(call);
				System.out.println("allowed: read " + path);
			}
			catch (SecurityException e)
			{
				System.out.println("refused: read " + path + " (" + e.getClass().getSimpleName() + ")");
			}
		}
	}
}
