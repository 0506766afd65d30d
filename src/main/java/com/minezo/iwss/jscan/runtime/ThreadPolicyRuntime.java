/*
 * Applies the thread policy to intercepted calls. Before Thread.start it compares the session's
 * count of live tracked threads with the configured maximum, and before a ThreadGroup constructor
 * it checks whether group creation is allowed; on a breach it calls stopAction. After a start
 * completes, the started thread is added to the session's list, and later counts are based on that
 * list. The static preFilter and postFilter entries hand each call to PolicyRuntime together with
 * FACT, whose make builds an instance for a given session.
 */
package com.minezo.iwss.jscan.runtime;

/**
 * Class for local runtime services to implement a simple policy of
 * stopping threads that exceed a configured limit (if thread limiting
 * is enabled), and optionally blocking the creation of new ThreadGroups.
 *
 * It monitors calls to java.lang.Thread.start() and java.lang.ThreadGroup
 * constructors to detect usage that exceeds the configured limit.
 *
 */

public final class ThreadPolicyRuntime extends PolicyRuntime
{
  public static final String NAME="Thread";
  public static final String PROP_PREFIX="thread";

  public static final String CFG_THREAD_THREAD_NUM_LIMITED_BOOL=
    "thread_num_limited";
  public static final String CFG_THREAD_THREADGROUP_CREATE_BOOL=
    "threadgroup_create";
  public static final String CFG_THREAD_THREAD_NUM_MAX_INT=
    "thread_num_max";

  static Class threadPolicyRuntimeClass;
  public static final String FULLCLASSPATH;

  public static final Factory FACT;

  public static final
    MethodRefMatcher.Set    MATCHERS;

  public static final MethodRefMatcher
    MATCH_THREAD_START,
    MATCH_THREAD_GROUP_INIT,
    MATCH_THREAD_INTERRUPT;


  static
  {
    FULLCLASSPATH=classNameSlashNotation(
                    (threadPolicyRuntimeClass!=null
                     ? threadPolicyRuntimeClass
                     : (threadPolicyRuntimeClass=classForName(
                                "com.minezo.iwss.jscan.runtime.ThreadPolicyRuntime"))));

    // Factory passed to the generic filters; its make creates a ThreadPolicyRuntime for a session.
    FACT=new Factory( NAME );

    // Matchers for method references on java/lang classes; <init> is the JVM name for a
    // constructor.
    MATCHERS=new MethodRefMatcher.Set(
                    "java/lang/" );

    MATCH_THREAD_START=
                    MATCHERS.make(
                        "java/lang/Thread",
                        "start" );

    MATCH_THREAD_GROUP_INIT=
                    MATCHERS.make(
                        "java/lang/ThreadGroup",
                        "<init>" );

    MATCH_THREAD_INTERRUPT=
                    MATCHERS.make(
                        "java/lang/Thread",
                        "interrupt" );
  }


  static class Factory extends PolicyRuntime.Factory
  {
    Factory(                            String  name )
    {
      super( name );
    }


    PolicyRuntime
    make(                               Session ses  )
    {
      return new ThreadPolicyRuntime( ses );
    }
  }


  /**
   * Field initializers run after the superclass constructor, so these lookups see whatever it set
   * up. Thread limiting is off unless configured.
   */
  private boolean
                        m_threadsLimited=
                          getBoolPolicyProp(
                            CFG_THREAD_THREAD_NUM_LIMITED_BOOL,
                            false );

  /**
   * Negated, so group creation is restricted unless threadgroup_create is true, and that includes
   * the case where the key is absent.
   */
  private boolean
                        m_threadGrpRestricted=
                          !getBoolPolicyProp(
                            CFG_THREAD_THREADGROUP_CREATE_BOOL,
                            false );

  /**
   * With limiting on and the default of 0, every start reaches stopAction, because 0 is never
   * greater than the count.
   */
  private int           m_maxThreads=
                          getIntPolicyProp(
                            CFG_THREAD_THREAD_NUM_MAX_INT,
                            0 );


  ThreadPolicyRuntime(
                        Session           ses )
  {
    super( NAME, PROP_PREFIX, ses );
  }


  /*
  ** Main public methods
  ** =================== 
  */

  static Class
  classForName(
                        String            name )
  {
    try
    {
      return Class.forName( name );
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }


  public static void
  postFilter(
                        CallContext       ctx )
  {
    PolicyRuntime.postFilter( ctx, FACT );
  }


  public static void
  preFilter(
                        CallContext       ctx )
  {
    PolicyRuntime.preFilter( ctx, FACT );
  }


  /*
  ** Methods  
  **    which override abstract methods in the superclass:
  ** ==========================================================
  */

  void
  _postFilter(
                        CallContext        ctx  )
  {
    if (MATCH_THREAD_START.match( ctx ))
    {
      // Registered only after start has run, so the pre-filter count excludes the thread being
      // started.
      m_ses.addActiveThread( (Thread)ctx.getTarget() );
    }
  }


  void
  _preFilter(
                        CallContext        ctx  )
  {
    if (m_threadsLimited
          && MATCH_THREAD_START.match( ctx ))
    {
      // Counts after dropping dead threads. For example, with a maximum of 3 and 3 live tracked
      // threads, the next start triggers the limit message with "3".
      if (m_maxThreads <= m_ses.getActiveThreadsCount())
      {
        stopAction( "instr.msg.thread.limit", m_maxThreads + "");
      }
    }
    else
    if (m_threadGrpRestricted
          && MATCH_THREAD_GROUP_INIT.match( ctx ))
    {
      // ThreadGroups are not counted: every matched constructor is refused while creation is
      // restricted.
      stopAction( "instr.msg.thread.group_limit" );
    }
  }

}
