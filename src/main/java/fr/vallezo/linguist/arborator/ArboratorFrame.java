package fr.vallezo.linguist.arborator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.batik.swing.svg.SVGUserAgentGUIAdapter;

/**
 * The tree editor's window: the file bar on top, the canvas showing the tree, the tool bar with
 * the look and the features of the clicked node on the right, and the status line below.
 */
public class ArboratorFrame extends JFrame {
    public ArboratorFilePanel fileBar;
    public ArboratorCanvas canvas;
    public ArboratorToolBar toolBar;
    public JLabel label = new JLabel();     // status line, the canvas writes its progress here

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * true only for the window that main opens: closing it ends the program, closing an editor
     * opened from the main window does not
     */
    boolean startedAlone = false;

    /**
     * Opens the editor on the given tree; with null the editor starts empty and the File menu
     * loads trees. The tree is shown as it is, not a copy: an editor opened from the main window
     * edits the main window's tree.
     */
    public ArboratorFrame(LingTree lingTree) {
        // Window events reach processWindowEvent even though no window listener is added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lingTree != null) {
            // The same object, not a copy: edits made here change the caller's tree.
            canvas.lingTree = lingTree;
            canvas.showNewTree();
        }
    }

    /**
     * Runs the tree editor alone with the system look and feel and no tree.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel
                (UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) { e.printStackTrace(); }
        ArboratorFrame arboratorFrame1 = new ArboratorFrame(null);
        // Set after construction and before the window shows, so only main's window ends the
        // program on close.
        arboratorFrame1.startedAlone = true;
        arboratorFrame1.show();
    }

    /**
     * The canvas needs the file bar (its file keeper keeps it) and the tool bar needs the canvas,
     * so they are built in this order.
     */
    void jbInit() throws Exception {
        // Closing is left to processWindowEvent, which asks first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImage(new ImageIcon(ArboratorFrame.class.getResource("tree.gif")).getImage());
        setTitle("Arborator");
        setSize(new Dimension(1000, 760));
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);

        fileBar = new ArboratorFilePanel(this);
        // The canvas takes this frame and builds its file keeper with the file bar, which
        // therefore must already exist.
        canvas = new ArboratorCanvas(new SVGUserAgentGUIAdapter(this), true, true, this);
        // the tree box lists the trees opened before, which the canvas's file keeper keeps
        fileBar.updateTreeNameBox();
        toolBar = new ArboratorToolBar(canvas);

        label.setFont(new Font("SansSerif", Font.PLAIN, 10));
        label.setBorder(BorderFactory.createEtchedBorder());
        label.setText(" ");

        contentPane.add(fileBar, BorderLayout.NORTH);
        contentPane.add(canvas, BorderLayout.CENTER);
        contentPane.add(toolBar, BorderLayout.EAST);
        contentPane.add(label, BorderLayout.SOUTH);
    }

    /**
     * Closing the window goes through exit(), which can cancel it.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            exit();
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * Closes the window. An unsaved tree is first offered for saving: Yes saves, No drops the
     * changes, anything else keeps the window open. The program ends only when the editor was
     * started on its own.
     */
    public void exit() {
        // A window without a tree, or with a saved one, closes without asking.
        if ((canvas.lingTree != null) && !canvas.lingTree.saved) {
            int choice = JOptionPane.showConfirmDialog(this,
                    "This tree has not been saved and the changes may be lost.\nDo you want to save it first?",
                    "Exit", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                // A tree without a file goes through the Save as chooser here.
                canvas.fileKeeper.save();
                // a save that did not happen (e.g. a cancelled file chooser) keeps the window
                if (!canvas.lingTree.saved) {
                    return;
                }
            } else if (choice != JOptionPane.NO_OPTION) {
                return;
            }
        }
        // Disposing alone leaves the rest of the program running, as it must for an editor opened
        // from the main window.
        dispose();
        if (startedAlone) {
            System.exit(0);
        }
    }
}
