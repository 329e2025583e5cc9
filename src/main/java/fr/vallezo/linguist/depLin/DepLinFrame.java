/*
 * Builds the main application window: a nearly full-screen frame with two tabs, one for
 * syntax-to-topology and one for topology-to-phonology, a status strip and three menus. The shared
 * DepLinPreferences object fills both panels' grammar and tree name boxes at startup and is
 * written back only when File > Exit is chosen. The check items in the Grammar and Syn-Top menus
 * share one listener that copies their states into synTopPanel.menuSettings. warn and the About
 * item open modal dialogs centred on the frame.
 */
package fr.vallezo.linguist.depLin;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DepLinFrame extends JFrame {
  /**
   * Field initialisers run top to bottom, so this preferences object exists before jbInit hands it
   * to both panels; the Exit handler later writes it out.
   */
  public DepLinPreferences dpl = new DepLinPreferences();
  
  JTabbedPane allTabbedPane = new JTabbedPane();
  /**
   * Both panels get a reference to this frame; synTopPanel's menuSettings is the target the menu
   * check items write into.
   */
  SynTopPanel synTopPanel = new SynTopPanel(this);
  TopPhonoPanel topPhonoPanel = new TopPhonoPanel(this);
  
  boolean updating = false;
  
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  
  int currentTopologyNumber;
  
  ActionListener menuActionListener;
  
  JPanel statusPanel = new JPanel();
  JLabel statusBar = new JLabel();
  BorderLayout borderLayout17 = new BorderLayout();
  JLabel infoBar = new JLabel();
  JMenu jMenuGrammar = new JMenu();
  JCheckBoxMenuItem applyWellFormednessCheckMenuItem = new JCheckBoxMenuItem();
  JCheckBoxMenuItem showEvenIfLongCheckMenuItem = new JCheckBoxMenuItem();
  
  JCheckBoxMenuItem linearizeWithDomainsCheckMenuItem = new JCheckBoxMenuItem();
  JCheckBoxMenuItem showPenaltyCheckMenuItem = new JCheckBoxMenuItem();
  JCheckBoxMenuItem linearizeWithFieldsCheckMenuItem = new JCheckBoxMenuItem();
  JMenu jMenuSynTop = new JMenu();
  JCheckBoxMenuItem getRidOfDoublesCheckMenuItem = new JCheckBoxMenuItem();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JCheckBoxMenuItem tracingCheckMenuItem = new JCheckBoxMenuItem();
  JCheckBoxMenuItem showCommCheckMenuItem = new JCheckBoxMenuItem();
  
  /**
   * Window events are enabled so processWindowEvent receives them; if jbInit throws, the trace is
   * printed and the frame is returned with whatever had been built up to that point.
   */
  public DepLinFrame() {
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      jbInit();
    }
    catch(Exception e) {
        e.printStackTrace();
    }
  }
  
  /**
   * Runs the main window with the system look and feel.
   */
  public static void main(String[] args) {
    try {
      // Setting the look and feel before the frame is constructed means every component is created
      // with the system style; if this fails, the trace is printed and the default look is kept.
      UIManager.setLookAndFeel
        (UIManager.getSystemLookAndFeelClassName());
    } catch(Exception e) { e.printStackTrace(); }
    DepLinFrame depLinFrame1 = new DepLinFrame();
    depLinFrame1.show();
  }

  /** Overridden so the frame is disposed when the window is closed */
  protected void processWindowEvent(WindowEvent e) {
    // Only WINDOW_CLOSING is handled: a diagnostic line goes to standard output, the frame is
    // disposed, and the event is then passed to the superclass so registered listeners still see
    // it.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.out.println("eee "+e.getSource() +" "+ e.getWindow()+" s   "+e.toString());
      dispose();
      super.processWindowEvent(e);
    }
  }

  //Component initialization
  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    
    // The name boxes are filled from the preferences before any layout, so both tabs show stored
    // grammar and tree names as soon as they appear.
    synTopPanel.updateGramNameBox(dpl);
    synTopPanel.updateTreeNameBox(dpl);
    topPhonoPanel.updateGramNameBox(dpl);
    topPhonoPanel.updateTreeNameBox(dpl);
    contentPane.setLayout(borderLayout1);
    
    //Make the frame nearly full screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The height is reduced by 30 pixels; a 1280x1024 screen gives a 1280x994 frame.
    setSize(new Dimension(screenSize.width,screenSize.height-30));
    
    // getResource resolves dl.gif relative to this class's package, so the image must sit beside
    // the class on the classpath.
    setIconImage(new ImageIcon(DepLinFrame.class.getResource("dl.gif")).getImage());
    this.setTitle("depLin");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });

    statusBar.setForeground(UIManager.getColor("textHighlight"));
    statusBar.setBorder(BorderFactory.createEtchedBorder());
    // statusBar and infoBar both get the same fixed 1255x12 size and are placed at the west and
    // east of statusPanel.
    statusBar.setMaximumSize(new Dimension(1255, 12));
    statusBar.setMinimumSize(new Dimension(1255, 12));
    statusBar.setPreferredSize(new Dimension(1255, 12));
    statusBar.setText("Welcome!");
    statusPanel.setLayout(borderLayout17);
    statusPanel.setFont(new java.awt.Font("Dialog", Font.ITALIC, 10));
    statusPanel.setForeground(UIManager.getColor("textHighlight"));
    statusPanel.setMinimumSize(new Dimension(890, 12));
    statusPanel.setPreferredSize(new Dimension(163, 25));
    
    infoBar.setPreferredSize(new Dimension(1255, 12));
    infoBar.setHorizontalAlignment(SwingConstants.TRAILING);
    infoBar.setText("deplin");
    infoBar.setMinimumSize(new Dimension(1255, 12));
    infoBar.setMaximumSize(new Dimension(1255, 12));
    infoBar.setForeground(UIManager.getColor("textHighlight"));
    infoBar.setBorder(BorderFactory.createEtchedBorder());
    
    // copies the state of all check menu items into the syntax-topology settings
    menuActionListener = (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          synTopPanel.menuSettings.applyWellFormedness = applyWellFormednessCheckMenuItem.isSelected();
          synTopPanel.menuSettings.showEvenIfLong = showEvenIfLongCheckMenuItem.isSelected();
          synTopPanel.menuSettings.linearizeWithDomains = linearizeWithDomainsCheckMenuItem.isSelected();
        synTopPanel.menuSettings.showPenalty = showPenaltyCheckMenuItem.isSelected();
          synTopPanel.menuSettings.showCommValue = showCommCheckMenuItem.isSelected();
          synTopPanel.menuSettings.linearizeWithFields = linearizeWithFieldsCheckMenuItem.isSelected();
          synTopPanel.menuSettings.getRidOfDoubles = getRidOfDoublesCheckMenuItem.isSelected();
          synTopPanel.menuSettings.tracing = tracingCheckMenuItem.isSelected();
      }
    });

    jMenuGrammar.setText("Grammar");
    applyWellFormednessCheckMenuItem.setToolTipText("Apply well formedness rules");
    applyWellFormednessCheckMenuItem.setText("well formedness?");
    applyWellFormednessCheckMenuItem.addActionListener(menuActionListener);
    // setSelected does not fire an ActionEvent, so the listener does not run here; the matching
    // menuSettings field is assigned by hand on the next line to agree with the checked item.
    applyWellFormednessCheckMenuItem.setSelected(true);
    synTopPanel.menuSettings.applyWellFormedness=true;
    showEvenIfLongCheckMenuItem.setToolTipText("Show topologies even if more than 1000? (may be VERY slow!)");
    showEvenIfLongCheckMenuItem.setText("always show?");
    showEvenIfLongCheckMenuItem.addActionListener(menuActionListener);
    // Items that start unchecked (this one, tracing and get rid of doubles) get no direct
    // assignment, so menuSettings keeps its own initial values for them until the first menu
    // click.
    showEvenIfLongCheckMenuItem.setSelected(false);
    linearizeWithDomainsCheckMenuItem.setToolTipText("domains remain visible in the linearization");
    linearizeWithDomainsCheckMenuItem.setText("linearize with domains");
    linearizeWithDomainsCheckMenuItem.addActionListener(menuActionListener);
    linearizeWithDomainsCheckMenuItem.setSelected(true);
    synTopPanel.menuSettings.linearizeWithDomains=true;
    showPenaltyCheckMenuItem.setToolTipText("shows the penalty values in the linearization");
    showPenaltyCheckMenuItem.setText("show penalty");
    showPenaltyCheckMenuItem.addActionListener(menuActionListener);
    showPenaltyCheckMenuItem.setSelected(true);
    synTopPanel.menuSettings.showPenalty=true;
      showCommCheckMenuItem.setToolTipText("shows the communicative values in the linearization");
      showCommCheckMenuItem.setText("show communicative value");
      showCommCheckMenuItem.addActionListener(menuActionListener);
      showCommCheckMenuItem.setSelected(true);
      synTopPanel.menuSettings.showCommValue=true;
      linearizeWithFieldsCheckMenuItem.setToolTipText("fields remain visible in the linearization");
    linearizeWithFieldsCheckMenuItem.setText("linearize with fields");
    linearizeWithFieldsCheckMenuItem.addActionListener(menuActionListener);
    linearizeWithFieldsCheckMenuItem.setSelected(true);
    synTopPanel.menuSettings.linearizeWithFields=true;
    getRidOfDoublesCheckMenuItem.setToolTipText("Get rid of doubles. Only useful if ordered alphabetically.");
    getRidOfDoublesCheckMenuItem.setText("get rid of doubles");
    getRidOfDoublesCheckMenuItem.addActionListener(menuActionListener);
    
    getRidOfDoublesCheckMenuItem.setSelected(true);
      // setState(false) runs after setSelected(true), so this item starts unchecked.
      getRidOfDoublesCheckMenuItem.setState(false);
      
    tracingCheckMenuItem.setText("tracing?");
    tracingCheckMenuItem.setToolTipText("traces the grammar application in the shell");
    tracingCheckMenuItem.addActionListener(menuActionListener);
    tracingCheckMenuItem.setSelected(false);
    
    
    jMenuSynTop.setText("Syn-Top");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuHelp.setText("Help");
    // The status strip goes at the bottom of the content pane and the tabbed pane at the centre,
    // so the tabs take all the remaining space.
    contentPane.add(statusPanel, BorderLayout.SOUTH);
    statusPanel.add(infoBar, BorderLayout.EAST);
    statusPanel.add(statusBar, BorderLayout.WEST);
    jMenuFile.add(jMenuFileExit);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuGrammar);
    jMenuBar1.add(jMenuSynTop);

    jMenuBar1.add(jMenuHelp);
    
    this.setJMenuBar(jMenuBar1);
    contentPane.add(allTabbedPane, BorderLayout.CENTER);
    this.allTabbedPane.add(synTopPanel,"Syntax to Topology");
    // setBackgroundAt needs an existing tab at that index, so each colour is set right after its
    // tab is added: index 0 is the syntax tab and index 1 the phonology tab.
    this.allTabbedPane.setBackgroundAt(0,new java.awt.Color(255, 153, 130));
    this.allTabbedPane.add(topPhonoPanel,"Topology to Phonology");
    this.allTabbedPane.setBackgroundAt(1,new java.awt.Color(255, 130, 153));
    
    jMenuGrammar.add(applyWellFormednessCheckMenuItem);
    jMenuGrammar.add(showEvenIfLongCheckMenuItem);
    // The Grammar menu holds the rule and display limits plus tracing; the linearization options
    // go under Syn-Top below.
    jMenuGrammar.add(this.tracingCheckMenuItem);

    
    jMenuSynTop.add(linearizeWithFieldsCheckMenuItem);
    jMenuSynTop.add(linearizeWithDomainsCheckMenuItem );
    jMenuSynTop.addSeparator();
    jMenuSynTop.add(showCommCheckMenuItem );
    jMenuSynTop.add(showPenaltyCheckMenuItem );
    jMenuSynTop.add(getRidOfDoublesCheckMenuItem);
    jMenuHelp.add(jMenuHelpAbout);
}

  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
      // Preferences are written only on this path, and before the exit call, because System.exit
      // ends the process and nothing after it runs.
      dpl.writePreferences();
    System.exit(0);
  }

  //Help | About action performed
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    DepLinFrame_AboutBox dlg = new DepLinFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // The dialog is centred on the frame, not the screen: a 1200x800 frame at (100,50) and a
    // 300x200 dialog give x=(1200-300)/2+100=550 and y=(800-200)/2+50=350.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    // Being modal, show blocks this handler until the dialog is disposed.
    dlg.setModal(true);
    dlg.show();
  }

  /**
   * Shows a modal warning dialog centered on the frame.
   * @param text the warning to show
   */
  public void warn(String text) {
    DepLinFrame_WarnBox warn = new DepLinFrame_WarnBox(this,text);
    Dimension dlgSize = warn.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    warn.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    warn.setModal(true);
    warn.show();
  }
  
}
