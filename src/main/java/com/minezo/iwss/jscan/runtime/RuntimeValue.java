/*
 * Holds one Java value of any primitive type or an object reference, tagged with a type code so
 * callers can tell which field is filled. Each constructor sets the tag and exactly one field, and
 * the other fields keep their defaults. The getters read their field without checking the tag, so
 * asking for the wrong kind returns zero, false or null rather than failing. getType and toString
 * let a caller branch on the value or print it by its tag.
 */
package com.minezo.iwss.jscan.runtime;

/**
 * Class for a generic typed runtime value.
 *
 */
public final class RuntimeValue
{
  /**
   * Type codes stored in type. No constructor here sets VOID, so an instance never reports it.
   */
  public final static int BYTE    =0;
  public final static int CHAR    =1;
  public final static int DOUBLE  =2;
  public final static int FLOAT   =3;
  public final static int INT     =4;
  public final static int LONG    =5;
  public final static int OBJECT  =6;
  public final static int SHORT   =7;
  public final static int BOOL    =8;
  public final static int VOID    =9;

  private byte    b;
  private char    c;
  private double  d;
  private float   f;
  private int     i;
  private long    l;
  private Object  o;
  private short   s;
  private boolean z;

  /**
   * Set once by whichever constructor Java overload resolution picks: new RuntimeValue(5) is INT,
   * a char literal is CHAR, and a byte needs an explicit cast to reach BYTE.
   */
  private final int type;


  public RuntimeValue(
                       byte    value  )
  {
    super();
    type = BYTE;
    b = value;
  }


  public RuntimeValue(
                       char    value  )
  {
    super();
    type = CHAR;
    c = value;
  }


  public RuntimeValue(
                       double  value  )
  {
    super();
    type = DOUBLE;
    d = value;
  }


  public RuntimeValue(
                       float   value  )
  {
    super();
    type = FLOAT;
    f = value;
  }


  public RuntimeValue(
                       int     value  )
  {
    super();
    type = INT;
    i = value;
  }


  public RuntimeValue(
                       long    value  )
  {
    super();
    type = LONG;
    l = value;
  }


  public RuntimeValue(
                       Object  value  )
  {
    super();
    type = OBJECT;
    o = value;
  }


  public RuntimeValue(
                       short   value  )
  {
    super();
    type = SHORT;
    s = value;
  }


  public RuntimeValue(
                       boolean value  )
  {
    super();
    type = BOOL;
    z = value;
  }


  public boolean
  getBooleanValue()
  {
    return z;
  }


  public byte
  getByteValue()
  {
    return b;
  }


  public char
  getCharValue()
  {
    return c;
  }


  public double
  getDoubleValue()
  {
    return d;
  }


  public float
  getFloatValue()
  {
    return f;
  }


  public int
  getIntValue()
  {
    return i;
  }


  public long
  getLongValue()
  {
    return l;
  }


  public Object
  getObjectValue()
  {
    return o;
  }


  public short
  getShortValue()
  {
    return s;
  }

  public int
  getType()
  {
    return type;
  }


  public String
  toString()
  {
    // Prints the tag name and the value of the matching field, e.g. an INT holding 5 gives "int:
    // 5".
    switch (type)
    {
    case BYTE:
      return new String("byte: " + b);
    case CHAR:
      return new String("char: " + c);
    case DOUBLE:
      return new String("double: " + d);
    case FLOAT:
      return new String("float: " + f);
    case INT:
      return new String("int: " + i);
    case LONG:
      return new String("long: " + l);
    case OBJECT:
      // An OBJECT built from null has no class to name.
      if (o == null) return new String("object: null");
      // For a non-null object the runtime class name is included, e.g. a String "abc" gives
      // "object (java.lang.String): abc".
      return new String("object (" + o.getClass().getName() + "): " +
                        o.toString());
    case SHORT:
      return new String("short: " + s);
    case BOOL:
      return new String("boolean: " + z);
    default:
      return new String("unknown");

    }
  }

}
