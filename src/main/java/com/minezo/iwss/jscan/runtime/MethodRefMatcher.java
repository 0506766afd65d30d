/*
 * Decides whether a method reference, given as class name, method name and descriptor, matches
 * lists of patterns. Each pattern string becomes a MatchTarget: a leading '-' makes a hit count as
 * a rejection, and a trailing '*' turns the exact comparison into a prefix test. A
 * MethodRefMatcher holds up to three such lists and accepts only when all three accept, with a
 * null list accepting anything. A Set collects matchers and nested Sets, optionally gated by a
 * class-name prefix. It searches its nested Sets before its own matchers, each in the order they
 * were added.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Determines whether a method reference matches a list of patterns.
 */
 
public class MethodRefMatcher
{

	/**
	 * One parsed pattern; its fields are final, so it cannot change once built.
	 */
	public static class MatchTarget
	{
		/**
		 * The pattern exactly as given, markers included; getTargetValue returns it.
		 */
		private final String		m_original;
		/**
		 * The result reported when the pattern hits: false for a '-' pattern, true otherwise.
		 */
		private final boolean		m_matchedResult;
		private final boolean		m_useStartsWith;
		private final String		m_target;

		private MatchTarget( final String original )
		{
			m_original = original;

			// The pattern must be non-empty, since its first and last characters are read.
			final int orig_length = original.length();

			int start = 0;
			int length = orig_length;

			if ( '-' == original.charAt( 0 ) )
			{
				m_matchedResult = false;
				start = 1;
			}
			else m_matchedResult = true;

			if ( '*' == original.charAt( orig_length - 1 ) )
			{
				m_useStartsWith = true;
				--length;
			}
			else m_useStartsWith = false;

			m_target = original.substring( start, length );
		}

		// static factory methods

		public static MatchTarget make( final String original )
		{
			return new MatchTarget( original );
		}

		public static MatchTarget[] make( final String[] targets )
		{
			// A null list stays null, so the owning matcher treats that part as unconstrained.
			if ( targets == null ) return null;

			final MatchTarget[] rval = new MatchTarget[ targets.length ];

			for ( int i = 0; i < targets.length; ++i )
				rval[ i ] = make( targets[ i ] );

			return rval;
		}

		// static methods

		public static boolean match( final String remains, final MatchTarget targets[] )
		{
			if ( targets == null ) return true;
			// When a list is present, a null value never matches.
			if ( remains == null ) return false;

			for ( int i = 0; i < targets.length; ++i )
				if ( targets[ i ].matchInner( remains ) )
					return targets[ i ].getMatchedValue();

			return false;
		}

		// non-static methods

		private boolean matchInner( final String value )
		{
			// Prefix and exact patterns both compare case-sensitively.
			return m_useStartsWith ? value.startsWith( m_target ) :
				m_target.equals( value );
		}

		public boolean getMatchedValue() { return m_matchedResult; }

		/**
		 * Returns the pattern with its '-' and '*' markers, not the stripped target.
		 */
		public String getTargetValue() { return m_original; }

		/**
		 * Tests against this one pattern: a hit yields the pattern's result and a miss yields its
		 * opposite, so "-foo" accepts every value except "foo". This differs from the list form,
		 * where a miss rejects.
		 */
		public boolean match( final String remains ) 
		{
			return matchInner( remains ) ? m_matchedResult :
				! m_matchedResult;
		}

	}

	public static class Set
	{
		/**
		 * MethodRefMatcher instances in insertion order.
		 */
		private final Vector	m_matchers = new Vector();
		/**
		 * Every lookup's class name must start with this prefix; null means no gate.
		 */
		private final String	m_prefix;
		/**
		 * Nested Sets, searched before m_matchers.
		 */
		private final Vector	m_sets = new Vector();

		public Set( ) { m_prefix = null; }

		public Set( final String prefix ) { m_prefix = prefix; }

		/**
		 * Returns the first matcher that accepts, searching nested Sets depth-first before this
		 * Set's own matchers. It returns null when none accepts or the prefix gate fails. Callers
		 * can compare the result by identity with the matchers that make returned to them.
		 */
		public MethodRefMatcher getMatch( final String className, final String method_name, final String desc ) 
		{
			// narrowing matching; if no prefix, this will not be called

			if ( m_prefix != null )
				if ( ! className.startsWith( m_prefix ) )
					return null;

			// first try sets

			for ( Enumeration e = m_sets.elements(); e.hasMoreElements(); )
			{
				Set set = (Set) e.nextElement();

				final MethodRefMatcher rval =
					set.getMatch( className, method_name, desc );

				if ( rval != null ) return rval;
			}

			for ( Enumeration e = m_matchers.elements(); e.hasMoreElements(); )
			{
				final MethodRefMatcher ref = (MethodRefMatcher) e.nextElement();

				if ( ref.match( className, method_name, desc ) )
					return ref;
			}

			return null;
		}

		/**
		 * Needs a non-null ref; its class, member name and descriptor are looked up as above.
		 */
		public MethodRefMatcher getMatch( final RuntimeClassRef ref )
		{
			return getMatch( ref.getClassName(), ref.getRefName(), ref.getRefDesc() );
		}

		public MethodRefMatcher make( final String className )
		{
			return make( new String[] { className }, (String[]) null, (String[]) null );
		}

		public MethodRefMatcher make( final String className, final String method )
		{
			return make( new String[] { className }, new String[] { method }, (String[]) null );
		}

		public MethodRefMatcher make( final String className, final String method, final String arg )
		{
			return make( new String[] { className }, new String[]{ method }, new String[] { arg } );
		}

		public MethodRefMatcher make( final String className, final String method, final String[] args )
		{
			return make( new String[] { className }, new String[]{ method }, args );
		}

		public MethodRefMatcher make( final String className, final String[] methods )
		{
			return make( new String[] { className }, methods, (String[]) null );
		}
		
		public MethodRefMatcher make( final String className, final String[] methods, final String arg )
		{
			return make( new String[] { className }, methods, new String[] { arg } );
		}

		public MethodRefMatcher make( final String[] classNames )
		{
			return make( classNames, (String[]) null, (String[]) null );
		}
		
		public MethodRefMatcher make( final String[] classNames, final String method )
		{
			return make( classNames, new String[] { method }, (String[]) null );
		}

		/**
		 * Every make overload of a Set ends here. The new matcher is appended, so it is tried
		 * after all earlier matchers and after every nested Set.
		 */
		public MethodRefMatcher make( final String[] classNames, final String[] methods, 
			final String[] descs )
		{
			final MethodRefMatcher new_matcher = new MethodRefMatcher( classNames, methods, descs );

			m_matchers.addElement( new_matcher );
			return new_matcher;
		}

		/**
		 * The child is registered before it is returned, so matchers added to it later take part
		 * in this Set's lookups.
		 */
		public Set makeSet() 
		{
			final Set rval = new Set();
			m_sets.addElement( rval );
			return rval;
		}

		/**
		 * With a prefix, the whole child is skipped for class names that do not start with it.
		 */
		public Set makeSet( final String prefix ) 
		{
			final Set rval = new Set( prefix );
			m_sets.addElement( rval );
			return rval;
		}

		/**
		 * Runs the same search as getMatch but only reports whether any matcher accepts.
		 */
		public boolean match( final String className, final String method_name, final String desc ) 
		{
			// narrowing matching; if no prefix, this will not be called

			if ( m_prefix != null )
				if ( ! className.startsWith( m_prefix ) )
					return false;

			// first try sets

			for ( Enumeration e = m_sets.elements(); e.hasMoreElements(); )
			{
				Set set = (Set) e.nextElement();

				if ( set.match( className, method_name, desc ) )
					return true;
			}

			for ( Enumeration e = m_matchers.elements(); e.hasMoreElements(); )
			{
				final MethodRefMatcher ref = (MethodRefMatcher) e.nextElement();

				if ( ref.match( className, method_name, desc ) )
					return true;
			}

			return false;
		}

		public boolean match( final RuntimeClassRef ref ) 
		{ 
			return match( ref.getClassName(), ref.getRefName(),
				ref.getRefDesc() );
		}

		/**
		 * Tests the class-name patterns alone and ignores the method and descriptor lists. A
		 * matcher built for one method of a class therefore accepts any class-level check of that
		 * class here.
		 */
		public boolean matchClass( final String className )
		{
			// narrowing matching; if no prefix, this will not be called

			if ( m_prefix != null )
				if ( ! className.startsWith( m_prefix ) )
					return false;

			// first try sets

			for ( Enumeration e = m_sets.elements(); e.hasMoreElements(); )
			{
				Set set = (Set) e.nextElement();

				if ( set.matchClass( className ) )
					return true;
			}

			for( Enumeration e = m_matchers.elements(); e.hasMoreElements(); )
			{
				final MethodRefMatcher ref = (MethodRefMatcher) e.nextElement();

				if ( ref.matchClass( className ) ) return true;
			}

			return false;
		}

	}
	
	// instance fields

	private MatchTarget m_classNames[];
	/**
	 * Each list is null when no patterns were given, which makes that part accept anything.
	 */
	private MatchTarget m_methodNames[];
	private MatchTarget m_argDescs[];

	// constructors

	private MethodRefMatcher( final String[] classNames, final String methodNames[],
		final String argDescs[] )
	{
		m_classNames = MatchTarget.make( classNames );
		m_methodNames = MatchTarget.make( methodNames );
		m_argDescs = MatchTarget.make( argDescs );
	}

	// factory methods

	public static MethodRefMatcher make( final String className )
	{
		return make( new String[] { className }, (String[]) null, (String[]) null );
	}

	public static MethodRefMatcher make( final String className, final String method )
	{
		return make( new String[] { className }, new String[] { method }, (String[]) null );
	}

	public static MethodRefMatcher make( final String className, final String method, 
		final String arg )
	{
		return make( new String[] { className }, new String[]{ method }, new String[] { arg } );
	}

	public static MethodRefMatcher make( final String className, final String[] methods )
	{
		return make( new String[] { className }, methods, (String[]) null );
	}

	public static MethodRefMatcher make( final String[] classNames )
	{
		return make( classNames, (String[]) null, (String[]) null );
	}

	public static MethodRefMatcher make( final String[] classNames, final String method )
	{
		return make( classNames, new String[] { method }, (String[]) null );
	}

	public static MethodRefMatcher make( final String[] classNames, final String[] methods )
	{
		return make( classNames, methods, (String[]) null );
	}

	/**
	 * Every static make overload ends here; unlike Set.make, the matcher is not registered in any
	 * Set.
	 */
	public static MethodRefMatcher make( final String[] classNames, final String[] methods, 
		final String[] descs )
	{
		return new MethodRefMatcher( classNames, methods, descs );
	}

	// non-static methods

	public boolean hasArg() { return m_argDescs != null; }

	/**
	 * A false result means that part was given no patterns and accepts anything.
	 */
	public boolean hasClass() { return m_classNames != null; }

	public boolean hasMethod() { return m_methodNames != null; }

	public boolean match( final RuntimeClassRef ref )
	{
		return match( ref.getClassName(), ref.getRefName(), ref.getRefDesc() );
	}

	public boolean match( final String className, final String method_name, final String desc ) 
	{
		// All three parts must accept. For example, class "java/lang/System", method "getenv" and
		// the descriptor pattern "(Ljava/lang/String;*" accept the descriptor
		// "(Ljava/lang/String;)Ljava/lang/String;" but reject "()Ljava/util/Map;".
		if ( ! MatchTarget.match( className, m_classNames  ) ) return false;
		if ( ! MatchTarget.match( method_name, m_methodNames ) ) return false;
		if ( ! MatchTarget.match( desc, m_argDescs ) ) return false;

		return true;
	}

	public boolean matchClass( final String className ) 
	{ return MatchTarget.match( className, m_classNames ); }

}
