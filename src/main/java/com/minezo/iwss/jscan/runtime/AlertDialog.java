/*
 * Shows a modal message box with a title, a text area for the message and one OK button; make
 * picks the session's active frame as owner, and display hands off to BaseDialog and returns once
 * OK or the window close disposes the dialog.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AlertDialog extends BaseDialog implements ActionListener {
  private final Button b_ok;

  private AlertDialog(Frame owner, Session ses, String msg, String title)
  {
    super(owner,ses);

    setForeground(Color.red);
    
    // title is a message key looked up through the session, not text shown as given.
    add("North", new Label(getMsg(title), Label.CENTER));
    add("Center", StubAppletDisplay.getTextArea(msg));
    
    Panel p = new Panel();
    b_ok = new Button(getMsg("instr.button.OK"));
    p.add(b_ok);
    add("South", p);
    
    b_ok.addActionListener(this);
  }

  static AlertDialog make(Session ses, String msg, String title)
  {
    Frame owner = BaseDialog.getActiveFrame(ses);
    return new AlertDialog(owner,ses,msg,title);
  }

  // ActionListener
  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getSource() == b_ok) {
      dispose();
    }
  }

  public void display()
  {
    displayDialog();
  }

}
