package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;

public abstract class PolicyRuntime {
    public static final String RUNTIME_PACKAGE_BASE = "com/minezo/iwss/jscan/runtime";

    public static final String PARAMDEF_PREFILTER = CallContext.ARG_POLICYFILTER;
    public static final String PARAMDEF_POSTFILTER = CallContext.ARG_POLICYFILTER;

    public static final String CFG_MISC_MAX_OFFENCE_COUNT_INT = "misc.max_offense_cnt";
    public static final String CFG_MISC_PROMPT_USER_BOOL = "misc.prompt_user";
    public static final String CFG_MISC_NO_USER_INTERACTION_BOOL = "misc.no_user_interaction";
    public static final String CFG_MISC_NOTIFY_USER_BOOL = "misc.notify_user";
    public static final String CFG_MISC_STRICT_ENFORCEMENT = "misc.strict_enforcement";

    public static final String CLASS_STRING = "java.lang.String";

    public static final String REPORT_START_TAG = "Report?";
    public static final String REPORT_AMP = "&";
    public static final String REPORT_REASON_TAG = "Reason=";
    public static final String REPORT_URI_TAG = "URI=";
    public static final String REPORT_CLASS_TAG = "class=";
    public static final String REPORT_POLICYNAME_TAG = "Policyname=";
    public static final String RUNTIME_URL_BASE = "/" + RUNTIME_PACKAGE_BASE;
    public static final String CFG_JSCAN_SESSION_POLICYNAME = "jscan.session.policyname";
    public static final String CFG_JSCAN_SESSION_ORIGIN_URI = "jscan.session.origin_uri";

    public static final String METH_PREFILTER = "preFilter";
    public static final String METH_POSTFILTER = "postFilter";
    protected Session m_ses;

    private PolicyProps m_props;
    protected String m_name;
    private String m_prefix; // null for the no-prefix policy runtime
    private String m_policyName;
    private String m_originURI;
    private boolean m_noUserInteraction;
    private boolean m_doAllowDialog;
    private boolean m_doNotifyDialog;
    private int m_maxOffenses;
    private boolean m_strictEnforcement;

    protected PolicyRuntime(String name, String prefix, Session ses) {
        m_ses = ses;
        m_props = ses.getProperties();
        m_name = name;
        m_prefix = prefix;
        // The policy name is stored base64-encoded, while the origin URI below is read as a plain
        // string.
        m_policyName = getB64StrProp(CFG_JSCAN_SESSION_POLICYNAME, null);
        m_originURI = getStrProp(CFG_JSCAN_SESSION_ORIGIN_URI, null);
        m_noUserInteraction = getBoolProp(CFG_MISC_NO_USER_INTERACTION_BOOL, false);
        // With no user interaction set, both dialogs are forced off whatever the prompt and notify
        // properties say.
        m_doAllowDialog = m_noUserInteraction ? false : getBoolProp(CFG_MISC_PROMPT_USER_BOOL, true);
        m_doNotifyDialog = m_noUserInteraction ? false : getBoolProp(CFG_MISC_NOTIFY_USER_BOOL, true);
        // A limit of -1 is the default, so with no property set the offence count never stops the
        // applets.
        m_maxOffenses = getIntProp(CFG_MISC_MAX_OFFENCE_COUNT_INT, -1); // values <= 0 mean no limit
        m_strictEnforcement = getBoolProp(CFG_MISC_STRICT_ENFORCEMENT, false);
    }

    //--- FILTER METHODS

    /**
     * Returns true if the class or one of its superclasses has the given name
     */
    public static boolean checkClass(Class classObject, String testClassName) {
        // Walks up the superclass chain by exact name match only; interfaces are never checked,
        // and reaching past Object ends at null and returns false.
        if (classObject == null) return false;
        if (classObject.getName().equals(testClassName)) return true;
        return checkClass(classObject.getSuperclass(), testClassName);
    }

    /**
     * Returns true if the object's class or one of its superclasses has the given name
     */
    public static boolean checkClass(Object objectInstance, String testClassName) {
        // A null object never matches any class name.
        if (objectInstance == null) return false;
        Class objectClass = objectInstance.getClass();
        return checkClass(objectClass, testClassName);
    }

    /**
     * For example "java.lang.String" becomes "java/lang/String".
     */
    public static String classNameSlashNotation(Class classObject) {
        String name = classObject.getName();
        name = name.replace('.', '/');
        return name;
    }

    private String composeKey(String key) {
        // With a prefix "reflection", key "x" becomes "reflection.x"; a null prefix leaves the key
        // unchanged.
        return (m_prefix != null) ? (m_prefix + "." + key) : key;
    }

    /**
     * Only public methods, including inherited ones, with no parameters are found; a missing
     * method yields null instead of an exception.
     */
    public static Method getMethod(Class classObject, String name) {
        if (classObject == null) return null;
        try {
            return classObject.getMethod(name);
        } catch (java.lang.NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * Invokes a zero argument getter that has a String return value.
     *
     * @param thisObject    the object to invoke the getter on
     * @param className     the name of the class the object has to be an instance of
     * @param methodName    the name of the getter
     */
    public static String invokeStringGetter(Object thisObject, String className, String methodName) {
        // Any failure in lookup, type check or invocation comes back as null, so null cannot tell
        // "getter returned null" from "call failed".
        Object resultObject = invokeZeroArgMethod(thisObject, className, methodName, CLASS_STRING);
        if (resultObject == null) return null;
        return (String) resultObject;
    }

    /**
     * Invokes a zero argument method of the specified class with the specified return
     * type
     *
     * @param thisObject    the object to invoke the method on
     * @param className    the name of the class the object has to be an instance of
     * @param methodName    the name of the method
     * @param returnType    the class name the result has to be an instance of
     * @return the result of the invocation if successful, null otherwise
     */
    public static Object invokeZeroArgMethod(Object thisObject, String className, String methodName, String returnType) {
        if (thisObject == null) return null;
        Class classObject = thisObject.getClass();
        // The class is matched by exact name against the class and its superclasses, so the name
        // must use the same notation that Class.getName returns.
        if (!checkClass(classObject, className)) return null;
        Method method = getMethod(classObject, methodName);
        if (method == null) return null;
        Object resultObject;
        try {
            // Exceptions thrown by the invoked method are swallowed and turn into a null result.
            resultObject = method.invoke(thisObject, (Object[]) null);
        } catch (IllegalAccessException ex) {
            return null;
        } catch (InvocationTargetException ex) {
            return null;
        }
        // A null result also fails this check, so null is returned.
        if (!checkClass(resultObject, returnType)) return null;
        return resultObject;
    }

    /**
     * Creates the security exception thrown for a blocked action
     */
    private SecurityException makeSecurityException(String msg) {
        Object[] args = {msg};
        msg = MessageFormat.format(m_ses.getMsg("instr.action.policy_security_exception"), args);
        return new SecurityException(msg);
    }

    //##############################################################################
    //#### PREFILTER/POSTFILTER

    static void postFilter(CallContext ctx, Factory factory) {
        // The runtime is created lazily per session, so the first filter call in a session builds
        // it.
        PolicyRuntime rt = accessInstance(factory, Session.get());
        try {
            rt._postFilter(ctx);
        } catch (Exception ex) {
            // Only SecurityException reaches the caller; every other failure in a filter is
            // printed and the original call goes ahead.
            if (ex instanceof SecurityException) {
                throw (SecurityException) ex;
            } else {
                ex.printStackTrace();
            }
        }
    }

    static void preFilter(CallContext ctx, Factory factory) {
        Session ses = Session.get();
        PolicyRuntime rt = accessInstance(factory, ses);
        int status = ses.getStatus();
        // Status 1 is the value stopApplet sets; once set, every later filtered call stops its
        // thread instead of running the policy.
        if (status == Session.STOP) {
            syserr("-->> Invocation of " + ctx.toString() + " with STOP set");
            ses.stopCurrentThread();
            return;
        }
        try {
            rt._preFilter(ctx);
        } catch (Exception ex) {
            if (ex instanceof SecurityException) {
                throw (SecurityException) ex;
            } else {
                ex.printStackTrace();
            }
        }
    }

    private static void rptAppend(StringBuffer buf, String tag, String value, boolean last) {
        buf.append(tag);
        // Each value is URL-encoded so that '&' or '=' inside a reason or URI cannot split the
        // query.
        buf.append(URLEncoder.encode(value));
        if (!last) {
            buf.append(REPORT_AMP);
        }
    }

    private void report(String reason) {
        // Without an origin URI there is nowhere to send the report, so nothing is built.
        if (m_originURI == null) return;
        String policyName = (m_policyName != null) ? m_policyName : "unknown";
        String infoStr;
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(REPORT_START_TAG);
            rptAppend(buf, REPORT_REASON_TAG, reason, false);
            rptAppend(buf, REPORT_URI_TAG, m_originURI, false);
            Enumeration appletEnum = m_ses.getApplets();
            // One class= entry is added per applet that has not yet been stopped, so the query may
            // repeat that tag or have none.
            while (appletEnum.hasMoreElements()) {
                Applet anApplet = (Applet) appletEnum.nextElement();
                if (m_ses.isStoppedApplet(anApplet)) continue;
                rptAppend(buf, REPORT_CLASS_TAG, anApplet.getClass().getName(), false);
            }
            // Policyname always comes last, so it is the only entry without a trailing '&'.
            rptAppend(buf, REPORT_POLICYNAME_TAG, policyName, true);
            infoStr = buf.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Sending runs on its own thread so the network call never delays the filter.
        ReportThread rptThread = new ReportThread(m_originURI, infoStr);
        rptThread.start();
    }

    private int showAllowDialog(String msg) {
        Object[] args = {msg};
        msg = MessageFormat.format(m_ses.getMsg("instr.msg.dialog.action_warning_start"), args);
        AllowDialog appAllowDialog = AllowDialog.make(msg, m_ses, AllowDialog.DISALLOW);
        return appAllowDialog.display();
    }

    private boolean showOKDialog(String msg) {
        Object[] args = {msg};
        msg = MessageFormat.format(m_ses.getMsg("instr.msg.dialog.action_warning_start"), args);
        OkDialog appOkDialog = OkDialog.make(msg, m_ses, "instr.msg.dialog.ask_stop_applet", true);
        return appOkDialog.display();
    }

    /**
     * Handles a blocked action: asks or notifies the user, reports it and either
     * throws a security exception or stops the applets.
     */
    private boolean stopActionInner(String msg) {
        int status = m_ses.getStatus();
        // A second blocked action after a stop does not show dialogs again; the thread is stopped
        // and false is returned.
        if (status == Session.STOP) {
            syserr("-->> Reinvocation with STOP set");
            m_ses.stopCurrentThread();
            return false;
        }
        boolean mustStop = false;
        if (m_doAllowDialog) {
            int rc = showAllowDialog(msg);
            // Result 0 lets the action go ahead (false is returned), result 2 stops the applets,
            // and any other value falls through to refusing the action.
            if (rc == AllowDialog.ALLOW) {
                return false;
            } else if (rc == AllowDialog.DESTROY) {
                mustStop = true;
            }
        }
        // Every case that does not allow the action is reported, including a user's choice to
        // stop.
        report(msg);
        if (mustStop) {
            stopApplet();
            return true;
        }
        // The notify dialog is shown only when the allow dialog was not, so the user is never
        // asked twice.
        if (m_doNotifyDialog && !m_doAllowDialog) {
            mustStop = showOKDialog(msg);
        }
        // --- Not stopped - actually don't do the action ...
        if (!mustStop) {
            m_ses.incrOffenceCount();
            // For example, with a limit of 3 the third offence stops the applets instead of
            // throwing.
            if ((m_maxOffenses > 0) && (m_ses.getOffenceCount() >= m_maxOffenses)) {
                mustStop = true;
            }
        }
        if (!mustStop) {
            // Refusal is signalled by throwing, so callers never see a normal false return for a
            // blocked action.
            throw makeSecurityException(msg);
        } else {
            stopApplet();
            return true;
        }
    }

    private void stopApplet() {
        // The stop status is set first so that calls made while shutting down hit the STOP checks
        // instead of the policy.
        m_ses.setStatus(Session.STOP);
        m_ses.closeAllActiveWindows();
        m_ses.closeAllOpenDialogs();
        stopApplets();
        try {
            // The pause gives the ClearAppletThreads time to replace the applet contents before
            // session threads are stopped.
            Thread.sleep(1000);
        } catch (java.lang.InterruptedException ex) {
        }
        // -- Try to stop threads created in this session ...
        try {
            m_ses.stopAllActiveThreads();
        } catch (Exception ex) {
            // no point reporting here
        }
        String msgText = m_ses.getMsg("instr.action.policy_stop_error");
        // stopApplet never returns normally; it always ends with this error, so the "return true"
        // after its calls is never reached.
        throw new AppletTrapStopError(msgText);
    }

    private void stopApplets() {
        Enumeration appletEnum = m_ses.getApplets();
        String msg = m_ses.getMsg("instr.msg.dialog.applet_stopped");
        while (appletEnum.hasMoreElements()) {
            Applet eachApplet = (Applet) appletEnum.nextElement();
            if (m_ses.isStoppedApplet(eachApplet)) continue;
            Thread t = new ClearAppletThread(m_ses, eachApplet, msg, m_noUserInteraction);
            t.start();
            // The applet is marked stopped here so a later stop or report skips it.
            m_ses.setAppletStopped(eachApplet);
        }
    }

    private static void syserr(String msg) {
        System.err.println(msg);
        System.err.flush();
    }

    /**
     * Sends a report to the origin server in the background
     */
    private static class ReportThread extends Thread {

        private final String m_originURI;
        private final String m_infoStr;

        private ReportThread(String originURI, String infoStr) {
            m_originURI = originURI;
            m_infoStr = infoStr;
        }

        @Override
        public void run() {
            if (m_originURI == null) {
                System.err.println("Origin URI not available - cannot send report");
                return;
            }
            try {
                StringBuffer buf = new StringBuffer();
                buf.append(m_originURI);
                // The report URL is the origin URI followed by the runtime path and the query, for
                // example origin + "/com/minezo/iwss/jscan/runtime/Report?Reason=...".
                buf.append(PolicyRuntime.RUNTIME_URL_BASE).append("/").append(m_infoStr);
                String urlSpec = buf.toString();
                URL url = new URL(urlSpec);
                URLConnection con = url.openConnection();
                con.setDoInput(true);
                con.connect();
                try (InputStream is = con.getInputStream()) {
                    byte b[] = new byte[1024];
                    while (is.read(b) > 0) ;
                }
            } catch (Exception ex) {
                System.err.println("Error while reporting ...");
                ex.printStackTrace();
            }
        }
    }

    private static class ClearAppletThread extends Thread {

        private final Session m_ses;
        private final Applet m_applet;
        private final String m_msg;
        private final boolean m_noUserInteraction;

        private ClearAppletThread(Session ses, Applet applet, String msg, boolean noUserInteraction) {
            m_ses = ses;
            m_applet = applet;
            m_msg = msg;
            m_noUserInteraction = noUserInteraction;
        }

        private void showInAppletArea() {
            Component c = StubAppletDisplay.getTextArea(m_msg);
            m_applet.add("Center", c);
            c.invalidate();
            m_applet.validate();
        }

        private void showInDialog() {
            // With no user interaction, a stopped applet that cannot use its own area shows
            // nothing.
            if (m_noUserInteraction) return;
            AlertDialog.make(m_ses, m_msg, "instr.msg.dialog.applet_terminated").display();
        }

        @Override
        public void run() {
            // --- Remove all cpmponents first ...
            m_applet.removeAll();
            m_applet.invalidate();
            // --- Set layout
            m_applet.setLayout(new BorderLayout());
            // --- If enabled, show information in applet area, otherwise use dialog ...
            if (StubAppletDisplay.useAppletArea(m_applet)) {
                showInAppletArea();
            } else {
                showInDialog();
            }
        }
    }

    static abstract class Factory {
        private final String m_ctxKey;

        Factory(String ctxKey) {
            m_ctxKey = ctxKey;
        }

        abstract PolicyRuntime make(Session ses);

        public String getCtxKey() {
            return m_ctxKey;
        }
    }

    abstract void _preFilter(CallContext ctx);

    abstract void _postFilter(CallContext ctx);

    /**
     * Returns the runtime stored in the session, creating it on first use
     */
    static private PolicyRuntime accessInstance(Factory f, Session ses) {
        // Each factory's context key names one runtime slot in the session, so two factories that
        // share a key would share a runtime.
        PolicyRuntime rt = (PolicyRuntime) ses.getKey(f.getCtxKey());
        if (rt == null) {
            rt = f.make(ses);
            ses.setKey(f.getCtxKey(), rt);
        }
        return rt;
    }

    /**
     * Reads a base64 string property by full key with an explicit default value.
     */
    String getB64StrProp(String fullKey, String defValue) {
        return m_props.getB64StrProp(fullKey, defValue);
    }

    /**
     * Reads a boolean property by key relative to the policy prefix.
     */
    boolean getBoolPolicyProp(String key, boolean defValue) {
        return getBoolProp(composeKey(key), defValue);
    }

    /**
     * Reads a boolean property by full key with an explicit default value.
     */
    boolean getBoolProp(String fullKey, boolean defValue) {
        return m_props.getBoolProp(fullKey, defValue);
    }

    /**
     * Reads an int property by key relative to the policy prefix.
     */
    int getIntPolicyProp(String key, int defValue) {
        return getIntProp(composeKey(key), defValue);
    }

    /**
     * Reads an int property by full key with an explicit default value.
     */
    int getIntProp(String fullKey, int defValue) {
        return m_props.getIntProp(fullKey, defValue);
    }

    /**
     * Returns the name of this policy.
     */
    String getPolicyName() {
        return m_name;
    }

    /**
     * Reads a string property by key relative to the policy prefix.
     */
    String getStrPolicyProp(String key, String defValue) {
        return getStrProp(composeKey(key), defValue);
    }

    /**
     * Reads a string property by full key with an explicit default value.
     */
    String getStrProp(String fullKey, String defValue) {
        return m_props.getStrProp(fullKey, defValue);
    }

    boolean isEnforcementStrict() {
        return m_strictEnforcement;
    }

    boolean stopAction(String msgKey) {
        return stopAction(msgKey, (String[]) null);
    }

    boolean stopAction(String msgKey, String arg) {
        return stopAction(msgKey, new String[]{arg});
    }

    boolean stopAction(String msgKey, String[] args) {
        // A null args array formats the message with no arguments filled in.
        String msg = MessageFormat.format(m_ses.getMsg(msgKey), (Object[]) args);
        return stopActionInner(msg);
    }
}
