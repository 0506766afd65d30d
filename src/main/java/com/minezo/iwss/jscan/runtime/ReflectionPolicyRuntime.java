/*
 * Turns intercepted reflective calls (Method.invoke and Constructor.newInstance) into call
 * contexts that describe the reflected method or constructor itself, so each policy's filters
 * judge them as if they were direct calls. preFilter builds that context from the reflected member
 * and its argument array, stores it in the shared table under the reflective context, and hands it
 * to the first policy whose matcher accepts the declaring class. postFilter takes the entry back
 * out, copies the reflective result into it and runs the matching policy's postFilter. postFilter
 * therefore does nothing unless preFilter stored an entry for the same context.
 */
package com.minezo.iwss.jscan.runtime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Converts reflection-based calls (Method.invoke, Constructor.newInstance) into
 * calls of the filters of the policy that covers the reflected method.
 */
public final class ReflectionPolicyRuntime extends PolicyRuntime {

    public static final String NAME = "Reflection";

    public static final String PROP_PREFIX = "reflection";


    /**
     * Cached Class object for this type; the static initializer fills it through loadClass when it
     * is still null.
     */
    static Class reflectionPolicyRuntimeClass;

    /**
     * Slash-notation name of this class, for example
     * "com/minezo/iwss/jscan/runtime/ReflectionPolicyRuntime".
     */
    public static final String FULLCLASSPATH;
    /**
     * Matchers for the two reflective entry points; at the end of each dispatch chain they catch a
     * reflected call that is itself Method.invoke or Constructor.newInstance, which then passes
     * through this runtime again.
     */
    public static final MethodRefMatcher.Set MATCHERS;
    public static final MethodRefMatcher MATCH_METHOD;
    public static final MethodRefMatcher MATCH_CONSTRUCTOR;

    // reflective call context -> context of the reflected call
    private static final Hashtable hash;

    static {
        Class cls = ReflectionPolicyRuntime.reflectionPolicyRuntimeClass;
        if (cls == null) {
            cls =
            ReflectionPolicyRuntime.loadClass("com.minezo.iwss.jscan.runtime.ReflectionPolicyRuntime");
            ReflectionPolicyRuntime.reflectionPolicyRuntimeClass = cls;
        }
        FULLCLASSPATH = PolicyRuntime.classNameSlashNotation(cls);
        MATCHERS = new MethodRefMatcher.Set("java/lang/reflect/");
        MATCH_METHOD = MATCHERS.make("java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
        MATCH_CONSTRUCTOR = MATCHERS.make("java/lang/reflect/Constructor", "newInstance", "([Ljava/lang/Object;)Ljava/lang/Object;");
        // Hashtable methods are synchronized, so calls from different threads can put and remove
        // entries; an entry lives from preFilter until postFilter for the same reflective context.
        hash = new Hashtable();
    }

    private ReflectionPolicyRuntime() {
        super(NAME, PROP_PREFIX, null);
    }

    /**
     * Left empty because reflective calls are handled by the static filters, not through a runtime
     * instance.
     */
    @Override
    void _preFilter(CallContext context) {
    }

    @Override
    void _postFilter(CallContext context) {
    }

    /**
     * Walks the arguments from last to first, so they are added to the context in reverse order,
     * and skips any index that has no declared type. For example, three values with two types add
     * index 1, then index 0. A null array adds nothing.
     */
    private static void addArgsToCtx(CallContext pcontext, Object[] objectArgs, Class[] argTypes) {
        if (objectArgs == null) {
            return;
        }
        if (argTypes == null) {
            return;
        }
        int i = objectArgs.length - 1;
        while (i >= 0) {
            if (i < argTypes.length) {
                RuntimeValue rval = ReflectionPolicyRuntime.toRuntimeValue(objectArgs[i], argTypes[i]);
                pcontext.addArg(rval);
            }
            --i;
        }
    }

    /**
     * ClassNotFoundException becomes NoClassDefFoundError, an Error, so a failure in the static
     * initializer surfaces as a failed class load.
     */
    static Class loadClass(String canonicalName) {
        try {
            return Class.forName(canonicalName);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Maps a Class to its JVM type descriptor: each primitive and void becomes one letter (int
     * "I", long "J", boolean "Z"), and every other type follows the rules below.
     */
    private static String classToDesc(Class clsArg) {
        String desc;
        boolean found = false;
        if (clsArg == Boolean.TYPE) {
            desc = "Z";
            found = true;
        } else if (clsArg == Character.TYPE) {
            desc = "C";
            found = true;
        } else if (clsArg == Byte.TYPE) {
            desc = "B";
            found = true;
        } else if (clsArg == Short.TYPE) {
            desc = "S";
            found = true;
        } else if (clsArg == Integer.TYPE) {
            desc = "I";
            found = true;
        } else if (clsArg == Long.TYPE) {
            desc = "J";
            found = true;
        } else if (clsArg == Float.TYPE) {
            desc = "F";
            found = true;
        } else if (clsArg == Double.TYPE) {
            desc = "D";
            found = true;
        } else if (clsArg == Void.TYPE) {
            desc = "V";
            found = true;
        } else {
            desc = null;
        }
        if (found) {
            return desc;
        }
        // Array names are already descriptors once their dots become slashes, for example
        // "[Ljava/lang/String;".
        if (clsArg.isArray()) {
            desc = clsArg.getName().replace('.', '/');
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("L");
            sb.append(clsArg.getName().replace('.', '/'));
            sb.append(";");
            // For example String becomes "Ljava/lang/String;".
            desc = sb.toString();
        }
        return desc;
    }

    /**
     * Returns the slash-notation name of the class that declares the reflected member, for example
     * "java/io/File" for a File constructor. It returns null for any other target, which makes
     * both filters return early.
     */
    private static String getClassName(CallContext ctx) {
        Object target = ctx.getTarget();
        Class declaringClass = null;
        if (target instanceof Method) {
            Method method = (Method) target;
            declaringClass = method.getDeclaringClass();
        } else if (target instanceof Constructor) {
            Constructor ctor = (Constructor) target;
            declaringClass = ctor.getDeclaringClass();
        } else {
            return null;
        }
        return declaringClass.getName().replace('.', '/');
    }

    private static CallContext getReflectContext(CallContext pcontext) {
        if (pcontext.getTarget() instanceof Method) {
            return ReflectionPolicyRuntime.transformMethodContext(pcontext);
        }
        if (pcontext.getTarget() instanceof Constructor) {
            return ReflectionPolicyRuntime.transformConstructorContext(pcontext);
        }
        return null;
    }

    /**
     * With no parameter types the result is "()" followed by the return descriptor, for example
     * "()V".
     */
    private static String makeParamString(Class[] argTypes, String rclass) {
        int i = 0;
        String params = "(";
        if (argTypes != null) {
            while (i < argTypes.length) {
                params = params + ReflectionPolicyRuntime.classToDesc(argTypes[i]);
                ++i;
            }
        }
        // For example (int, String) with return "V" gives "(ILjava/lang/String;)V".
        params = params + ")" + rclass;
        return params;
    }

    public static void postFilter(CallContext pcontext) {
        try {
            String clsname = ReflectionPolicyRuntime.getClassName(pcontext);
            if (clsname == null) {
                return;
            }
            // The context built by preFilter for this same reflective call; without it there is
            // nothing to post-filter.
            CallContext origCtx = (CallContext) hash.get(pcontext);
            if (origCtx == null) {
                return;
            }
            // Removed right away so the table holds only calls that are still in progress.
            hash.remove(pcontext);
            if (pcontext.getTarget() instanceof Method) {
                // invoke returns primitives boxed, so the declared return type is used to unwrap
                // them; an int method's Integer result becomes an int RuntimeValue.
                origCtx.setResult(ReflectionPolicyRuntime.toRuntimeValue(pcontext.getResult().getObjectValue(), ((Method) pcontext.getTarget()).getReturnType()));
            } else if (pcontext.getTarget() instanceof Constructor) {
                // The constructor context was built with a null target, so the newly created
                // object is set as the target here for the policy's postFilter.
                origCtx.setTarget(pcontext.getResult().getObjectValue());
            } else {
                return;
            }
            // Each policy's postFilter is run on the reflected call with its result already filled
            // in.
            if (FileIOPolicyRuntime.MATCHERS.matchClass(clsname)) {
                FileIOPolicyRuntime.postFilter(origCtx);
            } else if (NetworkPolicyRuntime.MATCHERS.matchClass(clsname)) {
                NetworkPolicyRuntime.postFilter(origCtx);
            } else if (ThreadPolicyRuntime.MATCHERS.matchClass(clsname)) {
                ThreadPolicyRuntime.postFilter(origCtx);
            } else if (WindowPolicyRuntime.MATCHERS.matchClass(clsname)) {
                WindowPolicyRuntime.postFilter(origCtx);
            } else if (MiscPolicyRuntime.MATCHERS.matchClass(clsname)) {
                MiscPolicyRuntime.postFilter(origCtx);
            } else if (MATCHERS.match(origCtx)) {
                ReflectionPolicyRuntime.postFilter(origCtx);
            }
        }
        catch (Exception e) {
            // A SecurityException is rethrown so the policy can block the reflective call; any
            // other failure is printed and the call goes ahead.
            if (e instanceof SecurityException) {
                throw (SecurityException) e;
            }
            e.printStackTrace();
        }
    }

    public static void preFilter(CallContext pcontext) {
        try {
            String clsname = ReflectionPolicyRuntime.getClassName(pcontext);
            if (clsname == null) {
                return;
            }
            // Returns null when the target is neither a Method nor a Constructor, in which case
            // nothing is stored or filtered.
            CallContext origCtx = ReflectionPolicyRuntime.getReflectContext(pcontext);
            if (origCtx == null) {
                return;
            }
            // Stored before dispatch so that postFilter can find this reflected context even
            // though it only receives the reflective one.
            hash.put(pcontext, origCtx);
            // The first policy whose matcher accepts the class wins, so a class accepted by
            // several policies is filtered only by the earliest in this chain.
            if (FileIOPolicyRuntime.MATCHERS.matchClass(clsname)) {
                FileIOPolicyRuntime.preFilter(origCtx);
            } else if (NetworkPolicyRuntime.MATCHERS.matchClass(clsname)) {
                NetworkPolicyRuntime.preFilter(origCtx);
            } else if (ThreadPolicyRuntime.MATCHERS.matchClass(clsname)) {
                ThreadPolicyRuntime.preFilter(origCtx);
            } else if (WindowPolicyRuntime.MATCHERS.matchClass(clsname)) {
                WindowPolicyRuntime.preFilter(origCtx);
            } else if (MiscPolicyRuntime.MATCHERS.matchClass(clsname)) {
                MiscPolicyRuntime.preFilter(origCtx);
            } else if (MATCHERS.match(origCtx)) {
                ReflectionPolicyRuntime.preFilter(origCtx);
            }
        }
        catch (Exception e) {
            if (e instanceof SecurityException) {
                throw (SecurityException) e;
            }
            e.printStackTrace();
        }
    }

    /**
     * For a primitive type the boxed value is unwrapped; a null or mismatched value makes the cast
     * or unboxing throw, and the value is then kept as a plain object.
     */
    private static RuntimeValue toRuntimeValue(Object value, Class cls) {
        RuntimeValue rval;
        try {
            if (cls == Boolean.TYPE) {
                rval = new RuntimeValue(((Boolean) value).booleanValue());
            } else if (cls == Character.TYPE) {
                rval = new RuntimeValue(((Character) value).charValue());
            } else if (cls == Byte.TYPE) {
                rval = new RuntimeValue(((Byte) value).byteValue());
            } else if (cls == Short.TYPE) {
                rval = new RuntimeValue(((Short) value).shortValue());
            } else if (cls == Integer.TYPE) {
                rval = new RuntimeValue(((Integer) value).intValue());
            } else if (cls == Long.TYPE) {
                rval = new RuntimeValue(((Long) value).longValue());
            } else if (cls == Float.TYPE) {
                rval = new RuntimeValue(((Float) value).floatValue());
            } else if (cls == Double.TYPE) {
                rval = new RuntimeValue(((Double) value).doubleValue());
            } else {
                rval = new RuntimeValue(value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            rval = new RuntimeValue(value);
        }
        return rval;
    }

    /**
     * Models the reflected construction as an INVOKESPECIAL of "<init>" with return "V";
     * File(String), for example, gives "(Ljava/lang/String;)V". Argument 0 of newInstance is the
     * constructor's argument array. The target stays null until postFilter supplies the created
     * object.
     */
    private static CallContext transformConstructorContext(CallContext pcontext) {
        Constructor ctor = (Constructor) pcontext.getTarget();
        Class[] argTypes = ctor.getParameterTypes();
        String params = ReflectionPolicyRuntime.makeParamString(argTypes, "V");
        CallContext origCtx = new CallContext(CallContext.INVOKESPECIAL, ctor.getDeclaringClass().getName().replace('.', '/'), "<init>", params, pcontext.getThisObject());
        origCtx.setTarget(null);
        Object[] objectArgs = (Object[]) pcontext.getArg(0).getObjectValue();
        ReflectionPolicyRuntime.addArgsToCtx(origCtx, objectArgs, argTypes);
        return origCtx;
    }

    /**
     * Static methods become INVOKESTATIC and all others INVOKEVIRTUAL. Argument 0 of invoke is the
     * receiver, which becomes the target, and argument 1 is the argument array, which is unpacked
     * by addArgsToCtx.
     */
    private static CallContext transformMethodContext(CallContext pcontext) {
        Method method = (Method) pcontext.getTarget();
        int opcode = CallContext.INVOKEVIRTUAL;
        if (Modifier.isStatic(method.getModifiers())) {
            opcode = CallContext.INVOKESTATIC;
        }
        Class[] argTypes = method.getParameterTypes();
        String params = ReflectionPolicyRuntime.makeParamString(argTypes, ReflectionPolicyRuntime.classToDesc(method.getReturnType()));
        CallContext origCtx = new CallContext(opcode, method.getDeclaringClass().getName().replace('.', '/'), method.getName(), params, pcontext.getThisObject());
        origCtx.setTarget(pcontext.getArg(0).getObjectValue());
        Object[] objectArgs = (Object[]) pcontext.getArg(1).getObjectValue();
        ReflectionPolicyRuntime.addArgsToCtx(origCtx, objectArgs, argTypes);
        return origCtx;
    }
}
