/*
 * Shows a modal-ready warning dialog that displays a given problem text next to an icon, with a
 * single button to close it. The text is also printed to standard output when the dialog is built.
 * Closing the window or pressing the button disposes the dialog; the caller (DepLinFrame.warn)
 * positions it and makes it modal.
 */
package fr.vallezo.linguist.depLin;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DepLinFrame_WarnBox extends JDialog implements ActionListener {
  String problemTextLocal;
  JPanel panel = new JPanel();
  JPanel insetsPanel = new JPanel();
  JButton button1 = new JButton();
  JLabel imageLabel = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel label = new JLabel();

  public DepLinFrame_WarnBox(Frame parent,String problemText) {
      super(parent);
      // The text must be stored before jbInit runs, because jbInit reads it to set the label.
      problemTextLocal=problemText;
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try
      {
          jbInit();
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      pack();
  }

  //Component initialization
  private void jbInit() throws Exception  {
      this.setTitle("Something went wrong");
      this.setResizable(false);
      panel.setLayout(borderLayout1);
      button1.setActionCommand("ok");
      button1.setText("Holy shit!");
      button1.addActionListener(this);
      // The icon and the problem text share one label in the centre of the panel, with the button
      // row at the south.
      label.setIcon(new ImageIcon(DepLinFrame_WarnBox.class.getResource("holyshit.gif")));
      label.setText(problemTextLocal);
      System.out.println(problemTextLocal);
      panel.setMinimumSize(new Dimension(295, 50));
	this.getContentPane().add(panel, null);
      panel.add(imageLabel, BorderLayout.WEST);
      insetsPanel.add(button1, null);
      panel.add(insetsPanel, BorderLayout.SOUTH);
      panel.add(label, BorderLayout.CENTER);
  }

  //Overridden so the dialog is closed when the window is closed
  protected void processWindowEvent(WindowEvent e) {
      // On closing the dialog disposes itself, then the event goes on to the superclass like all
      // other window events.
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          cancel();
      }
      super.processWindowEvent(e);
  }

  //Close the dialog
  void cancel() {
      dispose();
  }

  //Close the dialog on a button event
  public void actionPerformed(ActionEvent e) {
      // Only button1 can close the dialog through this handler.
      if (e.getSource() == button1) {
          cancel();
      }
  }
}
