/*
 * Keeps the process-wide state shared by the policy runtimes: the applets registered on the page,
 * the threads, windows and dialogs they create, which applets and threads were stopped, an offence
 * counter, a run/stop status and a general key-value store. A single instance is built in a static
 * initializer and handed out by get(). setAppletInstance is the public entry point: it registers
 * an applet and, on first use, loads the policy properties and messages. Mutating methods lock
 * m_stateLock, while several plain getters read their fields without it. Stopping works in two
 * steps: stopAllActiveThreads stops every other tracked thread, and stopCurrentThread stops the
 * caller and parks it if stop() returns.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Class for the policy session singleton.
 *
 */

public class Session
{
  /**
   * Name and JVM method descriptor of setAppletInstance, which takes Object, String and String and
   * returns void, written in slash notation.
   */
  public static final String  METH_SETAPPLETINSTANCE="setAppletInstance";
  public static final String  PARAMDEF_SETAPPLETINSTANCE=
    "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V";

  /**
   * Values held in m_status.
   */
  static final int RUN=0;
  static final int STOP=1;

  /**
   * Cached Class for this type, filled on first use by the static block below.
   */
  static Class sessionClass;
  public static final String  FULLNAME;

  static
  {
    FULLNAME=PolicyRuntime.classNameSlashNotation(
              (sessionClass!=null
               ? sessionClass
               : (sessionClass=classForName(
                                "com.minezo.iwss.jscan.runtime.Session"))));
  }


  /**
   * Created after FULLNAME because static initializers run in textual order. The constructor
   * starts with a default PolicyProps and a fresh LocalMsgs until setApplet replaces them.
   */
  private static final Session  ms_session;

  static
  {
    ms_session=new Session();
  }


  /**
   * Monitor that stopCurrentThread waits on. It is private and nothing in this class notifies it,
   * so a thread parked there stays parked.
   */
  private final Object  m_waitForever=new Object();
  /**
   * Guards the collections and counters below in every mutating method.
   */
  private final Object  m_stateLock=new Object();

  /**
   * Applets are stored as both key and value, so get, containsKey and contains all work with the
   * applet itself. The stopped-applet and stopped-thread tables follow the same rule.
   */
  private final Hashtable m_applets=new Hashtable();
  private final Hashtable m_stoppedApplets=new Hashtable();
  private final Hashtable m_stoppedThreads=new Hashtable();
  private final Hashtable m_sessionKeys=new Hashtable();
  private final Vector    m_openDialogs=new Vector();
  private final Vector    m_activeWindows=new Vector();
  private final Vector    m_activeThreads=new Vector();

  private       PolicyProps m_props=new PolicyProps();
  private       Msgs    m_msgs;

  private       int         m_offenseCount=0;
  private       int         m_status=RUN;


  private Session()
  {
    m_msgs=new LocalMsgs();
  }


  static Class
  classForName( String name )
  {
    try
    {
      return Class.forName( name );
    }
    catch (ClassNotFoundException e)
    {
      // Turns a missing class into an Error, so the static initializers need no checked-exception
      // handling.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }


  private void
  dbgDumpProps()
  {
    m_props.dbgDumpProps();
  }


  static synchronized Session
  get()
  {
    return ms_session;
  }


  public static byte[]
  getAsciiBytes(                        String  s )
  {
    // Null and empty strings give a zero-length array.
    if ((s==null) || (s.length()==0)) return new byte[0];

    int len=s.length();
    byte result[]=new byte[s.length()];

    // Keeps only the low 8 bits of each char: 'A' (65) stays 65, and U+0141 becomes 0x41.
    for (int i=0; i<len; i++) result[i]=(byte)s.charAt(i);

    return result;
  }


  private static Frame
  getContainingFrame(                   Container container )
  {
    if (container==null) return null;
    if (container instanceof Frame) return (Frame)container;
    // Climbs the parent chain until it meets a Frame, and returns null when it reaches the top
    // without finding one.
    return getContainingFrame( container.getParent() );
  }


  private static String
  isNull(                               Object  o )
  {
    return ((o!=null) ? "NOT null" : "null");
  }


  private PolicyProps
  makeProperties(                       String  className )
  {
    return PolicyProps.make( className );
  }


  private void
  setApplet(                            Applet  applet,
                                        String  propsName,
                                        String  msgsName )
  {
    synchronized (m_stateLock)
    {
      // A null applet skips registration but still lets the first call load properties and
      // messages.
      if (applet!=null)
      {
        syserr(
          ("-->> setting applet " + applet) );
        m_applets.put( applet, applet );
      }

      // Properties and messages load only once, for the first caller that finds them missing;
      // names passed on later calls are ignored.
      if (!m_props.hasProps())
      {
        m_props=makeProperties( propsName );
        dbgDumpProps();
      }

      if (!m_msgs.isInitialized())
      {
        m_msgs=LocalMsgs.make( msgsName );
      }
    }
  }


  public static synchronized void
  setAppletInstance(                    Object  applet,
                                        String  propsName,
                                        String  msgsName )
  {
    // Objects that are not applets are ignored entirely, while a null still passes through.
    if ((applet!=null) && (!(applet instanceof Applet))) return;
    ms_session.setApplet( (Applet)applet, propsName, msgsName );
  }


  private void
  syserr(                               String  s )
  {
    System.err.println( s );
    System.err.flush();
  }


  void
  addActiveThread(                      Thread  t )
  {
    synchronized (m_stateLock)
    {
      // Keeps each entry unique; Vector.contains compares with equals.
      if (!m_activeThreads.contains(t)) m_activeThreads.addElement(t);
    }
  }


  void
  addActiveWindow(                      Window  w )
  {
    synchronized (m_stateLock)
    {
      if (!m_activeWindows.contains(w)) m_activeWindows.addElement(w);
    }
  }


  void
  addOpenDialog(                        Dialog  d )
  {
    synchronized (m_stateLock)
    {
      if (!m_openDialogs.contains(d)) m_openDialogs.addElement(d);
    }
  }


  void
  closeAllActiveWindows()
  {
    synchronized (m_stateLock)
    {
      int count=m_activeWindows.size();

      // Disposes every tracked window, then empties the list.
      for (int i=0; i<count; i++)
      {
        ((Window)m_activeWindows.elementAt(i)).dispose();
      }

      m_activeWindows.removeAllElements();
    }
  }


  void
  closeAllOpenDialogs()
  {
    synchronized (m_stateLock)
    {
      int count=m_openDialogs.size();

      for (int i=0; i<count; i++)
      {
        ((Dialog)m_openDialogs.elementAt(i)).dispose();
      }

      m_openDialogs.removeAllElements();
    }
  }


  public Frame
  getActiveFrame()
  {
    Frame result=null;
    // Walks a copy of m_applets, so an applet registered meanwhile cannot disturb the walk.
    Enumeration appletEnum=((Hashtable)m_applets.clone()).elements();
    

    /*
    ** Find a frame containing an applet that is not marked
    ** for stop, preferring a displayable one.
    */

    while (appletEnum.hasMoreElements())
    {
      Applet next=(Applet)appletEnum.nextElement();
      // Skips applets marked as stopped, and also skips those not inside a Frame.
      if (m_stoppedApplets.containsKey(next))
      {
        continue;
      }

      Frame frame=getContainingFrame(next);
      if (frame==null)
      {
        continue;
      }

      // Keeps the latest frame found and stops at the first displayable one. If none is
      // displayable, it returns the last non-stopped frame seen in the table's iteration order, or
      // null if there was none.
      result=frame;
      if (result.isDisplayable())
      {
        break;  // got it!
      }
    }


    syserr(
      ("-->> returning Frame " +
       ((result==null)
        ? "NULL"
        : (result.getClass().getName() +
           " - Displayable " +
           result.isDisplayable()))) );

    return result;
  }


  int
  getActiveThreadsCount()
  {
    synchronized (m_stateLock)
    {
      // Drops dead threads in place. i advances only when nothing was removed, so the element
      // shifted into slot i is also checked: [dead, alive] removes index 0, then checks the alive
      // thread now at index 0.
      for (int i=0; i<m_activeThreads.size(); )
      {
        if (!((Thread)m_activeThreads.elementAt(i)).isAlive())
        {
          m_activeThreads.removeElementAt(i);
        }
        else
        {
          i++;
        }
      }

      return m_activeThreads.size();
    }
  }


  int
  getActiveWindowsCount()
  {
    synchronized (m_stateLock)
    {
      return m_activeWindows.size();
    }
  }


  Enumeration
  getApplets()
  {
    synchronized (m_stateLock)
    {
      // The lock covers only the creation of the Enumeration; iterating it later reads the live
      // table.
      return m_applets.elements();
    }
  }


  Object
  getKey(                               Object  key )
  {
    return m_sessionKeys.get( key );
  }


  String
  getMsg(                               String  key )
  {
    return getMsgs().getMsg( key );
  }


  Msgs
  getMsgs()
  {
    return m_msgs;
  }


  int
  getOffenceCount()
  {
    return m_offenseCount;
  }


  PolicyProps
  getProperties()
  {
    return m_props;
  }


  PolicyProps
  getProps()
  {
    return m_props;
  }


  int
  getStatus()
  {
    return m_status;
  }


  void
  incrOffenceCount()
  {
    synchronized (m_stateLock)
    {
      ++m_offenseCount;
    }
  }


  public boolean
  isInitialized()
  {
    return m_props.hasProps();
  }


  boolean
  isStoppedApplet(                      Applet  applet )
  {
    synchronized (m_stateLock)
    {
      // contains searches the values, which here equal the keys.
      return m_stoppedApplets.contains(applet);
    }
  }


  void
  removeActiveWindow(                   Window  window )
  {
    synchronized (m_stateLock)
    {
      m_activeWindows.removeElement( window );
    }
  }


  void
  removeOpenDialog(                     Dialog  dialog )
  {
    synchronized (m_stateLock)
    {
      m_openDialogs.removeElement( dialog );
    }
  }


  void
  setAppletStopped(                     Applet  a )
  {
    synchronized (m_stateLock)
    {
      m_stoppedApplets.put( a, a );
    }
  }


  void
  setKey(                               Object  key,
                                        Object  value )
  {
    synchronized (m_stateLock)
    {
      m_sessionKeys.put( key, value );
    }
  }


  void
  setMsgs(                              Msgs    msgs )
  {
    synchronized (m_stateLock)
    {
      m_msgs=msgs;
    }
  }


  void
  setStatus(                            int     status )
  {
    synchronized (m_stateLock)
    {
      m_status=status;
    }
  }


  void
  stopAllActiveThreads()
  {
    // The calling thread is never stopped here, so a runtime can stop the others and then deal
    // with itself.
    Thread  currentThread=Thread.currentThread();

    synchronized (m_stateLock)
    {
      for (int i=0; i<m_activeThreads.size(); i++)
      {
        // Any other failure for one entry, such as a non-Thread element, is ignored so the
        // remaining entries are still processed.
        try
        {
          Thread  target=(Thread)m_activeThreads.elementAt( i );

          if (target!=currentThread)
          {
            syserr( ("--Stopping Thread " + target.getName() + "...") );
            boolean doneOK=true;

            try
            {
              target.stop();
              // Recorded only when stop() did not throw, which lets wasStopped report it from
              // inside that thread.
              m_stoppedThreads.put( target, target );
            }
            catch (Exception e)
            {
              doneOK=false;
              syserr( "...FAILED: " + e );
            }

            if (doneOK) syserr( "...DONE" );
          }
        }
        catch (Exception e)
        {
        }
      }

      // The list is cleared whether or not each stop succeeded, and that includes the caller's own
      // entry.
      m_activeThreads.removeAllElements();    }
  }


  void
  stopCurrentThread()
  {
    Thread  currentThread=Thread.currentThread();

    synchronized (m_stateLock)
    {
      // The thread is recorded before stop() so that a repeated call does not stop it again and
      // falls through to the wait instead.
      if (!m_stoppedThreads.containsKey(currentThread))
      {
        syserr( ("-->> Calling stop() for thread " + currentThread) );
        m_stoppedThreads.put( currentThread, currentThread );
        currentThread.stop();
      }
    }

    /*
    ** If execution continues after the stop() call, force
    ** the thread to wait on a lock that is never released,
    ** looping in case the wait is interrupted.
    */

    String prefix="-->> Stop() for thread ";
    // Reached when stop() returned or had already been called. The thread waits on a monitor that
    // nothing notifies, and each interrupt only logs and waits again, so control never leaves this
    // method normally.
    for ( String s =" failed, doing wait";;)
    {
      syserr( (prefix + currentThread) + s );
      synchronized (m_waitForever)
      {
        try { m_waitForever.wait(); }
        catch (InterruptedException e) { }
      }

      prefix="-->> Woke up from wait(): ";
      s=" - waiting again";
    }
  }


  boolean
  wasStopped()
  {
    synchronized (m_stateLock)
    {
      // True for a thread recorded by either stop method.
      return m_stoppedThreads.containsKey(Thread.currentThread());
    }
  }
}
