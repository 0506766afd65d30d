package com.minezo.iwss.jscan.runtime;

import java.util.Hashtable;

/* class LocalMsgs ...
 * 
 * extends the Msgs class
 * 
 * holds a localized set of messages, parsed from "tag=value" lines, that
 * describe actions when they are denied / allowed.
 */
public class LocalMsgs extends Msgs
{
	private final Hashtable m_msgs;
	
	public LocalMsgs()
	{
		m_msgs = new Hashtable( 0 );
	}
	
	private LocalMsgs( Hashtable msgs )
	{
		m_msgs = msgs;
	}

	/**
	 * An empty result still gives a LocalMsgs, but isInitialized then returns false.
	 */
	static Msgs make ( String rawConfig )
	{
		Hashtable localMsgArray = parse( rawConfig );
		
		if ( localMsgArray.size() == 0 )
		{
			System.err.println( "LocalMsgs: no localized message data provided, using default English forms" );
		}
		
		return ( new LocalMsgs( localMsgArray ) );
	}

	private static Hashtable parse( String str )
	{
		Hashtable localMsgArray = new Hashtable();
	
		if ( str == null || str.length() == 0 )
		{
			return ( localMsgArray );
		}

		int previous = 0;
		
		do
		{
			final int endIdx = str.indexOf( "\n", previous );
			
			if ( -1 == endIdx )
			{
				/* no end of line found */
				break;
			}
			
			String segment = str.substring( previous, endIdx );

			parseLine( segment, localMsgArray );
			
			// Lines end with "\n"; a "\r" before it stays in the value.
			previous = endIdx + 1;			
		} while ( true );
		
		if ( str.length() > previous )
		{
			parseLine( str.substring( previous ), localMsgArray );
		}
		
		return ( localMsgArray );		
	}
	
	private static void parseLine( String str, Hashtable msgs )
	{
		// Only the first '=' splits, so values may contain '='.
		final int endIdx = str.indexOf( "=" );
		
		if ( -1 == endIdx )
		{
			/* no '=' separator -- skip */
			return;
		}

		String tag = str.substring( 0, endIdx );
		String value = str.substring( endIdx + 1 );
		
		if ( tag.length() == 0 || value.length() == 0 )
		{
			/* empty tag or value -- skip */
			return;
		}

		// Tags are stored lowercased, so lookups in handleGetMsg find them only with a lowercase
		// msgId.
		msgs.put( tag.toLowerCase(), value );
	}

	protected String handleGetMsg( String msgId )
	{
		return ( (String)m_msgs.get( msgId ) );
	}
	
	protected boolean isInitialized()
	{
		return ( m_msgs.size() > 0 );
	}
}
/* vim: set ts=8 sw=8 noet : */
