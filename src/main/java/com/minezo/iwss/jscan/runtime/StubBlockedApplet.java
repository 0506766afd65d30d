/*
 * Applet that, once started, displays the fixed policy-violation message through a
 * StubAppletDisplay built on itself, and does nothing on init, stop or destroy.
 */
package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;

/**
 **  Applet class to display information about a security
 **  policy violation.
 **/

public class StubBlockedApplet
  extends Applet
{
  public static final String CLASS_STUB_BLOCKED_APPLET=
    "StubBlockedApplet";

  public static final String FIELD_DIALOG_TITLE=
    "DIALOG_TITLE";
  public static final String DIALOG_TITLE=
    "APPLET ALERT";

  public static final String FIELD_MSG=
    "MSG";
  public static final String MSG=
    "The applet is identified to violate corporate security policy " +
    "and is blocked";

  public static final String FIELD_OK_BUTTON=
    "OK_BUTTON";
  public static final String OK_BUTTON=
    "OK";


  /**
   * Built during construction, with this applet as the container and before its size is known; the
   * size is checked only when start calls show.
   */
  private final StubAppletDisplay m_dialogListener=
    StubAppletDisplay.make( this, MSG, DIALOG_TITLE, OK_BUTTON );


  /**
   **  Creates a new StubBlockedApplet
   **/
  public
  StubBlockedApplet()
  {
    super();
  }


  public final void
  destroy()
  {
    // No-op.
  }


  public final void
  init()
  {
    // No-op.
  }


  public final void
  start()
  {
    m_dialogListener.show();
  }


  public final void
  stop()
  {
    // No-op.
  }
}
