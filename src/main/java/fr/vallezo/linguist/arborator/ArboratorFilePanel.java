/*
 * Builds a toolbar whose buttons, File menu and tree-name combo box all hand their work to the
 * canvas's fileKeeper on the owning ArboratorFrame: load, load by number, step to the next or
 * previous tree, save, save as, export, WMF export, print and new tree. The combo box lists the
 * entries of the fileKeeper prefs' tree-file list; updateTreeNameBox fills it and only then
 * attaches the selection listener. Once attached, picking an entry loads the tree at that index
 * and carries the clipboard over from the previously shown tree. The treeFile field decides
 * whether a double click on the box jumps to a result file.
 */
package fr.vallezo.linguist.arborator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.apache.batik.apps.svgbrowser.ThumbnailDialog;
import org.jdom.Element;

public class ArboratorFilePanel extends JToolBar {
    static ResourceBundle res = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");
    /**
     * Read here only by the double-click handler, which does nothing while this is null.
     */
    public  File treeFile;        // Path of tree that is loaded
    ArboratorFrame frame;
    ArboratorToolBar toolBar;
    /**
     * Created once in jbInit but attached only by updateTreeNameBox, so selections in the box load
     * nothing until the box has been filled at least once.
     */
    ActionListener treeNameBoxActionListener;
    /**
     * Always starts as null on a new instance, so jbInit sets it to the current working directory.
     */
    public  File arborHome;         // Path of the folder containing the arborator files
    protected ThumbnailDialog thumbnailDialog;

    public Font dialogFont = new Font("SansSerif", Font.PLAIN, 10);

    private JButton exportbutton = new JButton(res.getString("Export"));
    private JButton wmfButton = new JButton ();
    private JPanel loadPanel = new JPanel();
    private JPanel treeNumberPane = new JPanel();
    private JButton savebutton = new JButton(res.getString("Save"));
    private JPanel jPanel1 = new JPanel();
    private JPanel newPanel = new JPanel();
    private JButton nextloadButton = new JButton();
    private JButton prevloadButton = new JButton();
    private JButton loadDefaultButton = new JButton(res.getString("open_this_tree"));
    private JButton printButton = new JButton();
    private JButton loadButton = new JButton(res.getString("open_other_tree"));
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JComboBox treeNameBox = new JComboBox();
    private JPanel saveexportPanel = new JPanel();
    private BorderLayout borderLayout7 = new BorderLayout();
    private JMenuBar fileMenuBar = new JMenuBar();
    private BorderLayout borderLayout5 = new BorderLayout();
    private BorderLayout borderLayout4 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JMenuItem jMenuItem19 = new JMenuItem();
    private JMenuItem jMenuItem18 = new JMenuItem();
    private JMenuItem jMenuItem17 = new JMenuItem();
    private JMenuItem jMenuItem16 = new JMenuItem();
    private JMenuItem jMenuItem15 = new JMenuItem();
    private JMenuItem jMenuItem14 = new JMenuItem();
    private JMenuItem jMenuItem13 = new JMenuItem();
    private JMenu jMenu1 = new JMenu();
    private JMenuItem jMenuItem12 = new JMenuItem();
    private BorderLayout borderLayout1 = new BorderLayout();

      public ArboratorFilePanel(ArboratorFrame af)
      {
        frame=af;
        // Any exception from building the components is printed and not rethrown, so the
        // constructor still returns, possibly with a partly built toolbar; a missing icon resource
        // is one way this can happen.
        try {
            jbInit();
           }

    catch (Exception e) {
        e.printStackTrace();
      }

       }
        private void jbInit() throws Exception {
            // A double click on the box, when the loaded file's name starts with "result", selects
            // the "result1.tag" entry. If the selection listener is attached, that selection loads
            // the file through treeNameBox_actionPerformed. Any exception is silently dropped.
            treeNameBox.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
          if (treeFile==null) return;
          if(e.getClickCount()==2 && treeFile.getName().startsWith("result"))
           try{
            treeNameBox.setSelectedItem("result1.tag");
           } catch (Exception ex){}
        }
      });
      loadPanel.setLayout(borderLayout3);
      wmfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.wmfExport();
        }
      });
      // Empty text and no border or icon leave this 31x20 button blank, below the print button in
      // the same panel.
      wmfButton.setText("");
      wmfButton.setPreferredSize(new Dimension(31, 20));
      wmfButton.setBorder(null);
      wmfButton.setFont(dialogFont);
            exportbutton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.export();
        }
      });
      exportbutton.setMargin(new Insets(2, 2, 2, 2));
            exportbutton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("export.gif")));
      exportbutton.setPreferredSize(new Dimension(73, 20));
      exportbutton.setMinimumSize(new Dimension(69, 20));
      exportbutton.setBorder(BorderFactory.createEtchedBorder());
      exportbutton.setFont(dialogFont);
      treeNumberPane.setLayout(borderLayout2);
      savebutton.setFont(dialogFont);
      savebutton.setBorder(BorderFactory.createEtchedBorder());
      savebutton.setMinimumSize(new Dimension(69, 20));
      savebutton.setPreferredSize(new Dimension(73, 20));
      savebutton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("save.gif")));
      savebutton.setMargin(new Insets(2, 2, 2, 2));
            savebutton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.save();
        }
      });

      jPanel1.setLayout(borderLayout7);
      newPanel.setLayout(borderLayout5);
      nextloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
          // +1 asks fileKeeper for the next tree, and the previous button passes -1 for the one
          // before.
          frame.canvas.fileKeeper.nextprevload(1);
        }
      });
      nextloadButton.setMargin(new Insets(2, 2, 2, 2));
            nextloadButton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("next.gif")));
      nextloadButton.setPreferredSize(new Dimension(50, 20));
      nextloadButton.setToolTipText(res.getString("load_next_tree"));
      nextloadButton.setMinimumSize(new Dimension(95, 20));
      nextloadButton.setBorder(BorderFactory.createEtchedBorder());
      nextloadButton.setMaximumSize(new Dimension(65, 35));
      prevloadButton.setBorder(BorderFactory.createEtchedBorder());
      prevloadButton.setMaximumSize(new Dimension(95, 35));
      prevloadButton.setMinimumSize(new Dimension(95, 20));
      prevloadButton.setPreferredSize(new Dimension(50, 20));
      prevloadButton.setToolTipText(res.getString("load_previous_tree"));
            prevloadButton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("previous.gif")));
      prevloadButton.setMargin(new Insets(2, 2, 2, 2));
            prevloadButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.nextprevload(-1);
        }
      });
      prevloadButton.setText("");
      loadDefaultButton.setFont(dialogFont);
      loadDefaultButton.setBorder(BorderFactory.createEtchedBorder());
      loadDefaultButton.setMinimumSize(new Dimension(137, 20));
      loadDefaultButton.setPreferredSize(new Dimension(137, 20));
            loadDefaultButton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("open.gif")));
      loadDefaultButton.setMargin(new Insets(2, 2, 2, 2));
      loadDefaultButton.setMnemonic('0');
            loadDefaultButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          // Loads the tree at the box's current index; with an empty box Swing reports -1, and
          // that value is passed on unchanged.
          frame.canvas.fileKeeper.loadFileByNumber(treeNameBox.getSelectedIndex());
        }
      });
            printButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.print();
        }
      });
      printButton.setPreferredSize(new Dimension(21, 20));
            printButton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("print.gif")));
      printButton.setBorder(BorderFactory.createEtchedBorder());
      printButton.setFont(dialogFont);
      loadButton.setFont(dialogFont);
      loadButton.setBorder(BorderFactory.createEtchedBorder());
      loadButton.setMaximumSize(new Dimension(95, 35));
      loadButton.setMinimumSize(new Dimension(95, 20));
      loadButton.setPreferredSize(new Dimension(95, 20));
      loadButton.setToolTipText("");
            loadButton.setIcon(new ImageIcon(ArboratorFrame.class.getResource("open.gif")));
      loadButton.setMargin(new Insets(2, 2, 2, 2));
      loadButton.setMnemonic('0');
            loadButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.loadFile();
        }
      });
      // buttonPanel uses a left-aligned FlowLayout, so the order of the add calls below sets the
      // order on screen from left to right: menu bar, tree number pane, load pane, save/export
      // pane, print/WMF pane.
      buttonPanel.setAlignmentY((float) 0.2);
      buttonPanel.setMinimumSize(new Dimension(800, 30));
      buttonPanel.setPreferredSize(new Dimension(567, 52));
      saveexportPanel.setLayout(borderLayout4);
      fileMenuBar.setFont(dialogFont);
      fileMenuBar.setBorder(BorderFactory.createEtchedBorder());
      fileMenuBar.setBorderPainted(false);
            // The toolbar's Exit item leaves through frame.exit() rather than through fileKeeper.
            jMenuItem19.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.exit();
        }
      });
      jMenuItem19.setText(res.getString("Exit"));
            jMenuItem18.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.print();
        }
      });
            jMenuItem18.setIcon(new ImageIcon(ArboratorFrame.class.getResource("print.gif")));
      jMenuItem18.setText(res.getString("Print"));
      jMenuItem16.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.export();
        }
      });
      jMenuItem16.setIcon(new ImageIcon(ArboratorFrame.class.getResource("export.gif")));
      jMenuItem16.setText(res.getString("Export"));
            jMenuItem15.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.saveAs();
        }
      });
            jMenuItem15.setIcon(new ImageIcon(ArboratorFrame.class.getResource("save.gif")));
      jMenuItem15.setText(res.getString("Save_as_"));
            jMenuItem14.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.save();
        }
      });
            jMenuItem14.setIcon(new ImageIcon(ArboratorFrame.class.getResource("save.gif")));
      jMenuItem14.setText(res.getString("Save"));
            jMenuItem13.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.loadFile();
        }
      });
            jMenuItem13.setIcon(new ImageIcon(ArboratorFrame.class.getResource("open.gif")));
      jMenuItem13.setText(res.getString("Open"));
      jMenu1.setFont(dialogFont);
      jMenu1.setBorder(BorderFactory.createEtchedBorder());
      jMenu1.setPreferredSize(new Dimension(30, 41));
      jMenu1.setBorderPainted(true);
      jMenu1.setHorizontalTextPosition(SwingConstants.CENTER);
      jMenu1.setText(res.getString("File"));
            jMenuItem12.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
          frame.canvas.fileKeeper.newTree();
        }
      });
            jMenuItem12.setIcon(new ImageIcon(ArboratorFrame.class.getResource("new.gif")));
      jMenuItem12.setText(res.getString("New"));
      this.setToolTipText("");
      buttonPanel.add(fileMenuBar);
      // Clearing the box here triggers no load, because the selection listener has not been
      // attached yet.
      treeNameBox.removeAllItems();
      treeNameBox.validate();
      // In the tree number pane the combo box sits on top, with previous on the left and next on
      // the right below it.
      treeNumberPane.add(prevloadButton, BorderLayout.WEST);
      treeNumberPane.add(nextloadButton, BorderLayout.EAST);
      treeNumberPane.add(treeNameBox,BorderLayout.NORTH);
      buttonPanel.add(treeNumberPane, null);
      buttonPanel.add(loadPanel, null);
      loadPanel.add(loadDefaultButton, BorderLayout.NORTH);
      loadPanel.add(loadButton, BorderLayout.SOUTH);
      buttonPanel.add(saveexportPanel, null);
      saveexportPanel.add(exportbutton, BorderLayout.NORTH);
      saveexportPanel.add(savebutton, BorderLayout.SOUTH);
      buttonPanel.add(newPanel, null);
      newPanel.add(jPanel1, BorderLayout.CENTER);
      jPanel1.add(wmfButton, BorderLayout.SOUTH);
      jPanel1.add(printButton, BorderLayout.NORTH);
      add(buttonPanel, null);	
            // Only built here; updateTreeNameBox adds it after refilling the box, so filling the
            // box never triggers a load.
            treeNameBoxActionListener = new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    treeNameBox_actionPerformed(e);
                }
            };

       if (arborHome==null)
            arborHome = new File(".");

      // Menu order: New, Open, Save, Save as, then Export and Print, then Exit, split into groups
      // by separators.
      jMenu1.add(jMenuItem12);
      jMenu1.add(jMenuItem13);
      jMenu1.add(jMenuItem14);
      jMenu1.add(jMenuItem15);
      jMenu1.addSeparator();
      jMenu1.add(jMenuItem16);
      jMenu1.add(jMenuItem18);
      jMenu1.addSeparator();
      jMenu1.add(jMenuItem19);
      fileMenuBar.add(jMenu1);
    }

    /**
     * Refills the box from the fileKeeper prefs' tree-file list. The listener is removed first
     * because removeAllItems and the first addItem change the selection and fire action events,
     * each of which would call loadFileByNumber. For a list of three files the box ends with three
     * entries and the first one selected, and nothing is loaded. The listener is reattached last,
     * so only later user selections load trees.
     */
    public void updateTreeNameBox(){
        treeNameBox.removeActionListener(treeNameBoxActionListener);
        treeNameBox.removeAllItems();
        for(Iterator i=frame.canvas.fileKeeper.prefs.getTreeFileList().iterator();i.hasNext();)
            treeNameBox.addItem(i.next());
        treeNameBox.validate();
        treeNameBox.addActionListener(treeNameBoxActionListener);
    }

    /**
     * Loads the tree picked in the box and hands the old tree's clipboard on to the newly loaded
     * tree.
     */
    void treeNameBox_actionPerformed(ActionEvent e) {
        // A null selection happens when the box is emptied, and there is nothing to load then.
        if(treeNameBox.getSelectedItem() == null) {
            return;
        }
        // The clipboard is read before loading, because loading replaces frame.canvas.lingTree and
        // the old tree's clipboard would no longer be reachable.
        Element clipboard = null;
        if(frame.canvas.lingTree!=null){
            clipboard =frame.canvas.lingTree.clipboard;
        }
        // editFloat is turned off before the old tree is replaced.
        frame.canvas.editFloat.turnOff();
        frame.canvas.fileKeeper.loadFileByNumber(treeNameBox.getSelectedIndex());
        // If loading left no tree on the canvas, the saved clipboard has nowhere to go and is
        // dropped.
        if(frame.canvas.lingTree==null){
            return;
        }
        frame.canvas.lingTree.clipboard=clipboard;
        // Sets the saved flag on the tree that was just loaded.
        frame.canvas.lingTree.saved=true;
    }



}
