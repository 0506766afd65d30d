/*
 * Holds the message keys used by the instrumentation and resolves a key to text. It asks a
 * subclass's localized lookup first and an English default table second. DEFAULTS is turned into a
 * lower-cased Hashtable once, when the class loads, so default lookups ignore case. getMsg rejects
 * null or empty keys, lower-cases the key for handleGetMsg, and falls back to getDefaultMsg.
 * getDefaultMsg logs to stderr and returns either the default text or UNMAPPED_MSG followed by the
 * key.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Hashtable;

/**
 * Defines keys for and gets localized messages. 
 */

public abstract class Msgs
{

	// message patterns for instrumentation

	public static final String A_BINDLOCAL = "instr.action.bind_local";
	public static final String A_BINDLOCAL_UNSPEC = "instr.action.bind_local_unspec";
	public static final String A_CONNECT = "instr.action.connect";
	public static final String A_FILE_DESTRUCTIVE = "instr.action.file.destructive";
	public static final String A_FILE_DESTRUCTIVE_ALT = "instr.action.file.destructive_alt";
	public static final String A_FILE_NONDESTRUCTIVE = "instr.action.file.nondestructive";
	public static final String A_FILE_NONDESTRUCTIVE_ALT = "instr.action.file.nondestructive_alt";
	public static final String A_FILE_READ = "instr.action.file.read";
	public static final String A_FILE_WRITE = "instr.action.file.write";
	public static final String A_INVOKE = "instr.action.invoke";
	public static final String A_INVOKE_SYS_ARG = "instr.action.invoke_sys_arg";
	public static final String A_INVOKE_SYS_NOARG = "instr.action.invoke_sys_noarg";
	public static final String A_POLICY_SECURITY_EX = "instr.action.policy_security_exception";
	public static final String A_POLICY_STOP_ERROR = "instr.action.policy_stop_error";
	public static final String A_RECEIVEDATA = "instr.action.receive_data";
	public static final String A_RUNTIME_EXEC = "instr.action.runtime.exec";
	public static final String A_SENDDATA = "instr.action.send_data";
	public static final String B_ALLOW = "instr.button.allow";
	public static final String B_DISALLOW = "instr.button.disallow";
	public static final String B_NO = "instr.button.NO";
	public static final String B_OK = "instr.button.OK";
	public static final String B_STOP = "instr.button.stop_applet";
	public static final String B_YES = "instr.button.YES";
	public static final String D_APPALERT = "instr.dialog.title.applet_alert";
	/**
	 * Every key in this class starts with this prefix.
	 */
	public static final String MSG_PREFIX = "instr.";
	public static final String M_APPLETSTOPPED = "instr.msg.dialog.applet_stopped";
	public static final String M_APPLETWARN = "instr.msg.dialog.action_warning_start";
	public static final String M_APPLET_TERMINATED = "instr.msg.dialog.applet_terminated";
	public static final String M_ASKSTOPAPPLET = "instr.msg.dialog.ask_stop_applet";
	public static final String M_THREADGROUPLIMIT = "instr.msg.thread.group_limit";
	public static final String M_THREADLIMIT = "instr.msg.thread.limit";
	public static final String M_WINDOWLIMIT = "instr.msg.window.limit";

	/**
	 * Key-to-text pairs; {n} marks numbered parameters supplied by callers. For example,
	 * A_INVOKE_SYS_ARG takes the class, method and argument as {0}, {1} and {2}.
	 */
	private static final String[][] DEFAULTS = new String[][]
	{
		{ D_APPALERT, "APPLET ALERT" },

		{ B_YES, "Yes" },
		{ B_NO, "No" },
		{ B_OK, "OK" },
		{ B_ALLOW, "Allow" },
		{ B_DISALLOW, "Disallow" },
		{ B_STOP, "Stop Applet" },

		// for action messages, the params are the file name and the file state string

		{ A_FILE_READ, "perform a read operation on file {0}" },
		{ A_FILE_WRITE, "perform a write operation on file {0}" },
		{ A_FILE_DESTRUCTIVE, "perform a \"{1}\" state change operation on file {0}" },
		{ A_FILE_NONDESTRUCTIVE, "access the \"{1}\" state attributes of file {0}" },
		{ A_FILE_DESTRUCTIVE_ALT, "perform a \"{0}\" state change operation" },
		{ A_FILE_NONDESTRUCTIVE_ALT, "access \"{0}\" state attributes" },

		{ M_APPLETWARN, "The applet is attempting to {0}" },

		{ M_APPLETSTOPPED,
		"The applet has been terminated because it was attempting to perform an action " +
		"that violates corporate security policy."
		},

		{ A_INVOKE, "invoke {0}" },
		{ A_INVOKE_SYS_ARG, "invoke the {0}.{1}() operation on {2}" },
		{ A_INVOKE_SYS_NOARG, "invoke the {0}.{1}() operation" },
		{ A_BINDLOCAL, "bind local port {0}" },
		{ A_BINDLOCAL_UNSPEC, "bind to a free local port" },
		{ A_CONNECT, "connect to {0}" },
		{ A_SENDDATA, "send data to {0}" },
		{ A_RECEIVEDATA, "receive data from {0}" },
		{ A_RUNTIME_EXEC, "run the following executable: {0}" },

		{ A_POLICY_STOP_ERROR, "Applet disabled by IWSS Javascan site policy." },
		{ A_POLICY_SECURITY_EX, "The Applet is not allowed to {0} by IWSS Javascan site policy." },

		{ M_ASKSTOPAPPLET, "Do you want to stop the applet now?" },
		{ M_APPLET_TERMINATED, "APPLET TERMINATED" },

		{ M_THREADLIMIT, "have more than {0} active threads" },
		{ M_THREADGROUPLIMIT, "create new thread groups" },
		{ M_WINDOWLIMIT, "have more than {0} active windows" },
	};

	/**
	 * Built during static initialization; DEFAULTS is declared above it, so the table is already
	 * set when this runs.
	 */
	private static final Hashtable ms_defaultMsgs = makeMsgMap( DEFAULTS );

	/**
	 * Package-private, so only classes in this package can subclass Msgs.
	 */
	Msgs() 
	{ }

	public static String getDefaultMsg( final String name )
	{
		// The map keys are lower-cased, so the name is too: B_OK "instr.button.OK" finds "OK".
		final String rval = (String) ms_defaultMsgs.get( name.toLowerCase() );

		// Even a hit in the default table is logged, reported as a missing localized form.
		if ( rval != null )
		{
			System.err.println( new StringBuffer().append( "Msgs: Failed to find " +
				"localized message for key \"" ).append( name ).append( "\" - using " +
				"default English form" ).toString() );

			return rval;
		}

		System.err.println( new StringBuffer().append( "Msgs: Failed to find message " +
			"for key \"" ).append( name ).append( "\"" ).toString() );

		// An unknown key yields the marker plus the key, never null: "foo.bar" gives "(?)
		// foo.bar".
		return new StringBuffer().append( UNMAPPED_MSG ).append( name ).toString();
	}

	/**
	 * Keys are lower-cased when inserted, so two keys that differ only in case would collapse into
	 * one, and the later pair would win.
	 */
	private static Hashtable makeMsgMap( final String[][] vals )
	{
		final Hashtable rval = new Hashtable( vals.length );

		for( int i = 0; i < vals.length; ++i )
			rval.put( vals[ i ][ 0 ].toLowerCase(), vals[ i ][ 1 ] );

		return rval;
	}

	/**
	 * Tries the subclass lookup first with the lower-cased key, then falls back to the defaults.
	 */
	public String getMsg( final String name )
	{
		// A null or empty key returns the bare marker without asking either lookup.
		if ( name == null || name.length() == 0 )
		{
			System.err.println( "Msgs: null or empty key" );
			return UNMAPPED_MSG;
		}

		final String rval = handleGetMsg( name.toLowerCase() );
		if ( rval != null ) return rval;

		return getDefaultMsg( name );
	}

	/**
	 * Receives the key already lower-cased; returning null sends the lookup on to the defaults.
	 */
	protected abstract String handleGetMsg( final String name );

	protected abstract boolean isInitialized();

	/**
	 * A compile-time constant, so the static methods above can use it regardless of declaration
	 * order.
	 */
	public static final String UNMAPPED_MSG = "(?) ";

}
