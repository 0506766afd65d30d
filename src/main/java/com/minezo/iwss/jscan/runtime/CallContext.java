/*
 * Records one method call as data: the JVM invoke opcode, owner class, method name and descriptor,
 * the receiver, a list of RuntimeValue arguments, a result, and two free slots for a context and a
 * target. Arguments are appended with the chained addArg overloads and read back either by index
 * through getArg or in sequence through the getNext methods, which share the m_argIdx cursor that
 * resetArgIdx rewinds. setResult stores the return value, and its primitive overloads also hand
 * that value back. The string constants name this class and its methods in JVM form, with FULLNAME
 * and ARG_POLICYFILTER filled in by the static initializer.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Vector;

public class CallContext implements RuntimeClassRef {
    public final static String ARG = "Arg";
    public final static String FULLNAME;
    public final static String ARG_POLICYFILTER;
    /**
     * JVM descriptor of the constructor: an int, three Strings and an Object, returning void.
     */
    public final static String INIT_PARAMDEF = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V";

    public final static String METH_INIT = "<init>";
    public final static String METH_ADDARG = "addArg";
    public final static String METH_GETNEXT = "getNext";
    public final static String METH_SETRESULT = "setResult";
    public final static String METH_SETTARGET = "setTarget";
        
    /**
     * Standard JVM opcode values for invokevirtual, invokespecial and invokestatic.
     */
    public final static int INVOKEVIRTUAL = 0xb6;
    public final static int INVOKESPECIAL = 0xb7;
    public final static int INVOKESTATIC = 0xb8;
            
    private String m_className;
    private String m_methodName;
    private String m_desc; // method descriptor incl. parameter types
    private int m_opcode;
    private Object m_thisObject;
    private Vector m_args = new Vector(); // each elem : RuntimeValue
    private RuntimeValue m_result;
    private Object m_context;
    private Object m_target;
    private int m_argIdx;
           
    public CallContext(int opcode, String className, String methodName, String desc, Object thisObject)
    {
        m_target = null;
        m_argIdx = 0;
        m_opcode = opcode;
        m_className = className;
        m_methodName = methodName;
        m_desc = desc;
        m_thisObject = thisObject;
    }

    public CallContext addArg(byte b)
    {
        m_args.addElement(new RuntimeValue(b));
        return this;
    }

    public CallContext addArg(char ch)
    {
        m_args.addElement(new RuntimeValue(ch));
        return this;
    }

    public CallContext addArg(double d)
    {
        m_args.addElement(new RuntimeValue(d));
        return this;
    }

    public  CallContext addArg(float f)
    {
        m_args.addElement(new RuntimeValue(f));
        return this;
    }

    public  CallContext addArg(int i)
    {
        m_args.addElement(new RuntimeValue(i));
        return this;
    }

    public  CallContext addArg(long l)
    {
        m_args.addElement(new RuntimeValue(l));
        return this;
    }

    public  CallContext addArg(RuntimeValue rv)
    {
        m_args.addElement(rv);
        return this;
    }

    public  CallContext addArg(Object o)
    {
        m_args.addElement(new RuntimeValue(o));
        return this;
    }

    public  CallContext addArg(short s)
    {
        m_args.addElement(new RuntimeValue(s));
        return this;
    }

    public  CallContext addArg(boolean b)
    {
        m_args.addElement(new RuntimeValue(b));
        return this;
    }

    public RuntimeValue getArg(int index)
    {
        // Indexes from the end: after addArg(1).addArg(2), getArg(0) holds 2 and getArg(1) holds
        // 1; an index outside 0 to getNumArgs()-1 throws from Vector.elementAt.
        return (RuntimeValue)m_args.elementAt(m_args.size() - 1 - index);
    }

    public String getClassName()
    {
        return m_className;
    }

    public Object getContext()
    {
        return m_context;
    }

    public boolean getNextBoolArg()
    {
        // Each getNext call reads getArg(m_argIdx) and then advances the cursor, so successive
        // calls walk from the last added argument toward the first.
        return getArg(m_argIdx++).getBooleanValue();
    }

    public byte getNextByteArg()
    {
        return getArg(m_argIdx++).getByteValue();
    }

    public char getNextCharArg()
    {
        return getArg(m_argIdx++).getCharValue();
    }

    public double getNextDoubleArg()
    {
        return getArg(m_argIdx++).getDoubleValue();
    }

    public float getNextFloatArg()
    {
        return getArg(m_argIdx++).getFloatValue();
    }

    public int getNextIntArg()
    {
        return getArg(m_argIdx++).getIntValue();
    }

    public long getNextLongArg()
    {
        return getArg(m_argIdx++).getLongValue();
    }

    public void getNextObjectArg()
    {
        // Advances the cursor past an object argument without reading it, which keeps later
        // getNext calls aligned.
        m_argIdx++;
    }

    public short getNextShortArg()
    {
        return getArg(m_argIdx++).getShortValue();
    }
    
    public int getNumArgs()
    {
        return m_args.size();
    }

    public int getOpcode()
    {
        return m_opcode;
    }

    public String getRefDesc()
    {
    	return m_desc;
    }
    
    public String getRefName()
    {
        return m_methodName;
    }

    public RuntimeValue getResult()
    {
        return m_result;
    }

    public Object getTarget()
    {
        return m_target;
    }

    public Object getThisObject()
    {
        return m_thisObject;
    }

    public void resetArgIdx()
    {
        m_argIdx = 0;
    }

    public void setContext(Object context)
    {
        m_context = context;
    }

    public byte setResult(byte b)
    {
        m_result = new RuntimeValue(b);
        // Returning the value lets a caller store and return a result in one expression.
        return b;
    }

    public char setResult(char ch)
    {
        m_result = new RuntimeValue(ch);
        return ch;
    }

    public double setResult(double d)
    {
        m_result = new RuntimeValue(d);
        return d;
    }

    public float setResult(float f)
    {
        m_result = new RuntimeValue(f);
        return f;
    }

    public int setResult(int i)
    {
        m_result = new RuntimeValue(i);
        return i;
    }

    public long setResult(long l)
    {
        m_result = new RuntimeValue(l);
        return l;
    }
    
    public short setResult(short s)
    {
        m_result = new RuntimeValue(s);
        return s;
    }

    public void setResult(RuntimeValue result)
    {
        m_result = result;
    } 

    /**
     * Unlike the primitive overloads, the Object and RuntimeValue forms return nothing.
     */
    public void setResult(Object o)
    {
        m_result = new RuntimeValue(o);
    }

    public boolean setResult(boolean b)
    {
        m_result = new RuntimeValue(b);
        return b;
    }

    public void setTarget(Object target)
    {
        m_target = target;
    }

    public String toString()
    {
       // The opcode prints in decimal and the descriptor keeps its own parentheses: INVOKEVIRTUAL,
       // "a/B", "f", "(I)V" gives "[182]a/B#f((I)V)".
       return "["+m_opcode+"]"+m_className+"#"+m_methodName+"("+m_desc+")"; 
    }

    static Class cachedClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the static initializer need
     * not handle a checked exception.
     */
    static Class loadClass(String name) 
    {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException ex) {
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }
    
    static {
    	Class klass = cachedClass;
    	if (klass == null) {
    		klass = loadClass("com.minezo.iwss.jscan.runtime.CallContext");
    		cachedClass = klass;
    	}
        // Slash notation is required inside the L...; form of the descriptor built next, which
        // describes a method taking one CallContext and returning void.
        FULLNAME =  PolicyRuntime.classNameSlashNotation(klass);
        ARG_POLICYFILTER = "(L"+FULLNAME+";)V";
    }
}
