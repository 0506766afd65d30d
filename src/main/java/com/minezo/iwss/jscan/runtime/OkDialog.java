/*
 * Shows a dialog with a title, a localized message and yes/no buttons; display returns true for
 * yes and false for no. If displayDialog returns before either button is pressed, display returns
 * the destroyOnTimeout value given to make, because m_destroy keeps its initial value.
 */
package com.minezo.iwss.jscan.runtime;

import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OkDialog
    extends BaseDialog
        implements ActionListener
{
	private final Button b_yes;
	private final Button b_no;
	private boolean m_destroy;

	private OkDialog(final Frame frame, final String title, final Session session, 
		final String msg, final boolean destroyOnTimeout)
	{
		super(frame, session);
		m_destroy = destroyOnTimeout;
		add("North", new Label(title, Label.CENTER));
		add("Center", new Label(getMsg(msg), Label.CENTER));
		b_yes = new Button(getMsg("instr.button.YES"));
		b_no = new Button(getMsg("instr.button.NO"));
		final Container panel = new Panel();
		panel.add(b_yes);
		panel.add(b_no);
		add("South", panel);
		b_yes.addActionListener(this);
		b_no.addActionListener(this);
	}

	public void actionPerformed(final ActionEvent event)
	{
		final Object source = event.getSource();
		boolean proceed;
		if (source == b_no)
		{
			proceed = false;
		}
		else if (source == b_yes)
		{
			proceed = true;
		}
		else
		{
			// Events from any other source are ignored and leave the dialog open.
			return;
		}
		m_destroy = proceed;
		dispose();
	}

	public boolean display()
	{
		displayDialog();
		return m_destroy;
	}

	static OkDialog make(final String title, final Session session, final String msg, 
		final boolean destroyOnTimeout)
	{
		final Frame activeFrame = BaseDialog.getActiveFrame(session);
		return new OkDialog(activeFrame, title, session, msg, destroyOnTimeout);
	}
}
