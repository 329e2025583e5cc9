/*
 * Progress dialog with a caption and a bar in an etched panel above a red stop button, plus a
 * count label in the centre. The bar, labels and flag are public so that the code driving the
 * dialog updates them directly. Pressing the button does nothing but set stopped to true, which
 * that code can read to end its work.
 */
package fr.vallezo.linguist.depLin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class DepLinProgress extends JDialog implements ActionListener {
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    public JButton stopButton = new JButton();
    /**
     * Set to true when the stop button is pressed; nothing in this dialog sets it back to false.
     */
    public boolean stopped = false;
    public JLabel numberLabel = new JLabel();
    private JPanel jPanel3 = new JPanel();
    public JProgressBar progressBar = new JProgressBar();
    public JLabel label = new JLabel();
    private BorderLayout borderLayout4 = new BorderLayout();

    /**
     * Any exception while building the layout is printed, and the dialog is still created.
     */
    public DepLinProgress() throws HeadlessException {
        try {
            this.setTitle("progress");
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        stopButton.setText("kick it out!");
        // The button gets its own listener that only calls stopButton_actionPerformed.
        stopButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                stopButton_actionPerformed(e);
            }
        });
        stopButton.setBackground(new Color(230,53,72));
        stopButton.setForeground(SystemColor.window);
        stopButton.setBorder(null);
        stopButton.setPreferredSize(new Dimension(110, 27));
        stopButton.setRequestFocusEnabled(false);
        this.getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jPanel2.setLayout(borderLayout3);
        numberLabel.setText("we found 0 topologies");
        progressBar.setBorder(null);
        progressBar.setRequestFocusEnabled(false);
        progressBar.setString("");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel3.setLayout(borderLayout4);
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel1.add(stopButton, BorderLayout.SOUTH);
        jPanel1.add(jPanel3, BorderLayout.NORTH);
        jPanel3.add(label, BorderLayout.NORTH);
        jPanel3.add(progressBar, BorderLayout.CENTER);
        jPanel2.add(numberLabel, BorderLayout.SOUTH);
    }
    /**
     * The dialog is not registered as a listener on any component here, so this method receives no
     * events from the stop button.
     */
    public void actionPerformed(ActionEvent e) {

    }

    void stopButton_actionPerformed(ActionEvent e) {
        stopped = true;
    }
}
