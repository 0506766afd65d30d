package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public final class FileIOPolicyRuntime extends PolicyRuntime
{
	public static final String NAME = "FileIO";
	
	public static final String PROP_PREFIX = "file";
	
	public static final String CFG_FILEIO_CATEGORYSFX_STATE_BOOL = ".state";
	public static final String CFG_FILEIO_CATEGORYSFX_EXCLUDE_LIST = ".ex_list";
	public static final String CFG_FILEIO_CATEGORYSFX_INCLUDE_LIST = ".in_list";

	/* encoded form of a backslash in the policy file lists */
	public static final String ENC_BACKSLASH = "%5c%";

	public static final String METH_INIT = "<init>";
	public static final String METH_CLINIT = "<clinit>";

	public static final String FULLCLASSPATH = PolicyRuntime.classNameSlashNotation( FileIOPolicyRuntime.class ); 

	public static final Factory FACT = new FileIOPolicyRuntime.Factory( NAME );

	/* Other java/io classes that operate on files are:
	 * FileInputStream, FileOutputStream, RandomAccessFile, FileReader, FileWriter, & FilenameFilter. */

	/*
	 * Possible categories start CATEGORY_ 
	 * name: category name, used as prefix of the policy properties
	 * state: boolean, if true the action is allowed unless the file matches
	 * 			the exclude list; if false the action is allowed only if the
	 * 			file matches the include list
	 */
	public static class Category
	{
		private Category( String name, String msgTag )
		{
			this( name, msgTag, null );
		}	

		private Category( String name, String msgTag, String msgTagAlt )
		{
			this.name = name;
			this.msgTag = msgTag;
			this.msgTagAlt = (msgTagAlt != null) ? msgTagAlt : msgTag;
		}

		public String name;

		/* msg to use on stop when a filename is known */
		public String msgTag;

		/* msg to use on stop when no filename is known */
		public String msgTagAlt;
	}
							
	public static final Category CATEGORY_READ = new Category ( "read", "instr.action.file.read" );
	public static final Category CATEGORY_WRITE = new Category( "write", "instr.action.file.write" );

	public static final Category CATEGORY_DESTRUCTIVE = new Category( "destructive", "instr.action.file.destructive", "instr.action.file.destructive_alt" );
	public static final Category CATEGORY_NONDESTRUCTIVE = new Category( "nondestructive", "instr.action.file.nondestructive", "instr.action.file.nondestructive_alt" );	

	public static final Category CATEGORY_DONT_INSTRUMENT = new Category( "dont_instrument", null );

	public static final Category CATEGORY_UNKNOWN = new Category( "unknown", null );

	private static final MethodRefMatcher MATCH_FILE = MethodRefMatcher.make( "java/io/File" );

	/* Methods inherited from java/lang/Object by java/io/File -- not instrumented */
	private static final MethodRefMatcher MATCH_FILE_OBJECT_IGNORE
		= MethodRefMatcher.make( "java/io/File", new String[]
				{
				"getClass",				/* java.lang.Object */
				"clone",
				"wait",
				"finalize",
				"notify",
				"notifyAll",
				});

	private static final MethodRefMatcher MATCH_FILE_IGNORE;

	static
	{
		/* ignore */
		MATCH_FILE_IGNORE = MethodRefMatcher.make( "java/io/File", new String[]
				{ 
				/*
				 * Constructors 
				 */
				METH_INIT,
				METH_CLINIT,

				/*
				 * Implemented in terms of other File methods we care about 
				 */
				"isAbsolute",
				"getAbsolutePath",	/* getAbsoluteFile calls this */
				"getAbsoluteFile",
				
				/* 
				 * basic String operations 
				 */
				"getName",
				"compareTo", 
				"getParent",
				"getParentFile",	
				/* 
				 * leave path as given instead of converting to project canonical or OS canonical.  
				 */
				"getPath",	
				"toURI",
				"toURL",
				
				/*
				 * Overridden from java/lang/Object
				 */
				"hashCode",
				"toString",
				"equals" 
				});		
	}

	public static final MethodRefMatcher.Set MATCHERS;

	private static final MethodRefMatcher MATCH_FILE_NONDESTRUCTIVE;
	private static final MethodRefMatcher MATCH_FILE_DESTRUCTIVE;

	static
	{
		MATCHERS = new MethodRefMatcher.Set();

		/* 
		 * NON-Destructive 
		 */
		MATCH_FILE_NONDESTRUCTIVE 
			= MATCHERS.make( "java/io/File", new String[]
					{ 
					/*
					 * Access 
					 */
					"canRead",							/* FileSystem.checkAccess() */
					"canWrite",							/* FileSystem.checkAccess() */
					/* 
					 * meta data queries
					 */
					"exists",							/* FileSystem.getBooleanAttributes() */
					"isDirectory",                    	/* FileSystem.getBooleanAttributes() */
					"isFile",                         	/* FileSystem.getBooleanAttributes() */
					"lastModified",                   	/* FileSystem.getLastModifiedTime() */
					"length",                         	/* FileSystem.getLength() */
					"isHidden",							/* FileSystem.hasBooleanAttributes() */

					/*
					 * "gets" that operate in terms of canonical
					 */
					"getCanonicalPath",					/* fs.canonicalize() */	
					"getCanonicalFile",					/* fs.canonicalize() */	
					/*
					 * "listing" operations 
					 */
					"listRoots",
					"listFiles",
					"list"
					});

		/* 
		 * Destructive operations 
		 */
		MATCH_FILE_DESTRUCTIVE 
			= MATCHERS.make( "java/io/File", new String[]
					{
					"delete",							/* fs.delete() */
					"mkdir",							/* fs.createDirectory() */
					"deleteOnExit",
					"mkdirs",
					/* 
					 * create calls 
					 */
					"createNewFile",					/* fs.createFileExclusively() */
					"createTempFile",					/* fs.createFileExclusively() */
					/* 
					 * modifications 
					 */
					"setLastModified",					/* fs.setLastModifiedTime() */
					"setReadOnly",						/* fs.setReadOnly() */
					"renameTo",	 						/* fs.rename() */
				});
	}

	/* All other File methods are considered "unknown" */

	private static final String ARGS_FILE_AND_STRING[] =
	{ 
			"(Ljava/io/File;*",
			"(Ljava/lang/String;*"
	};

	private static final MethodRefMatcher.Set READ_MATCHERS;

	private static final MethodRefMatcher MATCH_READ_FIS;
	private static final MethodRefMatcher MATCH_READ_FR;
	private static final MethodRefMatcher MATCH_READ_RAF;

	static
	{
		/*
		 * read operations
		 */
		READ_MATCHERS = MATCHERS.makeSet( "java/io/" );

		MATCH_READ_FIS = READ_MATCHERS.make( "java/io/FileInputStream", METH_INIT, ARGS_FILE_AND_STRING );
		MATCH_READ_FR = READ_MATCHERS.make( "java/io/FileReader", METH_INIT, ARGS_FILE_AND_STRING );

		MATCH_READ_RAF 
			= READ_MATCHERS.make( "java/io/RandomAccessFile", new String[] 
					{ 
					METH_INIT, 
					"read*", /* readBoolean, readFully, readLine, */
					"seek",
					"skipBytes",
					});
	}

	private static final MethodRefMatcher.Set WRITE_MATCHERS;

	private static final MethodRefMatcher MATCH_WRITE_FOS;
	private static final MethodRefMatcher MATCH_WRITE_FW;
	private static final MethodRefMatcher MATCH_WRITE_RAF;

	static
	{
		/*
		 * write operations
		 */
		WRITE_MATCHERS = MATCHERS.makeSet( "java/io/" );

		MATCH_WRITE_FOS = WRITE_MATCHERS.make( "java/io/FileOutputStream", METH_INIT, ARGS_FILE_AND_STRING );
		MATCH_WRITE_FW = WRITE_MATCHERS.make( "java/io/FileWriter", METH_INIT, ARGS_FILE_AND_STRING );
		MATCH_WRITE_RAF = WRITE_MATCHERS.make( "java/io/RandomAccessFile", new String[]
				{
				METH_INIT,
				"write*",
				"setLength"
				});
	}
	
	/* constructors of the java/io file classes; the filename is taken from their first argument */
	private static final MethodRefMatcher.Set PRE_MATCHERS_INIT = new MethodRefMatcher.Set( "java/io/" );

	private static final MethodRefMatcher PRE_MATCH_FIS_INIT = PRE_MATCHERS_INIT.make( "java/io/FileInputStream", METH_INIT );
	private static final MethodRefMatcher PRE_MATCH_FR_INIT  = PRE_MATCHERS_INIT.make( "java/io/FileReader", METH_INIT );

	private static final MethodRefMatcher PRE_MATCH_FOS_INIT = PRE_MATCHERS_INIT.make( "java/io/FileOutputStream", METH_INIT );
	private static final MethodRefMatcher PRE_MATCH_FW_INIT  = PRE_MATCHERS_INIT.make( "java/io/FileWriter", METH_INIT );

	private static final MethodRefMatcher PRE_MATCH_RAF_INIT = PRE_MATCHERS_INIT.make( "java/io/RandomAccessFile", METH_INIT );

	/* 
	 * Used when a file is not accessed via the java/io classes, namely when using a URL.
	 * Note that meta-information on the file is not tracked since we don't yet have a CATEGORY_ for it.
	 */
	private static final MethodRefMatcher PRE_MATCH_URL_CONNECTION = MethodRefMatcher.make( "java/net/URLConnection",
			new String[]
			{
				METH_INIT,
				"connect"
			});

	private static final MethodRefMatcher PRE_MATCH_URL = MethodRefMatcher.make( "java/net/URL",
			new String[]
			{
				METH_INIT,
				"openConnection",
				"openStream",
				"getContent"
			});

	FileIOPolicyRuntime( Session session )
	{
		super( NAME, PROP_PREFIX, session );
	}
	
	/* match pathToMatch against each entry in listOfMatches */
	private boolean matchFile ( String pathToMatch, String listOfMatches )
	{
		// A call with no known filename never matches, so allowAction blocks it when the state is
		// false and allows it when the state is true.
		if ( pathToMatch == null )
			return ( false );

		// canonicalizePath adds a trailing separator, which every entry also gets below, so prefix
		// and equality tests compare like with like.
		pathToMatch = canonicalizePath( pathToMatch );

		// Entries may spell a backslash as %5c%; decode that before comparing so Windows paths in
		// the list match the canonical path.
		listOfMatches = replaceIn( listOfMatches, ENC_BACKSLASH, "\\" );

		// On a backslash-separator platform both sides are lowercased so matching ignores case;
		// elsewhere the comparison stays case-sensitive.
		if ( File.separatorChar == '\\' )
		{
			pathToMatch = pathToMatch.toLowerCase();
			listOfMatches = listOfMatches.toLowerCase();
		}

	StringTokenizer toker = new StringTokenizer( listOfMatches, ";" );

		while ( toker.hasMoreTokens() )
		{
		String entry = toker.nextToken();

			char lastChar = 0;
		if ( entry.endsWith( File.separator + "*" ) || entry.endsWith( File.separator + "-" ) )
			{
				lastChar = entry.charAt ( entry.length() - 1 );
				entry = entry.substring ( 0, entry.length() - 1 );
			}

			/* we insist on having a trailing slash to force the user to describe full dir names.  
			 * Don't want to hit false matches because "c:\abc" matches "c:\abcdefghijklmnop" */
			if ( !entry.endsWith( File.separator ) )
				entry += File.separator;

			if ( lastChar == '-' )
			{
			/* never check for a filename match */
				if ( pathToMatch.startsWith( entry ) )
					return ( true );
			}
			else if ( lastChar == '*' )
			{
				if ( pathToMatch.startsWith( entry ) )
				{
				/* match only if we're pointing at a file in the same dir, not a subdir of this dir */
				String trailing = pathToMatch.substring ( entry.length(), pathToMatch.length() );

					// With entry "c:\tmp\" and path "c:\tmp\a.txt\" the remainder "a.txt\" has its
					// only separator at the end, so it matches; "c:\tmp\sub\a.txt\" does not.
					int index = trailing.indexOf( File.separatorChar );
					/* canonicalizePath appends a trailing dir separator */
					if ( index == -1 || index == trailing.length() - 1 )
						return ( true );
				}
			}
			else 
			{
				// A plain entry must equal the whole path, and both carry a trailing separator, so
				// "c:\abc" never matches "c:\abcd".
				if ( entry.equals( pathToMatch ) )
					return ( true );
			}

			/* on to the next one ... */
		}

		return ( false );
	}

	/* collapse runs of separators and make sure the path ends with a separator */
	private static String canonicalizePath( String path )
	{
		StringBuffer result = new StringBuffer();
		char current = 0;
		boolean lastWasSeparator = false;

		// Runs of separators collapse to one, e.g. "c:\\a\\\b" becomes "c:\a\b\".
		for ( int i = 0; i < path.length(); i++ )
		{
			current = path.charAt( i );

			if ( current != File.separatorChar )
			{
				result.append( current );
				lastWasSeparator = false;
			}
			else if ( !lastWasSeparator )
			{
				result.append( current );
				lastWasSeparator = true;
			}
		}

		// current holds the last character read, so a separator is appended only when the path
		// does not already end with one; an empty path becomes a single separator.
		if ( File.separatorChar != current )
			result.append( File.separatorChar );

		return ( result.toString() );
	}

	public static void postFilter( CallContext ctx )
	{
		PolicyRuntime.postFilter( ctx, FACT );
	}

	public static void preFilter( CallContext ctx )
	{
		PolicyRuntime.preFilter( ctx, FACT );
	}

	/**
	 * Returns null when the call belongs to none of the watched classes.
	 */
	public static Category getCategory( String className, String refName, String refDesc )
	{
		Category category = null;

		if ( MATCH_FILE.match( className, refName, refDesc ) )
		{
			// The ignore lists are tested before the destructive and nondestructive lists, so a
			// name on both is never instrumented.
			if ( MATCH_FILE_IGNORE.match( className, refName, refDesc )
					|| MATCH_FILE_OBJECT_IGNORE.match( className, refName, refDesc ) )
			{
				category = CATEGORY_DONT_INSTRUMENT;
			}
			else if ( MATCH_FILE_DESTRUCTIVE.match( className, refName, refDesc ) )
			{
				category = CATEGORY_DESTRUCTIVE;
			}
			else if ( MATCH_FILE_NONDESTRUCTIVE.match( className, refName, refDesc ) )
			{
				category = CATEGORY_NONDESTRUCTIVE;
			}
			else
			{
				// Any other File method still returns a category, but its null msgTag makes
				// _preFilter skip the check.
				category = CATEGORY_UNKNOWN;
			}
		}
		else if ( READ_MATCHERS.match( className, refName, refDesc ) )
		{
			category = CATEGORY_READ;	
		}
		else if ( WRITE_MATCHERS.match( className, refName, refDesc ) )
		{
			category = CATEGORY_WRITE;
		}

		return( category );
	}


	void _postFilter( CallContext ctx )
	{
		/* nothing to check after the call */
	}

	void _preFilter( CallContext ctx )
	{
		String filename = null;
		Category category = null;
		String refName = ctx.getRefName();

		category = getCategory( ctx.getClassName(), refName, ctx.getRefDesc() );

		if ( MATCH_FILE.match( ctx ) )
		{
			// Static File methods such as createTempFile and listRoots have no target, so the name
			// comes from argument 0 when there is one.
			File target = (File)ctx.getTarget();

			/* instance calls use the target's path, static calls the first argument */
			if ( target != null )
			{
				filename = target.getPath();
			}
			else
			{
				filename = getFilenameFromArg( ctx, 0 );
			}
		}
		else if ( PRE_MATCHERS_INIT.match( ctx ) )
		{
			/* the filename comes from the constructor argument; for a
			 * RandomAccessFile the mode decides between read and write
			 */
			 
			if ( PRE_MATCH_RAF_INIT.match( ctx ) )
			{
				// Any mode other than exactly "r", such as "rw" or "rws", counts as a write.
				Object mode = ctx.getArg(1).getObjectValue();

				if ( mode.equals( "r" ) )
					category = CATEGORY_READ;
				else
					category = CATEGORY_WRITE;
			}
			
			filename = getFilenameFromArg( ctx, 0 );
		}
		else if ( PRE_MATCH_URL_CONNECTION.match( ctx ) )
		{
			URL url = null;
			
			if ( refName.equals( METH_INIT ) )
			{
				 url = (URL)ctx.getArg(0).getObjectValue();
			}
			else if ( refName.equals( "connect" ) )
			{
				URLConnection connection = (URLConnection)ctx.getTarget();
				url = connection.getURL();
			}

			// Only file-protocol URLs yield a filename; other URLs keep the earlier category,
			// which for these classes is null, so the call is not checked here.
			String file = NetworkPolicyRuntime.getFileProtocolFilename( url );

			if ( file != null )
			{
				category = CATEGORY_READ;	/* all URLConnections are reads */
				filename = file;
			}
		}
		else if ( PRE_MATCH_URL.match( ctx ) )
		{
			/* openStream calls openConnection.getInputStream() */
			URL url = (URL)ctx.getTarget();
			String file = NetworkPolicyRuntime.getFileProtocolFilename( url );

			if ( file != null )
			{
				category = CATEGORY_READ;	/* all URLConnections are reads */
				filename = file;
			}
		}

		// Null means the call matched no category this policy handles.
		if ( category == null )
			/* this is likely a category that we don't yet care to look for */
			return;

		if ( category.msgTag == null )
		{
			/* categories without a stop message are not checked */
			return;
		}

		// Paths are made canonical before matching so relative paths and ".." segments cannot slip
		// past list entries.
		filename = canonicalizeFilePath( filename );

		if ( ! allowAction( category, filename ) )
			doStopAction( category, filename, ctx );
	}


	private static String canonicalizeFilePath( String str )
	{
		if ( str == null )
			return ( null );
		try
		{
			File javaFile = new File( str );

			// getCanonicalPath may throw an IOException; the raw string is then matched instead.
			return javaFile.getCanonicalPath();
		} 
		catch ( Exception e )
		{
			/* on exception, just return the original */
			return ( str );
		}
	}

			
	private void doStopAction( Category category, String filename, CallContext ctx )
	{
		String refName = ctx.getRefName();
		String[] args; 
		String tag;

		// Without a filename the message uses the alternate tag with only the method name, since
		// the argument count differs.
		if ( filename != null )
		{
			args = new String[] { filename, refName };
			tag = category.msgTag;
		}
		else
		{
			args = new String[] { refName };
			tag = category.msgTagAlt;
		}

		stopAction( tag, args );
	}
	
	private static String getFilenameFromArg( CallContext ctx, int argNumber )
	{
		// Guards a call with fewer arguments than requested, such as a no-argument static method.
		if ( ctx.getNumArgs() <= argNumber )
			return ( null );

		Object arg = ctx.getArg( argNumber ).getObjectValue();
		String filename;

		if ( arg instanceof String )
			filename = (String)arg;
		else if ( arg instanceof File )
			filename = ((File)arg).getPath();
		else
			filename = null;
   
		return ( filename );
	}

	/**
	 * Checks if file path is in protected list or not.
	 * 
	 * @param category The category of the file action
	 * @param filename The file path to check, should be canonical
	 * @return flag indicating the allow a file action or not.
	 */
	private boolean allowAction( Category category, String filename )
	{
		// The state defaults to false, so a category with no properties allows only what its
		// include list names; with an empty include list everything is blocked.
		boolean state = getBoolPolicyProp( (category.name + CFG_FILEIO_CATEGORYSFX_STATE_BOOL), false );
	
		if ( state == true )
		{
			/* TRUE state: files in the exclude list are blocked, all others allowed */
			return ( ! matchFile( filename, getStrPolicyProp( category.name + CFG_FILEIO_CATEGORYSFX_EXCLUDE_LIST, "" ) ) );
		}
		/* FALSE state: only files in the include list are allowed */
		return ( matchFile( filename, getStrPolicyProp( category.name + CFG_FILEIO_CATEGORYSFX_INCLUDE_LIST, "" ) ) );
	}

	private static String replaceIn( String inputString, String oldSubstring, String newSubstring )
	{
		int i = inputString.indexOf( oldSubstring );

		if ( -1 == i )
		{
			/* no match -- nothing to replace */
			return ( inputString );
		}

		/* replace at least occurs once */
		StringBuffer result = new StringBuffer();

		int previous = 0;
		final int oldLen = oldSubstring.length();

		do
		{
			result.append( inputString.substring ( previous, i ) );

			result.append( newSubstring );

			previous = i + oldLen;
			// Stops when the last match ends the string, so indexOf is not called past the end.
			if ( inputString.length() <= previous )
				break;
			
			i = inputString.indexOf( oldSubstring, previous );
		} while ( -1 != i );

		// Copies any text after the final match; e.g. "a%5c%b" becomes "a\b".
		if ( inputString.length() > previous )
		{
			/* append last segment */
			result.append ( inputString.substring ( previous ) );
		}

		return ( result.toString() );
	}

	static class Factory extends PolicyRuntime.Factory
	{
		Factory( String name )
		{
			super ( name );
		}

		PolicyRuntime make ( Session session )
		{
			return( new FileIOPolicyRuntime( session ) );
		}
	}
}
/* vim: set ts=8 sw=8 noet : */
