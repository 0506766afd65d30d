/*
 * Shows a fixed policy-violation message for a blocked applet, either as a red read-only text area
 * inside the applet's own container or, when that container is smaller than 50 by 30, as a modal
 * dialog centered on the screen. make builds the text area, OK button and dialog together. It then
 * registers the new instance as the button's action listener and the dialog's window listener, so
 * clicking OK or closing the window disposes the dialog. show chooses between the two displays at
 * the moment it is called, using the container's current size.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/***
 ** Class to implement the display of a policy violation for 
 ** applets, using a dialog if the applet is too small for its display.
 **
 **/

public class StubAppletDisplay
  implements
  ActionListener,
  WindowListener
{
  /**
   * Fallback dialog size, used only when the packed dialog reports no size.
   */
  public static final int DIALOG_PANEL_HEIGHT=150;
  public static final int DIALOG_PANEL_WIDTH=400;

  static final String PLACEHOLDER_DIALOG_TITLE=
                        "APPLET ALERT";
  static final String PLACEHOLDER_MSG=
                        "The applet is identified to violate " +
                        "corporate security policy and is blocked";
  static final String PLACEHOLDER_OK_BUTTON=
                        "OK";

  /**
   * Smallest applet area, 50 wide and 30 high, that still hosts the text area.
   */
  public static final
  Dimension MINIMUM_APPLET_DISPLAY_AREA=
    new Dimension(50,30);


  private Container m_panel;
  private Dialog    m_dialog;
  private Button    m_ok;
  private TextArea  m_textArea;


  private
  StubAppletDisplay(                    Container panel,
                                        Dialog    dialog,
                                        Button    ok,
                                        TextArea  textArea )
  {
    m_panel=panel;
    m_dialog=dialog;
    m_ok=ok;
    m_textArea=textArea;
  }


  static TextArea
  getTextArea(                          String  msg )
  {
    // Zero rows and columns leave the size to the layout, and only a vertical scrollbar is shown.
    TextArea result=
      new TextArea( msg, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY );

    result.setForeground( Color.red );
    result.setEditable(false);
    return result;
  }


  public static StubAppletDisplay
  make(                                 Container panel,
                                        String    msg,
                                        String    dialogTitle,
                                        String    okButtonMsg  )
  {
    TextArea textArea=getTextArea(msg);
    Button ok=new Button(okButtonMsg);
    Dialog dialog=makeDialog( panel, dialogTitle, textArea, ok );

    StubAppletDisplay appletDisplay=
      new StubAppletDisplay( panel, dialog, ok, textArea );

    ok.addActionListener(appletDisplay);
    dialog.addWindowListener(appletDisplay);
    return appletDisplay;
  }


  private static Dialog
  makeDialog(                           Container panel,
                                        String    title,
                                        TextArea  msgPanel,
                                        Button    okButton  )
  {
    // Modal and owned by a new hidden Frame rather than the applet's frame, so the dialog can be
    // built whatever the container's ancestry.
    Dialog result=new Dialog( new Frame(), title, true );
    result.setSize( DIALOG_PANEL_WIDTH, DIALOG_PANEL_HEIGHT );
    result.setLayout( new BorderLayout(10,10) );
    result.setForeground( Color.red );

    result.add(
      "Center", msgPanel );

    Container buttonPanel=new Panel();
    buttonPanel.add( okButton );
    result.add(
      "South", buttonPanel );

    // Packing first gives setDialogPosition a real size to center; the fixed size is only its
    // fallback.
    result.pack();
    setDialogPosition( panel, result,
                       DIALOG_PANEL_HEIGHT, DIALOG_PANEL_WIDTH );

    return result;
  }


  static void
  setDialogPosition(                    Container   parent,
                                        Dialog      dialog,
                                        int         dHeight,
                                        int         dWidth    )
  {
    int         top=0;
    int         left=0;
    Dimension   screenSize=null;
    Dimension   boxSize=null;

    // Any failure, such as a null parent, leaves the dialog where it was.
    try
    {
      screenSize=parent.getToolkit().getScreenSize();
      boxSize=dialog.getSize();

      int screenHeight=screenSize.height;
      int screenWidth=screenSize.width;
      // Centering example: a 1024x768 screen and a 400x150 dialog give left 312 and top 309. A
      // dialog larger than the screen gives negative results, which are clamped to 0.
      int dialogHeight=
        (boxSize.height > 0) ? boxSize.height : dHeight;
      int dialogWidth=
        (boxSize.width > 0) ? boxSize.width : dWidth;

      left=(screenWidth-dialogWidth)/2;
      top=(screenHeight-dialogHeight)/2;
      if (left<=0) left=0;
      if (top<=0) top=0;
      dialog.setLocation(left,top);
    }
    catch (Exception e)
    {
      // failed to center
    }
  }


  static boolean
  useAppletArea(
                                        Container    c    )
  {
    Dimension s=c.getSize();
    // Both dimensions must reach the minimum; for example, a 100x20 area fails on height.
    if (MINIMUM_APPLET_DISPLAY_AREA.height>s.height) return false;
    if (MINIMUM_APPLET_DISPLAY_AREA.width>s.width) return false;
    return true;
  }


  // ActionListener methods
  // ----------------------

  /**
   ** Implemented ActionListener method.
   **
   **/
  public void
  actionPerformed(                      ActionEvent event )
  {
    // Only the OK button closes the dialog.
    if (event.getSource()==m_ok) m_dialog.dispose();
  }


  // Shows the message in the applet area, or in the dialog if the area is too small.
  public void
  show()
  {
    // The container is cleared in both cases, so a too-small applet is left empty behind the
    // dialog.
    m_panel.removeAll();
    m_panel.invalidate();
    m_panel.setLayout( new BorderLayout() );

    if (useAppletArea(m_panel))
    {
      m_panel.add(
        "Center", m_textArea );
    }
    else
    {
      // On a modal dialog, show blocks the calling thread until the dialog is disposed.
      m_dialog.show();
    }
  }


  // public WindowListener Methods.
  
  public void windowActivated( WindowEvent evt ) { /* that's OK */ }
  public void windowClosed( WindowEvent evt ) { /* that's OK */ }
  public void windowDeactivated( WindowEvent evt ) { /* that's OK */ }
  public void windowDeiconified( WindowEvent evt ) { /* that's OK */ }
  public void windowIconified( WindowEvent evt ) { /* that's OK */ }
  public void windowOpened( WindowEvent evt ) { /* that's OK */ }


  public void
  windowClosing(                        WindowEvent evt   )
  {
    // The close box disposes the dialog the same way OK does.
    m_dialog.dispose();
  }

}
