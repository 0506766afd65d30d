/*
 * Base for modal session dialogs: builds a titled, border-laid-out dialog owned by a frame, shows
 * it on the AWT event thread and records it with the Session while it is open. displayDialog calls
 * doDisplay directly on the event thread or waits for it there through invokeAndWait, so callers
 * return only after the dialog closes. dispose runs at most once, and closing the window disposes.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;

public class BaseDialog extends Dialog implements WindowListener {
  public static final int PANEL_WIDTH = 400;
  public static final int PANEL_HEIGHT = 150;

  private final Object disposeLock = new Object();
  private boolean m_disposed = false;
  private Frame m_owner;
  private Session m_ses;
 
  public BaseDialog(Frame owner, Session ses)
  {
    // The static getMsg form is needed because m_ses is not yet assigned while the superclass
    // constructor runs; true makes the dialog modal.
    super(owner,getMsg(ses,"instr.dialog.title.applet_alert"),true);
    m_owner = owner;
    m_ses = ses;
    addWindowListener(this);

    setSize(PANEL_WIDTH,PANEL_HEIGHT);
    setLayout(new BorderLayout(10,10));
  }

  private void dispatch()
  {
    Runnable r = new Runnable() {
      public void run() { doDisplay(); }
    };
    try {
      // Blocks this thread until doDisplay, and so the modal show, has finished.
      EventQueue.invokeAndWait(r);
    } catch (InterruptedException ex) {
      syserr("BaseDialog: dispatch(): InterruptedException: "+ex);
    } catch (InvocationTargetException ex) {
      syserr("BaseDialog: InvocationTargetException in displayDialog");
      ex.printStackTrace();
    }
  }

  final void doDisplay()
  {
    Session ses = m_ses;
    if (ses != null) {
      ses.addOpenDialog(this);
    }

    // pack resizes to the contents' preferred size, replacing the size set in the constructor.
    pack();
    StubAppletDisplay.setDialogPosition(this,this,PANEL_HEIGHT,PANEL_WIDTH);
    // A modal show blocks until the dialog is hidden or disposed, so the removal below runs after
    // the user closes it.
    show();

    ses = m_ses;
    if (ses != null) {
      ses.removeOpenDialog(this);
    }
  }

  protected static Frame getActiveFrame(Session ses)
  {
    Frame owner = ses.getActiveFrame();
    if (owner != null) {
      return owner;
    } else {
      // With no active frame, a new unshown Frame becomes the owner.
      return new Frame();
    }
  }

  protected static String getMsg(Session ses, String key)
  {
    String msg;
    if (ses != null) {
      msg = ses.getMsg(key);
    } else {
      msg = Msgs.getDefaultMsg(key);
    }
    return msg;
  }

  protected static void syserr(String msg)
  {
    System.err.println(msg);
  }

  protected boolean canDisplay()
  {
    syserr("BaseDialog: owner frame is a "+m_owner.getClass().getName());

    return true;
  }

  protected void displayDialog()
  {
    String warning = null;
    if (m_disposed) {
      warning = "BaseDialog: display() called for disposed dialog";
    } else if (! canDisplay()) {
      warning = "BaseDialog: not displaying: m_owner.isDisplayable() == "+m_owner.isDisplayable();
    } else {
      if (EventQueue.isDispatchThread()) {
        doDisplay();
      } else {
        dispatch();
      }
      return;
    }
    syserr(warning);
  }

  public void dispose()
  {
    synchronized (disposeLock) {
      // Repeated calls, such as a button press followed by windowClosing, dispose only once.
      if (m_disposed) return;
      m_disposed = true;
      super.dispose();
    }
  }

  protected String getMsg(String key)
  {
    return getMsg(m_ses,key);
  }

  // WindowListener
  public void windowActivated(WindowEvent ev) { }

  public void windowClosed(WindowEvent ev) { }

  public void windowClosing(WindowEvent ev)
  {
    dispose();
  }

  public void windowDeactivated(WindowEvent ev) { }

  public void windowDeiconified(WindowEvent ev) { }

  public void windowIconified(WindowEvent ev) { }

  public void windowOpened(WindowEvent ev) { }
}
