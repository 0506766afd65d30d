/*
 * Checks calls to selected process, runtime and system methods, and to two whole package families,
 * before they run, and stops the ones the policy forbids. The static MATCHERS set classifies each
 * call reference. _preFilter takes the first matching matcher and compares it by identity with the
 * named constants to choose the message passed to stopAction. System property reads are stopped
 * only for sensitive names or under strict enforcement. The two package families are blocked only
 * while their boolean policy properties are on, which is the default. The static preFilter and
 * postFilter hand the call context and FACT to the shared PolicyRuntime filters.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Vector;

/**
 * Implements the policy for Miscellaneous dynamic instrumentation. 
 */

public final class MiscPolicyRuntime extends PolicyRuntime
{

	/**
	 * Builds a MiscPolicyRuntime bound to the given session.
	 */
	static class Factory extends PolicyRuntime.Factory
	{
		Factory( final String name )
		{ super( name ); }

		PolicyRuntime make( final Session session )
		{ return new MiscPolicyRuntime( session ); }
	}

	public static final String NAME = "Misc";
	public static final String PROP_PREFIX = "misc";

	/**
	 * Cached Class object, filled on first use by the FULLCLASSPATH initializer.
	 */
	static Class miscPolicyRuntimeClass;
	public static final String FULLCLASSPATH = 
		classNameSlashNotation( miscPolicyRuntimeClass != null ? miscPolicyRuntimeClass :
		( miscPolicyRuntimeClass = classForName( "com.minezo.iwss.jscan.runtime.MiscPolicyRuntime" ) ) );

	public static final Factory FACT = new Factory( NAME );

	/**
	 * Policy property names passed to getBoolPolicyProp for the two package-blocking switches.
	 */
	public static final String CFG_MISC_BLOCK_COM_MS_PKGS_BOOL = "block_com_ms_pkgs";
	public static final String CFG_MISC_BLOCK_NETSCAPE_PKGS_BOOL = "block_netscape_pkgs";

	private static final String JAVA_RUNTIME_CLASS = "java/lang/Runtime";
	private static final String JAVA_SYSTEM_CLASS = "java/lang/System";

	// descriptor prefix: the first argument is a String
	private static final String STRING_ARG = "(Ljava/lang/String;*";

	// non-destructive java.lang.system properties whose retrieval is allowed
	private static final String[] SYSTEM_PROPS_GENERAL = new String[]
	{
    	"java.version",
    	"java.vendor",
    	"java.vendor.url",
    	"java.vm.specification.version",
    	"java.vm.specification.vendor",
    	"java.vm.specification.name",
    	"java.vm.version",
    	"java.vm.vendor",
    	"java.vm.name",
    	"java.specification.version",
    	"java.specification.vendor",
    	"java.specification.name",
    	"java.class.version",
    	"java.compiler",
    	"file.separator",
    	"path.separator",
    	"line.separator",
    	"os.name",
    	"os.arch",
    	"os.version",
	};

	// properties whose retrieval is always enforced, even in relaxed mode

	private static final String[] SYSTEM_PROPS_SENSITIVE = new String[]
	{
		"java.home",
		"java.class.path",
		"java.library.path",
		"java.io.tmpdir",
		"java.ext.dirs",

		"user.name",
		"user.home",
		"user.dir",
	};

	/**
	 * Stored as Vectors for contains() lookups in enforceForProperty. Every entry is lower-case,
	 * matching the lower-cased name tested there.
	 */
	private static final Vector SYSTEM_PROPERTIES_GENERAL = 
		arrayToVector( SYSTEM_PROPS_GENERAL );

	private static final Vector SYSTEM_PROPERTIES_SENSITIVE = 
		arrayToVector( SYSTEM_PROPS_SENSITIVE );

	private static final String[] RUNTIME_METHODS_OTHER = new String[] 
	{
		"exit",
		"gc", 
		"halt", 
		"addShutdownHook",
		"removeShutdownHook",
		"runFinalization",
		"runFinalizersOnExit",
		"traceInstructions",
		"traceMethodCalls",
	};

	private static final String[] RUNTIME_METHODS_LOAD = new String[]
		{
			"load", "loadLibrary",
		};

	private static final String[] SYSTEM_METHODS_OTHER = new String[]
		{
			"exit", "gc", "inheritedChannel", "runFinalization", "setProperties",
				"getProperties",
		};

	private static final String[] SYSTEM_METHODS_PROPERTY_SET = new String[]
		{
			"clearProperty", "setProperty",
		};

	private static final String[] SYSTEM_METHODS_LOAD = new String[]
		{
			"load", "loadLibrary",
		};

	// the actual matchers

	public static final MethodRefMatcher.Set MATCHERS = new MethodRefMatcher.Set();

	/**
	 * Order matters only among overlapping matchers, since getMatch returns the first hit. These
	 * lists use exact method names, so getProperty and getProperties reach different matchers.
	 */
	public static final MethodRefMatcher MATCH_JAVA_RUNTIME_EXEC = 
		MATCHERS.make( JAVA_RUNTIME_CLASS, "exec" );

	public static final MethodRefMatcher MATCH_JAVA_RUNTIME_OTHER = 
		MATCHERS.make( JAVA_RUNTIME_CLASS, RUNTIME_METHODS_OTHER );

	public static final MethodRefMatcher MATCH_JAVA_RUNTIME_LOAD = 
		MATCHERS.make( JAVA_RUNTIME_CLASS, RUNTIME_METHODS_LOAD, STRING_ARG );

	public static final MethodRefMatcher MATCH_JAVA_SYSTEM_OTHER = 
		MATCHERS.make( JAVA_SYSTEM_CLASS, SYSTEM_METHODS_OTHER );

	public static final MethodRefMatcher MATCH_JAVA_SYSTEM_LOAD = 
		MATCHERS.make( JAVA_SYSTEM_CLASS, SYSTEM_METHODS_LOAD, STRING_ARG );

	public static final MethodRefMatcher MATCH_SYS_SETPROPERTY =
		MATCHERS.make( JAVA_SYSTEM_CLASS, SYSTEM_METHODS_PROPERTY_SET, STRING_ARG );

	public static final MethodRefMatcher MATCH_SYS_GETENV =
		MATCHERS.make( JAVA_SYSTEM_CLASS, "getenv", STRING_ARG );

	public static final MethodRefMatcher MATCH_SYS_GETPROPERTY =
		MATCHERS.make( JAVA_SYSTEM_CLASS, "getProperty", STRING_ARG );

	/**
	 * A class-only matcher: any method of any class under this prefix hits it.
	 */
	public static final MethodRefMatcher MATCH_MS_CLASSES =
		MATCHERS.make( "com/ms/*" );

	/**
	 * The negated security-subpackage pattern comes first, so classes there hit it and are
	 * rejected. Other classes under the same top package hit the second pattern.
	 */
	public static final MethodRefMatcher MATCH_NETSCAPE_CLASSES =
		MATCHERS.make( new String[] { "-netscape/security/*", "netscape/*", } );

	/**
	 * Read for each instance after the superclass constructor has run, with true passed as the
	 * default.
	 */
	private boolean m_blockComMsPkgUse = 
		getBoolPolicyProp( CFG_MISC_BLOCK_COM_MS_PKGS_BOOL, true );

	private boolean m_blockNetscapePkgUse = 
		getBoolPolicyProp( CFG_MISC_BLOCK_NETSCAPE_PKGS_BOOL, true );

	// constructors

	MiscPolicyRuntime( final Session session )
	{ super( NAME, PROP_PREFIX, session ); }

	// static methods

	private static Vector arrayToVector( final String[] a )
	{
		final Vector rval = new Vector();

		for ( int i = 0; i < a.length; ++i )
			rval.addElement( a[ i ] );

		return rval;
	}

	/**
	 * Wraps the checked exception in an unchecked error so the method can be called from a static
	 * field initializer.
	 */
	static Class classForName( final String className )
	{
		try
		{ return Class.forName( className ); }

		catch ( final ClassNotFoundException e )
		{ throw new NoClassDefFoundError( e.getMessage() ); }
	}

	/**
	 * Sensitive names are always enforced, and strict mode enforces every name. In relaxed mode
	 * only names under java., os. or user. that are missing from the general list are enforced.
	 * Relaxed examples: "java.home" gives true, "java.version" false, "user.timezone" true and
	 * "foo.bar" false.
	 */
	private boolean enforceForProperty( final String prop )
	{
		final String prop_lc = prop.toLowerCase();
		if ( SYSTEM_PROPERTIES_SENSITIVE.contains( prop_lc ) )
			return true;

		if ( isEnforcementStrict() ) 
			return true;

		if ( ! isSensitiveTopLevel( prop ) )
			return false;

		if ( SYSTEM_PROPERTIES_GENERAL.contains( prop_lc ) )
			return false;

		else 
			return true;
	}

	/**
	 * exec receives argument 0 either as a command String or as an array whose first element is
	 * the program. An absent argument, an empty array or any other type gives "".
	 */
	private static String getExecTarget( final CallContext ctx )
	{
		final RuntimeValue rval_arg0 = ctx.getArg( 0 );
		if ( rval_arg0 == null ) return "";

		final Object o = rval_arg0.getObjectValue();
		if ( o instanceof String ) return (String) o;

		if ( o instanceof String[] )
		{
			final String[] array = (String[]) o;
			if ( array.length == 0 ) return "";
			return array[0];
		}

		return "";
	}

	/**
	 * Returns argument 0 when it is a String, otherwise "".
	 */
	private static String getStrArg( final CallContext ctx )
	{
		final RuntimeValue rval_arg0 = ctx.getArg( 0 );
		if ( rval_arg0 == null ) return "";

		final Object o = rval_arg0.getObjectValue();
		if ( ! (o instanceof String) ) return "";
		return (String) o;
	}

	private boolean isSensitiveTopLevel( final String prop )
	{
		return prop.startsWith( "java." ) ||
               		prop.startsWith( "os." ) ||
                	prop.startsWith( "user." ); 
	}

	public static void postFilter( final CallContext ctx )
	{ PolicyRuntime.postFilter( ctx, FACT ); }

	public static void preFilter( final CallContext ctx )
	{ PolicyRuntime.preFilter( ctx, FACT ); }

	// non-static methods

	void _postFilter( final CallContext ctx ) { }

	/**
	 * Every matched reference is stopped except a package-family call with its switch off and a
	 * property read that needs no enforcement. The final branch adds the String argument when the
	 * matcher has a descriptor pattern, so load, setProperty and getenv calls report their target.
	 */
	void _preFilter( final CallContext ctx )
	{
		final String className = ctx.getClassName();
		final String refName = ctx.getRefName();

		// The CallContext is the lookup key, and the result is compared below by identity, not
		// equality.
		final MethodRefMatcher match = MATCHERS.getMatch( ctx );

		if ( match == MATCH_MS_CLASSES )
		{
			// Returning without calling stopAction lets the call go ahead.
			if ( ! m_blockComMsPkgUse ) return;
			stopAction( Msgs.A_INVOKE, new StringBuffer().append( ctx.getClassName() )
				.append( "#" ).append( refName ).
				append( "()" ).toString() );
		}
		
		else if ( match == MATCH_NETSCAPE_CLASSES )
		{
			if ( ! m_blockNetscapePkgUse ) return;
			stopAction( Msgs.A_INVOKE, new StringBuffer().append( ctx.getClassName() )
				.append( "#" ).append( refName ).
				append( "()" ).toString() );
		}

		else if ( match == MATCH_JAVA_RUNTIME_EXEC )
			stopAction( Msgs.A_RUNTIME_EXEC, getExecTarget( ctx ) );

		else if ( match == MATCH_SYS_GETPROPERTY )
		{
			// Only this branch can let a matched call pass, when enforceForProperty finds the name
			// needs no check.
			final String prop = getStrArg( ctx );
			if ( ! enforceForProperty( prop ) ) return;

			stopAction( Msgs.A_INVOKE_SYS_ARG, new String[] 
				{ className, refName, prop } );
		}

		else
			if ( match.hasArg() )
				stopAction( Msgs.A_INVOKE_SYS_ARG, new String[]
					{ className, refName, getStrArg( ctx ) } );
			else
                		stopAction( Msgs.A_INVOKE_SYS_NOARG, new String[]
					{ className, refName } );
	}

}
