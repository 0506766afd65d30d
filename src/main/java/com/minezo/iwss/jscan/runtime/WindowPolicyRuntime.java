package com.minezo.iwss.jscan.runtime;

import java.awt.Window;

/**
 * Gives the Session several configurable behaviors related 
 * to Awt Windows.  In particular the WindowPolicy implementation
 * can place configurable limits on how many Windows 
 * can be concurrently open during the lifetime of the session.
 *
 * Configuration options:
 * <POL>
 *
 *   <LI>window.num_limited <br>
 *   Boolean value
 *   <ul>
 *     <li>if false, then there is no limit by default
 *     <li>if true, the default limit is set to be "window.num_max".
 *   </ul>
 * <P>
 *   <LI>window.num_max <br>
 *   Non-negative number.
 *   <ul>
 *      <li>If less than or equal to zero then Window creation is disallowed.
 *      <li>If greater than zero then Window creation is allowed
 *          provided that the maximum number have not yet been created.
 *   </ul>
 * <P>
 *
 * </POL>
 */
public final class WindowPolicyRuntime extends PolicyRuntime 
{

    public static final String NAME = "Window";

    /**
     * If <I>true</I>, then the number of windows that can be  
     * concurrently open during the lifetime of the session 
     * is limited.
     */
    public static final String CFG_WINDOW_NUM_LIMITED_BOOL =
        "num_limited";

    /**
     * The maximum number of windows that can be concurrently
     * opened during the lifetime of the session.  If
     * the number is zero, then no windows can be created.
     */
    public static final String CFG_WINDOW_NUM_MAX_INT =
        "num_max";

    public static final String PROP_PREFIX = "window";

    private boolean m_isLimited;
    private int     m_maxWindows; 
    /**
     * Constructor
     */
    WindowPolicyRuntime(Session ses) { 
        super(NAME, PROP_PREFIX, ses); 
        // Limiting is off when the property is absent, so windows are unlimited by default.
        m_isLimited = getBoolPolicyProp(CFG_WINDOW_NUM_LIMITED_BOOL, false);
        // This defaults to 0, so turning limiting on without a maximum blocks all windows.
        m_maxWindows = getIntPolicyProp(CFG_WINDOW_NUM_MAX_INT, 0);
   }


   //------------------------------------------------------------------------
   // Member Data.
   //------------------------------------------------------------------------ 
   /**
    * mira_cvd_private_info:
    * The name of this class, in slash notation, e.g. 'java/lang/Thread'.
    */ 
   static Class cachedRuntimeClass;  
   public static final String FULLCLASSPATH;
   static { 
       // The class object is loaded only once and cached, and the slash-form name is derived from
       // it.
       Class cls = cachedRuntimeClass;
       if(cls == null) {
           cachedRuntimeClass = 
               classForName("com.minezo.iwss.jscan.runtime.WindowPolicyRuntime");
       }
       FULLCLASSPATH = classNameSlashNotation(cachedRuntimeClass); 
   }

   /**
    * mira_cvd_private_info:
    * A factory for this policy runtime.
    */
   public static final Factory FACT = 
       new Factory(NAME);

   /*! mira_cvd_filter:
    * Window classes whose show, setVisible and dispose calls
    * are filtered.
    */
   private static final String[] CLASSES = {                                    
       "java/awt/Frame",
       "java/awt/Dialog",
       "java/awt/Window",                 
       "javax/swing/JFrame",
       "javax/swing/JDialog",
       "javax/swing/JWindow",
   }; 
   
   /**
    * All method matchers of this policy runtime.  
    */
   public static final MethodRefMatcher.Set MATCHERS =
       new MethodRefMatcher.Set();
   
   /*
    *  Matchers for calls that show a window, so that
    *  the session can track the active windows.
    */
   private static final MethodRefMatcher.Set MATCHERS_SHOW =                    
       MATCHERS.makeSet();  
   
   /**
    * Matchers in MATCHERS_SHOW are also added to MATCHERS, the set that covers every filtered
    * call.
    */
   private static final MethodRefMatcher MATCH_SHOW = MATCHERS_SHOW.make(
        CLASSES,
        "show"
    );
   
   private static final MethodRefMatcher MATCH_SETVISIBLE = MATCHERS_SHOW.make(
        CLASSES,
        "setVisible"
    );

   
   /**
    * The dispose set is kept apart from the show set so that the post filter can tell removals
    * from additions.
    */
   private static final MethodRefMatcher.Set MATCHERS_DISPOSE =                    
       MATCHERS.makeSet(); 
   
   private static final MethodRefMatcher MATCH_DISPOSE = MATCHERS_DISPOSE.make(
        CLASSES,
        "dispose"
    ); 
    
   //-------------------------------------------------------------------------
   // Implementation.
   //-------------------------------------------------------------------------      
   private boolean matchDispose(CallContext cc) { 
       if(MATCHERS_DISPOSE.match(cc)) return true;
       if(MATCH_SETVISIBLE.match(cc)) {
           // A setVisible(false) call counts as hiding, so the window leaves the active set just
           // as it would after dispose.
           if(cc.getArg(0).getBooleanValue() == false) { 
               return true;                         
           }        
       }          
       return false;
   }
   
   private boolean matchShow(CallContext cc) { 
       if(MATCH_SHOW.match(cc)) return true;
       if(MATCH_SETVISIBLE.match(cc)) {
           // A setVisible call counts as a show only when its argument is true.
           if(cc.getArg(0).getBooleanValue() == true) return true;         
       }          
       return false;
   }
 
   
   static Class classForName(String nm) {  
      try { 
          return Class.forName(nm); 
      }
      catch(ClassNotFoundException cnfe) { 
          // A missing class is rethrown as an Error, so class initialization fails instead of
          // leaving FULLCLASSPATH unset.
          throw new NoClassDefFoundError(cnfe.getMessage());
      } 
   }    
   
   //-------------------------------------------------------------------------
   // Static filter entry points
   //-------------------------------------------------------------------------
   public static void preFilter(CallContext ctx) { 
      // The static entry points hand off to the shared PolicyRuntime logic, which uses FACT to
      // reach this session's instance.
      PolicyRuntime.preFilter(ctx, FACT); 
   } 
   public static void postFilter(CallContext ctx) { 
      PolicyRuntime.postFilter(ctx, FACT); 
   }
   
   //-------------------------------------------------------------------------
   // Filter implementation
   //-------------------------------------------------------------------------
   void _preFilter(CallContext cc) {
       // Only show-type calls are checked here; dispose and hide calls are never blocked.
       if(matchShow(cc)) {
           int aw = m_ses.getActiveWindowsCount();
           // The limit is checked before the show call runs, so with a max of 3 and 3 windows
           // already active the fourth show is stopped. When limiting is enabled, a max of zero or
           // less blocks every show.
           if(m_isLimited && (m_maxWindows <= aw)) {
                stopAction("instr.msg.window.limit", m_maxWindows+""); 
           } 
       }        
   }
   
   void _postFilter(CallContext cc) {
       // Dispose is checked first, so a setVisible(false) call is taken as a removal and never
       // reaches the show branch.
       if(matchDispose(cc)) {
           // The target is cast to Window because every matched class is an AWT Window or one of
           // its subclasses.
           m_ses.removeActiveWindow((Window)cc.getTarget());
       }
       else if(matchShow(cc)) {
           // The window is added only after the call returns, so a show that was stopped in the
           // pre-filter is never counted.
           m_ses.addActiveWindow((Window)cc.getTarget());
       }        
   }

   //-------------------------------------------------------------------------
   // Policy runtime factory.
   //-------------------------------------------------------------------------
   static class Factory extends PolicyRuntime.Factory {
      Factory(String nm) { 
            super(nm); 
      } 
      PolicyRuntime make(Session s) {
         return new WindowPolicyRuntime(s); 
      }
   } 
   
} // end WindowPolicyRuntime
