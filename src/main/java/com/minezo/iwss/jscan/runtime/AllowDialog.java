/*
 * Asks the user to allow, disallow or stop an applet and returns the choice as ALLOW, DISALLOW or
 * DESTROY. display waits in BaseDialog until the modal dialog is disposed, then returns m_act,
 * which a button press sets just before disposing.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AllowDialog extends BaseDialog implements ActionListener {
  public static final int ALLOW = 0;
  public static final int DISALLOW = 1;
  public static final int DESTROY = 2;

  private Button b_allow;
  private Button b_disallow;
  private Button b_stop;
  private int m_act;

  private AllowDialog(Frame owner, String msg, Session ses, int default_act)
  {
    super(owner,ses);

    // Returned unchanged if the window is closed without pressing a button, since windowClosing
    // only disposes.
    m_act = default_act;

    Label l = new Label(msg, Label.CENTER);
    l.setForeground(Color.red);
    add("Center", l);

    b_allow = new Button(getMsg("instr.button.allow"));
    b_disallow = new Button(getMsg("instr.button.disallow"));
    b_stop = new Button(getMsg("instr.button.stop_applet"));
    Panel p = new Panel();
    p.add(b_allow);
    p.add(b_disallow);
    p.add(b_stop);
    add("South", p);
    
    b_allow.addActionListener(this);
    b_disallow.addActionListener(this);
    b_stop.addActionListener(this);
  }

  static AllowDialog make(String msg, Session ses, int default_act)
  {
    Frame owner = BaseDialog.getActiveFrame(ses);
    return new AllowDialog(owner,msg,ses,default_act);
  }

  // ActionListener
  public void actionPerformed(ActionEvent ev)
  {
    Object src = ev.getSource();
    if (src == b_allow) {
    	m_act = ALLOW;
    } else if (src == b_disallow) {
    	m_act = DISALLOW;
    } else if (src == b_stop) {
    	m_act = DESTROY;
    } else {
    	// Events from any other source leave both the choice and the dialog untouched.
    	return;
    }
    dispose();
  }

  public int display()
  {
    displayDialog();
    return m_act;
  }
}
