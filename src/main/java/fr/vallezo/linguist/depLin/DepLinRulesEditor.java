/*
 * Edits a linguistic rule grammar held as a JDOM document in a Swing window with three tabs:
 * fields and main domains (boxes), correspondence rules, and box creation rules. showGrammar reads
 * the grammar's children into title vectors, which back the four tables, and into sorted
 * vocabularies, which fill the combo boxes. Selecting a table row makes its element the current
 * one and copies its values into the editors. Each editor handler then writes the user's change
 * straight back into that element and marks the grammar as changed. An `updating` flag is set
 * while widgets are filled from the grammar, so the handlers do not write those values back.
 * Saving serialises the whole document to grammarFile, and closing asks first when there are
 * unsaved edits.
 */
package fr.vallezo.linguist.depLin;

import fr.vallezo.linguist.arborator.ArboratorFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Holds the editing state shared by all handlers. Each of the title vectors corrs, creas, fields
 * and boxes is index-aligned with the grammar root's children of one kind, in document order. Each
 * selected*Element is the element the matching editors currently write to. The vocabulary lists
 * feed the combo boxes and always gain a "?" entry in showGrammar.
 */
public class DepLinRulesEditor extends JFrame {

  JPanel controlPanel = new JPanel();
  BorderLayout borderLayout17 = new BorderLayout();
  JPanel statusPanel = new JPanel();
  JLabel infoBar = new JLabel();
  JLabel statusBar = new JLabel();

  /**
   * Preferences store; saveGrammar records every successful save in it and writes it out.
   */
  DepLinPreferences dpl;

  /**
   * Target of Save; stays null in the standalone editor until Save as picks a file.
   */
  File grammarFile;
  /**
   * The document being edited; every handler changes it in place, and saving writes it whole.
   */
  public Document grammar;

  /**
   * Root whose children of kinds field, boxDescriptionRule, correspondenceRule and boxCreationRule
   * are the rules shown in the tables.
   */
  public Element grammarRoot;
  public SAXBuilder saxBuilder;
  /**
   * Choices offered in fieldDescriptionBox; the chosen symbol is stored unchanged as a field's
   * description attribute.
   */
  String[] fieldDescriptions = {"*", "?", "!"};
  /**
   * Row of fieldTable when setField last ran; -1 if no row was selected then.
   */
  int selectedFieldIndex;
  /**
   * Field element that the description box, the initial checkbox and addfieldButton act on.
   */
  Element selectedFieldElement;
  /**
   * Communicative values seen in the grammar plus "?", kept sorted; shared by the head, child and
   * creation comm boxes.
   */
  ArrayList commList = new ArrayList();
  /**
   * Relation names plus "?", kept sorted, for relationBox.
   */
  ArrayList relationsList = new ArrayList();
  /**
   * Categories plus "?", kept sorted; shared by the head, child and creation category boxes.
   */
  ArrayList catList = new ArrayList();
  /**
   * Field names followed by "?", rebuilt by showGrammar and setField, used as the vocabulary of
   * every field combo box.
   */
  ArrayList fieldList = new ArrayList();
  /**
   * Box abbreviations known to the editor; the abbreviation handlers only call setBox again when a
   * name is not already here.
   */
  ArrayList boxList = new ArrayList();
  /**
   * Row of boxTable when setBox last ran, reused by the field-order buttons to refresh the box
   * view.
   */
  int selectedBoxIndex;
  Element selectedBoxElement;
  int selectedCorrIndex;
  Element selectedCorrElement;
  int selectedCreaIndex;
  Element selectedCreaElement;
  /**
   * Set by somethingChanged and cleared after a load or a successful save; exit asks to save only
   * while it is true.
   */
  public boolean grammarChanged = false;
  /**
   * True while setCorr, setCrea, setField or setBox fill widgets from the grammar; every handler
   * returns early while it is set, so filling a widget never writes back.
   */
  boolean updating = false;
  /**
   * Icon for the save prompt, loaded from the resources beside DepLinFrame.
   */
  Icon questionMark = new ImageIcon(DepLinFrame.class.getResource("question.gif"));


  JPanel rulesPanel = new JPanel();
  BorderLayout borderLayoutRules = new BorderLayout();

  JPanel fieldAndBoxPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  JList fieldJList = new JList();
  BorderLayout borderLayout20 = new BorderLayout();

  JPanel corrPanel = new JPanel();

  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPanel24 = new JPanel();
  BorderLayout borderLayout25 = new BorderLayout();
  JPanel jPanel36 = new JPanel();
  JPanel jPanel35 = new JPanel();
  JPanel jPanel34 = new JPanel();
  BorderLayout borderLayout212 = new BorderLayout();
  JPanel jPanel29 = new JPanel();
  JPanel jPanel28 = new JPanel();
  JPanel jPanel27 = new JPanel();
  BorderLayout borderLayout33 = new BorderLayout();
  BorderLayout borderLayout32 = new BorderLayout();
  JLabel jLabel6 = new JLabel();
  JPanel jPanel212 = new JPanel();
  BorderLayout borderLayout29 = new BorderLayout();
  BorderLayout borderLayout28 = new BorderLayout();
  BorderLayout borderLayout27 = new BorderLayout();
  BorderLayout borderLayout34 = new BorderLayout();
  JLabel jLabel15 = new JLabel();
  JPanel jPanel23 = new JPanel();
  BorderLayout borderLayout36 = new BorderLayout();
  BorderLayout borderLayout210 = new BorderLayout();
  JPanel jPanel210 = new JPanel();
  JPanel creaPanel = new JPanel();
  BorderLayout borderLayout31 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel32 = new JPanel();
  BorderLayout borderLayout38 = new BorderLayout();
  JButton savebutton = new JButton("Save");
  public JButton saveAsbutton = new JButton();
  JPanel jPanel33 = new JPanel();
  JButton exitbutton = new JButton();
  BorderLayout borderLayout39 = new BorderLayout();
  BorderLayout borderLayout40 = new BorderLayout();
  JTextField maxDomainField = new JTextField();
  private BorderLayout borderLayout6 = new BorderLayout();
  private JPanel jPanel4 = new JPanel();
  private JPanel jPanel6 = new JPanel();
  private BorderLayout borderLayout8 = new BorderLayout();
  private JPanel jPanel16 = new JPanel();
  private JPanel jPanel37 = new JPanel();
  private BorderLayout borderLayout19 = new BorderLayout();
  private JPanel jPanel31 = new JPanel();
  private JPanel jPanel30 = new JPanel();
  private BorderLayout borderLayout37 = new BorderLayout();
  private JPanel jPanel220 = new JPanel();
  private JPanel jPanel2116 = new JPanel();
  private JPanel jPanel2115 = new JPanel();
  private JPanel jPanel2114 = new JPanel();
  private JPanel jPanel2113 = new JPanel();
  private BorderLayout borderLayout30 = new BorderLayout();
  private JComboBox creaNewBoxBox = new JComboBox();
  private JComboBox creaOriginalFieldBox = new JComboBox();
  private JPanel jPanel219 = new JPanel();
  private JLabel jLabel117 = new JLabel();
  private JLabel jLabel116 = new JLabel();
  private JPanel jPanel218 = new JPanel();
  private JLabel jLabel115 = new JLabel();
  private JLabel jLabel114 = new JLabel();
  private JPanel jPanel21 = new JPanel();
  private JLabel jLabel113 = new JLabel();
  private JComboBox creaCommBox = new JComboBox();
  private BorderLayout borderLayout222 = new BorderLayout();
  private BorderLayout borderLayout221 = new BorderLayout();
  private JComboBox creaCatBox = new JComboBox();
  private JComboBox creaFinalFieldBox = new JComboBox();
  private BorderLayout borderLayout21 = new BorderLayout();
  private BorderLayout borderLayout41 = new BorderLayout();

  /**
   * Titles of the correspondence rules, one per table row; row n is the n-th correspondenceRule
   * child.
   */
  Vector corrs;
  /**
   * Titles of the box creation rules, row-aligned with the boxCreationRule children.
   */
  Vector creas;
  /**
   * Field names, row-aligned with the field children; setField also turns it into the field combo
   * box choices.
   */
  Vector fields;
  /**
   * Titles of the box description rules, row-aligned with the boxDescriptionRule children.
   */
  Vector boxes;

  /**
   * One-column model over corrs; the row count is 0 until a vector exists, so an empty standalone
   * editor shows no rows.
   */
  AbstractTableModel corrModel = new AbstractTableModel() {
    public String getColumnName(int col) {
      return "Correspondence Rules";
    }

    public int getRowCount() {
      return corrs==null ? 0 : corrs.size();
    }

    public int getColumnCount() { return 1; }

    // Falls back to the text "error" for a row that is out of range or a null title, where the
    // other models show an empty cell.
    public Object getValueAt(int row, int col) {
      try {
        return corrs.get(row).toString();
      }
      catch (Exception ex) {
        return "error";
      }
    }

    // Every cell can be edited, so a row title can be renamed in place.
    public boolean isCellEditable(int row, int col)
          { return true; }
    // Stores the typed title in corrs and writes it to selectedCorrElement; selecting a row before
    // editing it makes that the element shown in the row.
    public void setValueAt(Object value, int row, int col) {
      newName(value.toString(), row, corrs, selectedCorrElement, "title");
    }
  };

  /**
   * One-column model over creas; titles come through getRuleName, which gives null for a row it
   * cannot read.
   */
  AbstractTableModel creaModel = new AbstractTableModel() {
    public String getColumnName(int col) {
      return "Box Creation Rule";
    }

    public int getRowCount() {
      return creas==null ? 0 : creas.size();
    }

    public int getColumnCount() { return 1; }

    public Object getValueAt(int row, int col) {
      return getRuleName(row, creas);
    }

    public boolean isCellEditable(int row, int col)
          { return true; }
    // Renames the title in creas and, through newName, the title attribute of the selected
    // creation rule.
    public void setValueAt(Object value, int row, int col) {
      newName(value.toString(), row, creas, selectedCreaElement, "title");
    }
  };

  /**
   * One-column model over fields; unlike the rule tables it reads and writes the field's name
   * attribute rather than a title.
   */
  AbstractTableModel fieldModel = new AbstractTableModel() {
    public String getColumnName(int col) {
      return "Fields";
    }

    public int getRowCount() {
      return fields==null ? 0 : fields.size();
    }

    public int getColumnCount() { return 1; }

    public Object getValueAt(int row, int col) {
      return getRuleName(row, fields);
    }
    public boolean isCellEditable(int row, int col)
          { return true; }

    // A renamed field changes only the field element's name attribute; the names stored inside
    // boxes and rules keep the old text.
    public void setValueAt(Object value, int row, int col) {
      newName(value.toString(), row, fields, selectedFieldElement, "name");
    }
  };

  /**
   * One-column model over boxes listing the box description rules by title.
   */
  AbstractTableModel boxModel = new AbstractTableModel() {
    public String getColumnName(int col) {
      return "Main Domains";
    }

    public int getRowCount() {
      return boxes==null ? 0 : boxes.size();
    }

    public int getColumnCount() { return 1; }

    public Object getValueAt(int row, int col) {
      return getRuleName(row, boxes);
    }
    public boolean isCellEditable(int row, int col)
          { return true; }

    // Renames the selected box description rule's title; its abbreviation is edited separately in
    // boxAbreviationTextField.
    public void setValueAt(Object value, int row, int col) {
      newName(value.toString(), row, boxes, selectedBoxElement, "title");
    }
  };


  private JTextField penaltyField = new JTextField();
  private BorderLayout borderLayout35 = new BorderLayout();
  private JLabel jLabel14 = new JLabel();
  private JPanel jPanel22 = new JPanel();
  private JLabel jLabel7 = new JLabel();
  private JPanel jPanel2 = new JPanel();
  private JPanel jPanel25 = new JPanel();
  private JComboBox headCatBox = new JComboBox();
  private JPanel jPanel26 = new JPanel();
  private BorderLayout borderLayout214 = new BorderLayout();
  private JLabel jLabel16 = new JLabel();
  private BorderLayout borderLayout22 = new BorderLayout();
  private BorderLayout borderLayout215 = new BorderLayout();
  private JLabel jLabel17 = new JLabel();
  private JPanel jPanel211 = new JPanel();
  private JComboBox headCommBox = new JComboBox();
  private BorderLayout borderLayout216 = new BorderLayout();
  private JPanel jPanel213 = new JPanel();
  private JLabel jLabel18 = new JLabel();
  private JComboBox headFieldBox = new JComboBox();
  private JPanel jPanel38 = new JPanel();
  private JPanel jPanel39 = new JPanel();
  private JPanel jPanel40 = new JPanel();
  private BorderLayout borderLayout218 = new BorderLayout();
  private JPanel jPanel215 = new JPanel();
  private JComboBox childCommBox = new JComboBox();
  private JLabel jLabel19 = new JLabel();
  private JLabel jLabel110 = new JLabel();
  private BorderLayout borderLayout219 = new BorderLayout();
  private JPanel jPanel216 = new JPanel();
  private JComboBox childCatBox = new JComboBox();
  private BorderLayout borderLayout23 = new BorderLayout();
  private JLabel jLabel111 = new JLabel();
  private BorderLayout borderLayout217 = new BorderLayout();
  private JPanel jPanel214 = new JPanel();
  private JComboBox childFieldBox = new JComboBox();
  private JPanel jPanel310 = new JPanel();
  private JPanel jPanel41 = new JPanel();
  private BorderLayout borderLayout42 = new BorderLayout();
  /**
   * Each table is built on its model here, so the tables stay empty until the vectors are filled
   * and a change is fired.
   */
  private JTable corrTable = new JTable(corrModel);
  private JScrollPane jScrollPane2 = new JScrollPane(corrTable);
  private JTable creaTable = new JTable(creaModel);
  private JScrollPane jScrollPane3 = new JScrollPane(creaTable);
  private JTable fieldTable = new JTable(fieldModel);
  private JScrollPane jScrollPane4 = new JScrollPane(fieldTable);
  private JTable boxTable = new JTable(boxModel);
  private JPanel jPanel111 = new JPanel();
  private JPanel jPanel110 = new JPanel();
  private JButton corrDeleteButton = new JButton();
  private BorderLayout borderLayout110 = new BorderLayout();
  private BorderLayout borderLayout24 = new BorderLayout();
  private JButton corrNewButton = new JButton();
  private JPanel jPanel42 = new JPanel();
  private JPanel jPanel43 = new JPanel();
  private BorderLayout borderLayout43 = new BorderLayout();
  private JComboBox relationBox = new JComboBox();
  private JLabel jLabel13 = new JLabel();
  private JPanel jPanel44 = new JPanel();
  private JPanel jPanel45 = new JPanel();
  private JPanel jPanel46 = new JPanel();
  private BorderLayout borderLayout44 = new BorderLayout();
  private JButton creaDeleteButton = new JButton();
  private BorderLayout borderLayout111 = new BorderLayout();
  private JButton creaNewButton = new JButton();
  private JPanel jPanel113 = new JPanel();
  private BorderLayout borderLayout45 = new BorderLayout();
  private JSplitPane jSplitPane1 = new JSplitPane();
  private JButton fieldDeleteButton = new JButton();
  private BorderLayout borderLayout47 = new BorderLayout();
  private JPanel jPanel49 = new JPanel();
  private BorderLayout borderLayout46 = new BorderLayout();
  private JPanel jPanel48 = new JPanel();
  private JPanel jPanel18 = new JPanel();
  private JPanel jPanel47 = new JPanel();
  private JPanel jPanel112 = new JPanel();
  private JCheckBox initialFieldCheck = new JCheckBox();
  private JComboBox fieldDescriptionBox = new JComboBox(fieldDescriptions);
  private BorderLayout borderLayout211 = new BorderLayout();
  private BorderLayout borderLayout26 = new BorderLayout();
  private JButton fieldNewButton = new JButton();
  private BorderLayout borderLayout16 = new BorderLayout();
  private BorderLayout borderLayout15 = new BorderLayout();
  private JPanel jPanel8 = new JPanel();
  private JPanel jPanel7 = new JPanel();
  private JPanel jPanel5 = new JPanel();
  private BorderLayout borderLayout3 = new BorderLayout();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JPanel jPanel19 = new JPanel();
  /**
   * Shows the ordered field names of the selected box; its indices match the box's field children
   * one to one.
   */
  private JScrollPane jScrollPane1 = new JScrollPane(fieldJList);
  private JPanel jPanel3 = new JPanel();
  private BorderLayout borderLayout9 = new BorderLayout();
  private JPanel jPanel9 = new JPanel();
  private BorderLayout borderLayout14 = new BorderLayout();
  private JScrollPane jScrollPane5 = new JScrollPane(boxTable);
  private JPanel jPanel50 = new JPanel();
  private BorderLayout borderLayout48 = new BorderLayout();
  private JPanel jPanel51 = new JPanel();
  private JPanel jPanel52 = new JPanel();
  private BorderLayout borderLayout12 = new BorderLayout();
  private JButton boxDeleteButton = new JButton();
  private JButton boxNewButton = new JButton();
  private JPanel jPanel17 = new JPanel();
  private BorderLayout borderLayout49 = new BorderLayout();
  private JTextField permTextField = new JTextField();
  private JTextField boxAbreviationTextField = new JTextField();
  private BorderLayout borderLayout13 = new BorderLayout();
  private BorderLayout borderLayout11 = new BorderLayout();
  private BorderLayout borderLayout10 = new BorderLayout();
  private JLabel jLabel4 = new JLabel();
  private JLabel jLabel2 = new JLabel();
  private JPanel jPanel15 = new JPanel();
  private JPanel jPanel11 = new JPanel();
  private JPanel jPanel10 = new JPanel();
  private JPanel jPanel53 = new JPanel();
  private JButton fieldDeleteButtonInList = new JButton();
  private JButton addfieldButton = new JButton();
  private BorderLayout borderLayout5 = new BorderLayout();
  private JPanel jPanel13 = new JPanel();
  private JButton upButton = new JButton();
  private JButton downButton = new JButton();
  private BorderLayout borderLayout4 = new BorderLayout();
  private JPanel jPanel12 = new JPanel();

  /**
   * Standalone editor: fresh preferences and no grammar or file, so jbInit creates an empty
   * grammar root and only Save as is usable.
   */
  public DepLinRulesEditor() {
    dpl = new DepLinPreferences();
    // jbInit replaces this close operation, and processWindowEvent sends window closing to exit.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
  try  {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens an existing grammar. f must not be null when g is given, because showGrammar puts the
   * file name in the status bar.
   */
  public DepLinRulesEditor(Document g, File f, DepLinPreferences preferences) {
    dpl = preferences;
    grammar = g;
    grammarFile = f;
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    try  {
        jbInit();
    } catch(Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Starts the editor on its own with the platform look and feel. The look is set before any
   * component is built, so all of them use it.
   */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel
        (UIManager.getSystemLookAndFeelClassName());
    } catch(Exception e) { e.printStackTrace(); }
    final DepLinRulesEditor depLinRulesEditor1 = new DepLinRulesEditor();
    // Alone, no panel adds the Save as listener, and Save stays disabled without a file.
    depLinRulesEditor1.saveAsbutton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        depLinRulesEditor1.saveAs();
      }
    });
    // pack lays out the components; setSize then replaces the packed size with a fixed 650 by 400
    // window.
    depLinRulesEditor1.pack();
    depLinRulesEditor1.setSize(new Dimension(650, 400));
    depLinRulesEditor1.show();

  }

    /**
     * Closing the window always runs exit, so the unsaved-edit prompt is shown. This override does
     * not call the JFrame version, so the default close operation is not acted on.
     */
    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
            exit();
    }

  private Border border1;
  private TitledBorder titledBorder2;
  /**
   * Builds and nests every panel, then either shows the given grammar or creates an empty one, and
   * only after that attaches the handlers in listen.
   */
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
  titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"");

    // Because processWindowEvent does not pass events on, closing is decided by exit(), not by
    // this setting.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setIconImage(new ImageIcon(DepLinFrame.class.getResource("dl.gif")).getImage());
    setTitle("depLin Rules Editor");
    getContentPane().setLayout(borderLayout20);
    statusPanel.setLayout(borderLayout17);
    statusPanel.setFont(new Font("Dialog", Font.ITALIC, 12));
    statusPanel.setForeground(UIManager.getColor("textHighlight"));
    statusPanel.setPreferredSize(new Dimension(163, 25));
    infoBar.setPreferredSize(new Dimension(1255, 12));
    infoBar.setHorizontalAlignment(SwingConstants.TRAILING);
    infoBar.setText("deplin");
    infoBar.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setPreferredSize(new Dimension(1255, 12));
    statusBar.setText("Welcome!");
    rulesPanel.setLayout(borderLayoutRules);
    fieldAndBoxPanel.setLayout(borderLayout1);
    controlPanel.setPreferredSize(new Dimension(440, 48));
    fieldJList.setFont(new Font("Dialog", Font.PLAIN, 12));
    fieldJList.setSelectedIndex(0);
    fieldJList.setSelectionBackground(Color.red);
    fieldJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jPanel24.setLayout(borderLayout25);
    jPanel36.setLayout(borderLayout33);
    jPanel34.setLayout(borderLayout32);
    jPanel29.setLayout(borderLayout29);
    jPanel28.setLayout(borderLayout28);
    jPanel27.setLayout(borderLayout27);
    jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel6.setText("|");
    jPanel212.setLayout(borderLayout212);
    jPanel28.setBorder(BorderFactory.createEtchedBorder());
    jPanel35.setLayout(borderLayout34);
    jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel15.setText("maxDomainBorder:");
    jPanel23.setLayout(borderLayout36);
    jPanel210.setLayout(borderLayout210);
    jPanel210.setBorder(BorderFactory.createEtchedBorder());
    creaPanel.setLayout(borderLayout31);
    jPanel1.setLayout(borderLayout38);
    // Save stays disabled until showGrammar runs for a grammar that has a file.
    savebutton.setEnabled(false);
    savebutton.setFont(new Font("Dialog", Font.PLAIN, 12));
    savebutton.setBorder(titledBorder2);
    savebutton.setMinimumSize(new Dimension(69, 20));
    savebutton.setPreferredSize(new Dimension(73, 20));
    savebutton.setIcon(new ImageIcon(DepLinRulesEditor.class.getResource("save.gif")));
    savebutton.setMargin(new Insets(2, 2, 2, 2));
    saveAsbutton.setText("Save as...");
    saveAsbutton.setMargin(new Insets(2, 2, 2, 2));
    saveAsbutton.setIcon(new ImageIcon(DepLinRulesEditor.class.getResource("save.gif")));
    saveAsbutton.setPreferredSize(new Dimension(100, 20));
    saveAsbutton.setMinimumSize(new Dimension(69, 20));
    saveAsbutton.setBorder(BorderFactory.createEtchedBorder());
    // Enabled again either by showGrammar or by the empty-grammar branch below.
    saveAsbutton.setEnabled(false);
    saveAsbutton.setFont(new Font("Dialog", Font.PLAIN, 12));
    exitbutton.setText("EXIT");
    exitbutton.setMargin(new Insets(2, 2, 2, 2));
    exitbutton.setPreferredSize(new Dimension(73, 19));
    exitbutton.setToolTipText("");
    exitbutton.setMinimumSize(new Dimension(69, 20));
    exitbutton.setBorder(BorderFactory.createEtchedBorder());
    exitbutton.setFont(new Font("Dialog", Font.PLAIN, 12));
    exitbutton.setForeground(Color.red);
    jPanel33.setLayout(borderLayout39);
    jPanel32.setLayout(borderLayout40);
    maxDomainField.setPreferredSize(new Dimension(30, 21));
    maxDomainField.setToolTipText("the maximal thickness the relation can cross");
    maxDomainField.setFont(new Font("SansSerif", Font.PLAIN, 12));
    maxDomainField.setForeground(Color.blue);
    corrPanel.setOpaque(false);
    corrPanel.setPreferredSize(new Dimension(506, 442));
    corrPanel.setLayout(borderLayout6);
    jPanel4.setMaximumSize(new Dimension(2147, 2144));
    jPanel4.setPreferredSize(new Dimension(200, 342));
    jPanel4.setLayout(borderLayout8);
    jPanel37.setLayout(borderLayout19);
    jPanel31.setLayout(borderLayout30);
    jPanel30.setLayout(borderLayout21);
    jPanel30.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanel220.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanel220.setLayout(borderLayout37);
    creaNewBoxBox.setMaximumRowCount(20);
    creaNewBoxBox.setPreferredSize(new Dimension(60, 19));
    creaNewBoxBox.setToolTipText("the box that will be created");
    creaNewBoxBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaNewBoxBox.setForeground(Color.blue);
    creaNewBoxBox.setMaximumSize(new Dimension(119, 19));
    creaOriginalFieldBox.setMaximumRowCount(20);
    creaOriginalFieldBox.setPreferredSize(new Dimension(60, 19));
    creaOriginalFieldBox.setToolTipText("the field the element is in before application of the rule");
    creaOriginalFieldBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaOriginalFieldBox.setMaximumSize(new Dimension(119, 19));
    jPanel219.setLayout(borderLayout222);
    jLabel117.setText("comm: ");
    jLabel117.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel116.setText("original field:");
    jLabel116.setFont(new Font("Dialog", Font.PLAIN, 12));
    jPanel218.setLayout(borderLayout221);
    jPanel218.setBorder(BorderFactory.createEtchedBorder());
    jLabel115.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel115.setText("    cat:");
    jLabel114.setText("new box:");
    jLabel114.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel113.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel113.setText("final field:");
    creaCommBox.setMaximumRowCount(20);
    creaCommBox.setEditable(true);
    creaCommBox.setPreferredSize(new Dimension(60, 19));
    creaCommBox.setToolTipText("the communicative value of the element");
    creaCommBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaCatBox.setMaximumRowCount(20);
    creaCatBox.setEditable(true);
    creaCatBox.setPreferredSize(new Dimension(60, 19));
    creaCatBox.setToolTipText("the category of the element");
    creaCatBox.setFont(new Font("Dialog", Font.BOLD, 12));
    creaFinalFieldBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaFinalFieldBox.setForeground(Color.blue);
    creaFinalFieldBox.setPreferredSize(new Dimension(60, 19));
    creaFinalFieldBox.setToolTipText("the place the element will take in the new box");
    creaFinalFieldBox.setMaximumRowCount(20);
    jPanel16.setPreferredSize(new Dimension(300, 342));
    jPanel16.setLayout(borderLayout41);
    penaltyField.setFont(new Font("SansSerif", Font.PLAIN, 12));
    penaltyField.setForeground(Color.blue);
    penaltyField.setPreferredSize(new Dimension(30, 21));
    penaltyField.setToolTipText("how expensive is this rule?");
    jLabel14.setText("penalty:");
    jPanel22.setLayout(borderLayout35);
    jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel7.setText("V");
    jPanel2.setMinimumSize(new Dimension(80, 10));
    jPanel2.setPreferredSize(new Dimension(40, 10));
    headCatBox.setMaximumRowCount(20);
    headCatBox.setEditable(true);
    headCatBox.setPreferredSize(new Dimension(60, 19));
    headCatBox.setToolTipText("the category of the head");
    headCatBox.setFont(new Font("Dialog", Font.BOLD, 12));
    jPanel26.setLayout(borderLayout214);
    jLabel16.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel16.setText("  head:");
    jPanel25.setLayout(borderLayout22);
    jLabel17.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel17.setToolTipText("");
    jLabel17.setText("  comm:");
    jPanel211.setLayout(borderLayout215);
    jPanel211.setFont(new Font("Dialog", Font.PLAIN, 12));
    headCommBox.setMaximumRowCount(20);
    headCommBox.setEditable(true);
    headCommBox.setPreferredSize(new Dimension(60, 19));
    headCommBox.setToolTipText("the communicative value of the head");
    headCommBox.setFont(new Font("SansSerif", Font.PLAIN, 12));
    jPanel213.setLayout(borderLayout216);
    jLabel18.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel18.setText("       field:");
    headFieldBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    headFieldBox.setPreferredSize(new Dimension(60, 19));
    headFieldBox.setToolTipText("the field the head has to be in");
    headFieldBox.setMaximumRowCount(20);
    jPanel38.setPreferredSize(new Dimension(40, 10));
    jPanel38.setMinimumSize(new Dimension(80, 10));
    jPanel39.setPreferredSize(new Dimension(40, 10));
    jPanel39.setMinimumSize(new Dimension(80, 10));
    jPanel215.setLayout(borderLayout218);
    jPanel215.setFont(new Font("Dialog", Font.PLAIN, 12));
    childCommBox.setMaximumRowCount(20);
    childCommBox.setEditable(true);
    childCommBox.setPreferredSize(new Dimension(60, 19));
    childCommBox.setToolTipText("the communicative value of the child");
    childCommBox.setFont(new Font("SansSerif", Font.PLAIN, 12));
    jLabel19.setText("comm:");
    jLabel19.setToolTipText("");
    jLabel19.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel110.setText("child:");
    jLabel110.setFont(new Font("Dialog", Font.BOLD, 12));
    jPanel216.setLayout(borderLayout219);
    childCatBox.setFont(new Font("Dialog", Font.BOLD, 12));
    childCatBox.setPreferredSize(new Dimension(60, 19));
    childCatBox.setToolTipText("the category of the child");
    childCatBox.setEditable(true);
    childCatBox.setMaximumRowCount(20);
    jPanel40.setLayout(borderLayout23);
    jLabel111.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel111.setText("     field:");
    jPanel214.setLayout(borderLayout217);
    childFieldBox.setFont(new Font("Dialog", Font.PLAIN, 12));
    childFieldBox.setForeground(Color.blue);
    childFieldBox.setPreferredSize(new Dimension(60, 19));
    childFieldBox.setToolTipText("the field the child can go to");
    childFieldBox.setMaximumRowCount(20);
    jPanel310.setMinimumSize(new Dimension(80, 10));
    jPanel310.setPreferredSize(new Dimension(40, 10));
    jPanel41.setLayout(borderLayout42);
    corrTable.setGridColor(Color.lightGray);
    corrTable.setSelectionBackground(Color.red);
    creaTable.setGridColor(Color.lightGray);
    creaTable.setSelectionBackground(Color.red);
    jScrollPane2.setPreferredSize(new Dimension(260, 342));
    jScrollPane2.setPreferredSize(new Dimension(360, 342));
    jPanel111.setLayout(borderLayout24);
    jPanel111.setBorder(BorderFactory.createEtchedBorder());
    jPanel110.setLayout(borderLayout110);
    corrDeleteButton.setForeground(Color.red);
    corrDeleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    corrDeleteButton.setMargin(new Insets(0, 0, 0, 0));
    corrDeleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    corrDeleteButton.setPreferredSize(new Dimension(22, 19));
    corrDeleteButton.setToolTipText("get rid of this correspondence rule");
    corrDeleteButton.setText("X");
    corrNewButton.setText("new");
    corrNewButton.setMargin(new Insets(0, 0, 0, 0));
    corrNewButton.setPreferredSize(new Dimension(30, 19));
    corrNewButton.setToolTipText("make a new correspondence rule");
    corrNewButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    corrNewButton.setForeground(Color.blue);
    jPanel42.setPreferredSize(new Dimension(40, 10));
    jPanel42.setMinimumSize(new Dimension(80, 10));
    jPanel43.setLayout(borderLayout43);
    relationBox.setMaximumRowCount(20);
    relationBox.setEditable(true);
    relationBox.setPreferredSize(new Dimension(60, 19));
    relationBox.setToolTipText("the syntactic relation between the head and the child");
    relationBox.setFont(new Font("SansSerif", Font.PLAIN, 12));
    jLabel13.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel13.setText("relation:");
    jPanel44.setMinimumSize(new Dimension(80, 10));
    jPanel44.setPreferredSize(new Dimension(40, 10));
    jPanel212.setBorder(BorderFactory.createEtchedBorder());
    jPanel45.setLayout(borderLayout44);
    creaDeleteButton.setForeground(Color.red);
    creaDeleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaDeleteButton.setMargin(new Insets(0, 0, 0, 0));
    creaDeleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    creaDeleteButton.setPreferredSize(new Dimension(22, 19));
    creaDeleteButton.setToolTipText("get rid of this box creation rule");
    creaDeleteButton.setText("X");
    creaNewButton.setText("new");
    creaNewButton.setMargin(new Insets(0, 0, 0, 0));
    creaNewButton.setPreferredSize(new Dimension(30, 19));
    creaNewButton.setToolTipText("make new box creation rule");
    creaNewButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    creaNewButton.setForeground(Color.blue);
    jPanel113.setLayout(borderLayout111);
    jPanel46.setLayout(borderLayout45);
    fieldDeleteButton.setText("X");
    fieldDeleteButton.setPreferredSize(new Dimension(22, 19));
    fieldDeleteButton.setToolTipText("get rid of the selected field");
    fieldDeleteButton.setMargin(new Insets(0, 0, 0, 0));
    fieldDeleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    fieldDeleteButton.setForeground(Color.red);
    jPanel49.setMaximumSize(new Dimension(2147, 2144));
    jPanel49.setPreferredSize(new Dimension(200, 60));
    jPanel49.setLayout(borderLayout47);
    jPanel48.setLayout(borderLayout46);
    jPanel47.setLayout(borderLayout26);
    jPanel47.setPreferredSize(new Dimension(200, 284));
    jScrollPane4.setPreferredSize(new Dimension(360, 342));
    jScrollPane4.setPreferredSize(new Dimension(200, 342));
    jPanel112.setBorder(BorderFactory.createEtchedBorder());
    jPanel112.setLayout(borderLayout211);
    initialFieldCheck.setText("initial?");
    initialFieldCheck.setSelected(false);
    initialFieldCheck.setPreferredSize(new Dimension(66, 19));
    initialFieldCheck.setToolTipText("one field must be initial");
    initialFieldCheck.setHorizontalTextPosition(SwingConstants.LEFT);
    initialFieldCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
    fieldDescriptionBox.setFont(new Font("SansSerif", Font.PLAIN, 12));
    fieldDescriptionBox.setPreferredSize(new Dimension(30, 19));
    fieldDescriptionBox.setToolTipText("choose description");
    fieldNewButton.setPreferredSize(new Dimension(32, 19));
    fieldNewButton.setForeground(Color.blue);
    fieldNewButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    fieldNewButton.setPreferredSize(new Dimension(30, 19));
    fieldNewButton.setToolTipText("add another field");
    fieldNewButton.setMargin(new Insets(0, 0, 0, 0));
    fieldNewButton.setText("new");
    jPanel8.setLayout(borderLayout3);
    jPanel7.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel7.setLayout(borderLayout2);
    jPanel5.setBorder(BorderFactory.createEtchedBorder());
    jPanel5.setLayout(borderLayout15);
    jPanel19.setLayout(borderLayout16);
    jScrollPane1.setAutoscrolls(true);
    jScrollPane1.setBorder(null);
    jScrollPane1.setPreferredSize(new Dimension(100, 70));
    jPanel3.setLayout(borderLayout9);
    jPanel9.setLayout(borderLayout14);
    jPanel50.setLayout(borderLayout48);
    boxDeleteButton.setText("X");
    boxDeleteButton.setPreferredSize(new Dimension(22, 19));
    boxDeleteButton.setToolTipText("get rid of the selected box");
    boxDeleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    boxDeleteButton.setMargin(new Insets(0, 0, 0, 0));
    boxDeleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    boxDeleteButton.setForeground(Color.red);
    boxNewButton.setForeground(Color.blue);
    boxNewButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    boxNewButton.setPreferredSize(new Dimension(30, 19));
    boxNewButton.setToolTipText("add a new box");
    boxNewButton.setMargin(new Insets(0, 0, 0, 0));
    boxNewButton.setText("new");
    jPanel17.setLayout(borderLayout12);
    jPanel52.setLayout(borderLayout49);
    permTextField.setPreferredSize(new Dimension(30, 21));
    permTextField.setToolTipText("thickness of the box");
    boxAbreviationTextField.setPreferredSize(new Dimension(30, 21));
    boxAbreviationTextField.setToolTipText("abreviation that appears in the topological tree");
    jLabel4.setText("abreviation: ");
    jLabel2.setText("permeability: ");
    jPanel15.setLayout(borderLayout11);
    jPanel11.setLayout(borderLayout10);
    jPanel10.setLayout(borderLayout13);
    jPanel9.setPreferredSize(new Dimension(150, 200));
    jPanel3.setPreferredSize(new Dimension(150, 200));
    jPanel8.setMinimumSize(new Dimension(100, 46));
    jPanel8.setPreferredSize(new Dimension(80, 70));
    fieldDeleteButtonInList.setForeground(Color.red);
    fieldDeleteButtonInList.setMaximumSize(new Dimension(80, 23));
    fieldDeleteButtonInList.setFont(new Font("Dialog", Font.PLAIN, 12));
    fieldDeleteButtonInList.setMinimumSize(new Dimension(45, 19));
    fieldDeleteButtonInList.setPreferredSize(new Dimension(80, 19));
    fieldDeleteButtonInList.setToolTipText("get rid of the selected field in this box");
    fieldDeleteButtonInList.setMargin(new Insets(0, 0, 0, 0));
    fieldDeleteButtonInList.setText("X");
    addfieldButton.setPreferredSize(new Dimension(62, 19));
    addfieldButton.setText("add field");
    addfieldButton.setPreferredSize(new Dimension(30, 19));
    addfieldButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    addfieldButton.setForeground(Color.blue);
    addfieldButton.setMaximumSize(new Dimension(80, 23));
    addfieldButton.setPreferredSize(new Dimension(80, 19));
    addfieldButton.setToolTipText("add the above selected field to the box");
    addfieldButton.setMargin(new Insets(0, 0, 0, 0));
    jPanel13.setLayout(borderLayout5);
    upButton.setPreferredSize(new Dimension(52, 19));
    upButton.setForeground(Color.blue);
    upButton.setMaximumSize(new Dimension(80, 23));
    upButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    upButton.setPreferredSize(new Dimension(30, 19));
    upButton.setText("up");
    upButton.setPreferredSize(new Dimension(80, 19));
    upButton.setToolTipText("move the selected field up");
    upButton.setMargin(new Insets(0, 0, 0, 0));
    downButton.setPreferredSize(new Dimension(52, 19));
    downButton.setForeground(Color.blue);
    downButton.setMaximumSize(new Dimension(80, 23));
    downButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    downButton.setPreferredSize(new Dimension(30, 19));
    downButton.setText("down");
    downButton.setPreferredSize(new Dimension(80, 19));
    downButton.setToolTipText("move the selected field down");
    downButton.setMargin(new Insets(0, 0, 0, 0));
    jPanel12.setLayout(borderLayout4);
    jPanel53.setPreferredSize(new Dimension(100, 48));
    jPanel13.setPreferredSize(new Dimension(80, 38));
    jPanel12.setPreferredSize(new Dimension(80, 38));
    jPanel19.setPreferredSize(new Dimension(150, 74));
    jScrollPane5.setPreferredSize(new Dimension(454, 160));
    jTabbedPane1.setPreferredSize(new Dimension(516, 270));
    fieldTable.setSelectionBackground(Color.red);
    boxTable.setSelectionBackground(Color.red);
    rulesPanel.setPreferredSize(new Dimension(616, 320));
    jPanel37.setPreferredSize(new Dimension(206, 248));
    jPanel1.add(jPanel32,  BorderLayout.WEST);
    jPanel32.add(savebutton,  BorderLayout.WEST);
    jPanel32.add(saveAsbutton, BorderLayout.CENTER);
    jPanel1.add(jPanel33,  BorderLayout.NORTH);
    jPanel33.add(exitbutton,  BorderLayout.CENTER);
    // The split pane puts the fields table on the left and the boxes with their ordered field list
    // on the right.
    fieldAndBoxPanel.add(jSplitPane1,  BorderLayout.CENTER);
    jSplitPane1.add(jPanel47,  JSplitPane.LEFT);
    jPanel112.add(fieldNewButton, BorderLayout.CENTER);
    jPanel112.add(fieldDeleteButton, BorderLayout.EAST);
    jPanel49.add(jPanel18,  BorderLayout.NORTH);
    jPanel49.add(jPanel112,  BorderLayout.SOUTH);
    jPanel18.add(fieldDescriptionBox, null);
    jPanel18.add(initialFieldCheck, null);
    jPanel47.add(jPanel48,  BorderLayout.CENTER);
    jPanel48.add(jScrollPane4,  BorderLayout.CENTER);
    jSplitPane1.add(jPanel5,  JSplitPane.RIGHT);
    jPanel5.add(jPanel19,  BorderLayout.CENTER);
    jPanel5.add(jPanel3,  BorderLayout.WEST);
    jPanel3.add(jPanel9,  BorderLayout.CENTER);
    jPanel9.add(jScrollPane5,  BorderLayout.NORTH);
    jPanel3.add(jPanel50,  BorderLayout.SOUTH);
    jPanel50.add(jPanel51,  BorderLayout.NORTH);
    jPanel51.add(jPanel15, null);
    jPanel11.add(jLabel4,  BorderLayout.CENTER);
    jPanel11.add(boxAbreviationTextField, BorderLayout.EAST);
    jPanel15.add(jPanel10,  BorderLayout.SOUTH);
    jPanel15.add(jPanel11,  BorderLayout.NORTH);
    jPanel10.add(jLabel2,  BorderLayout.CENTER);
    jPanel10.add(permTextField, BorderLayout.EAST);
    jPanel50.add(jPanel52,  BorderLayout.SOUTH);
    jPanel52.add(jPanel17,  BorderLayout.CENTER);
    jPanel17.add(boxDeleteButton, BorderLayout.EAST);
    jPanel17.add(boxNewButton, BorderLayout.CENTER);
    jPanel19.add(jPanel7,  BorderLayout.CENTER);
    jPanel7.add(jPanel8,  BorderLayout.CENTER);
    jPanel8.add(jScrollPane1,  BorderLayout.CENTER);
    jPanel8.add(jPanel53,  BorderLayout.EAST);
    jPanel12.add(downButton, BorderLayout.SOUTH);
    jPanel12.add(upButton, BorderLayout.NORTH);
    jPanel53.add(jPanel12, null);
    jPanel53.add(jPanel13, null);
    jPanel13.add(addfieldButton, BorderLayout.NORTH);
    jPanel13.add(fieldDeleteButtonInList, BorderLayout.SOUTH);
    jPanel47.add(jPanel49,  BorderLayout.SOUTH);
    jPanel28.add(jPanel2, BorderLayout.WEST);
    jPanel28.add(jPanel25, BorderLayout.CENTER);
    jPanel26.add(headCatBox, BorderLayout.CENTER);
    jPanel26.add(jLabel16, BorderLayout.WEST);
    jPanel25.add(jPanel211, BorderLayout.SOUTH);
    jPanel25.add(jPanel26, BorderLayout.CENTER);
    jPanel211.add(headCommBox, BorderLayout.CENTER);
    jPanel211.add(jLabel17,  BorderLayout.WEST);
    jPanel25.add(jPanel213,  BorderLayout.NORTH);
    jPanel213.add(headFieldBox,  BorderLayout.CENTER);
    jPanel213.add(jLabel18,  BorderLayout.WEST);
    jPanel28.add(jPanel38,  BorderLayout.EAST);
    corrPanel.add(jPanel4,  BorderLayout.CENTER);
    jPanel4.add(jPanel41,  BorderLayout.CENTER);
    jPanel41.add(jScrollPane2,  BorderLayout.CENTER);
    jPanel4.add(jPanel111,  BorderLayout.SOUTH);
    jPanel111.add(jPanel110,  BorderLayout.SOUTH);
    jPanel110.add(corrDeleteButton, BorderLayout.EAST);
    jPanel110.add(corrNewButton,  BorderLayout.CENTER);
    jPanel16.add(jPanel45,  BorderLayout.CENTER);
    jPanel45.add(jScrollPane3,  BorderLayout.CENTER);
    jPanel16.add(jPanel46,  BorderLayout.SOUTH);
    jPanel46.add(jPanel113,  BorderLayout.CENTER);
    jPanel113.add(creaDeleteButton,  BorderLayout.EAST);
    jPanel113.add(creaNewButton,  BorderLayout.CENTER);
    corrPanel.add(jPanel6,  BorderLayout.EAST);
    jPanel210.add(jPanel39,  BorderLayout.WEST);
    jPanel210.add(jPanel40,  BorderLayout.CENTER);
    jPanel216.add(childCatBox,  BorderLayout.CENTER);
    jPanel216.add(jLabel110,  BorderLayout.WEST);
    jPanel40.add(jPanel215,  BorderLayout.SOUTH);
    jPanel40.add(jPanel216,  BorderLayout.CENTER);
    jPanel215.add(childCommBox,  BorderLayout.CENTER);
    jPanel215.add(jLabel19,  BorderLayout.WEST);
    jPanel40.add(jPanel214,  BorderLayout.NORTH);
    jPanel214.add(childFieldBox,  BorderLayout.CENTER);
    jPanel214.add(jLabel111,  BorderLayout.WEST);
    jPanel210.add(jPanel310,  BorderLayout.EAST);
    jPanel27.add(jPanel29,  BorderLayout.CENTER);
    jPanel27.add(jPanel210,  BorderLayout.SOUTH);
    jPanel6.add(jPanel27, null);
    jPanel6.add(jPanel24, null);
    creaPanel.add(jPanel16,  BorderLayout.CENTER);
    creaPanel.add(jPanel37,  BorderLayout.EAST);
    jPanel37.add(jPanel31,  BorderLayout.CENTER);
    jPanel21.add(jLabel115, null);
    jPanel21.add(creaCatBox, null);
    jPanel220.add(jPanel2116,  BorderLayout.CENTER);
    jPanel220.add(jPanel21,  BorderLayout.NORTH);
    jPanel2116.add(jLabel117, null);
    jPanel2116.add(creaCommBox,  BorderLayout.CENTER);
    jPanel218.add(jPanel2113,  BorderLayout.NORTH);
    jPanel218.add(jPanel220,  BorderLayout.CENTER);
    jPanel2113.add(jLabel113, null);
    jPanel2113.add(creaFinalFieldBox,  BorderLayout.CENTER);
    jPanel30.add(jPanel2114,  BorderLayout.NORTH);
    jPanel30.add(jPanel219,  BorderLayout.CENTER);
    jPanel219.add(jPanel218,  BorderLayout.CENTER);
    jPanel2114.add(jLabel114, null);
    jPanel2114.add(creaNewBoxBox,  BorderLayout.CENTER);
    jPanel31.add(jPanel2115,  BorderLayout.NORTH);
    jPanel31.add(jPanel30,  BorderLayout.CENTER);
    jPanel2115.add(jLabel116, null);
    jPanel2115.add(creaOriginalFieldBox,  BorderLayout.CENTER);
    jPanel35.add(jPanel42,  BorderLayout.WEST);
    jPanel35.add(jPanel43,  BorderLayout.CENTER);
    jPanel43.add(relationBox,  BorderLayout.SOUTH);
    jPanel43.add(jLabel13,  BorderLayout.NORTH);
    jPanel35.add(jPanel44,  BorderLayout.EAST);
    jPanel212.add(jPanel36,  BorderLayout.SOUTH);
    jPanel212.add(jPanel35,  BorderLayout.CENTER);
    jPanel23.add(jLabel15,  BorderLayout.WEST);
    jPanel23.add(maxDomainField,  BorderLayout.EAST);
    jPanel36.add(jPanel22,  BorderLayout.SOUTH);
    jPanel36.add(jPanel23,  BorderLayout.CENTER);
    jPanel22.add(jLabel14,  BorderLayout.WEST);
    jPanel22.add(penaltyField,  BorderLayout.EAST);
    jPanel27.add(jPanel28,  BorderLayout.NORTH);
    jPanel29.add(jLabel7, BorderLayout.SOUTH);
    jPanel29.add(jLabel6, BorderLayout.NORTH);
    jPanel29.add(jPanel34, BorderLayout.CENTER);
    jPanel34.add(jPanel212, BorderLayout.CENTER);
    getContentPane().add(controlPanel, BorderLayout.NORTH);
    controlPanel.add(jPanel1, null);
    getContentPane().add(statusPanel, BorderLayout.SOUTH);
    statusPanel.add(statusBar, BorderLayout.WEST);
    statusPanel.add(infoBar, BorderLayout.EAST);
    getContentPane().add(rulesPanel, BorderLayout.CENTER);
    // The three tabs; creaPanel uses add with a title argument, which JTabbedPane treats the same
    // as addTab.
    jTabbedPane1.addTab("Fields & Boxes", fieldAndBoxPanel);
    jTabbedPane1.addTab("Correspondences", corrPanel);
    jTabbedPane1.add(creaPanel, "Box Creation");
    rulesPanel.add(jTabbedPane1, BorderLayout.CENTER);

    saxBuilder = new SAXBuilder();
    // Single selection lets each listener take getMinSelectionIndex as the selected row.
    corrTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    creaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    boxTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  // The combo boxes are filled here before listen attaches their handlers, so the selection events
  // this fires do not edit the grammar.
  if (grammar != null)
    showGrammar();
  else {
      // A new grammar is just an empty root named grammar; rules are added with the new buttons,
      // and the title vectors are created lazily there.
      grammarRoot = new Element("grammar");
      grammar = new org.jdom.Document(grammarRoot);
      saveAsbutton.setEnabled(true);

  }
    // Handlers are attached last, after all widgets hold their first values.
    listen();
  }

  /**
   * Connects each widget to its handler. The number fields and the abbreviation field commit both
   * on Enter and when they lose focus.
   */
  void listen() {

      savebutton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              saveGrammar();
          }
      });
      exitbutton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              exit();
          }
      });
      maxDomainField.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              maxDomainField_actionPerformed(e);
          }
      });
      maxDomainField.addFocusListener(new java.awt.event.FocusAdapter() {
          public void focusLost(FocusEvent e) {
              maxDomainField_focusLost(e);
          }
      });
      creaNewBoxBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaNewBoxBox_actionPerformed(e);
          }
      });
      creaOriginalFieldBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaOriginalFieldBox_actionPerformed(e);
          }
      });
      creaCommBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaCommBox_actionPerformed(e);
          }
      });
      creaCatBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaCatBox_actionPerformed(e);
          }
      });
      creaFinalFieldBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaFinalFieldBox_actionPerformed(e);
          }
      });
      // Selecting a correspondence row loads that rule into the editors through setCorr.
      ListSelectionModel corrSM = corrTable.getSelectionModel();
      corrSM.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              // Skips the interim events sent while a selection is still being dragged, so a row
              // loads once.
              if(e.getValueIsAdjusting())
                  return;
              //Ignore extra messages.
              ListSelectionModel lsm = (ListSelectionModel) e.getSource();
              // An empty selection occurs when the table data is reset; the previously selected
              // element stays current.
              if(!lsm.isSelectionEmpty()) {
                  int selectedRow = lsm.getMinSelectionIndex();
                  setCorr(selectedRow);
              }
          }
            });
      // Selecting a creation rule row loads it through setCrea.
      ListSelectionModel creaSM = creaTable.getSelectionModel();
      creaSM.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              if(e.getValueIsAdjusting())
                  return;
              //Ignore extra messages.
              ListSelectionModel lsm = (ListSelectionModel) e.getSource();
              if(!lsm.isSelectionEmpty()) {
                  int selectedRow = lsm.getMinSelectionIndex();
                  setCrea(selectedRow);
              }
          }
        });
      // Selecting a field row makes that field current through setField.
      ListSelectionModel fieldSM = fieldTable.getSelectionModel();
      fieldSM.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              if(e.getValueIsAdjusting())
                  return;
              //Ignore extra messages.
              ListSelectionModel lsm = (ListSelectionModel) e.getSource();
              if(!lsm.isSelectionEmpty()) {
                  int selectedRow = lsm.getMinSelectionIndex();
                  setField(selectedRow);
              }
          }
        });
      // Selecting a box row shows its abbreviation, permeability and field order through setBox.
      ListSelectionModel boxSM = boxTable.getSelectionModel();
      boxSM.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              if(e.getValueIsAdjusting())
                  return;
              //Ignore extra messages.
              ListSelectionModel lsm = (ListSelectionModel) e.getSource();
              if(!lsm.isSelectionEmpty()) {
                  int selectedRow = lsm.getMinSelectionIndex();
                  setBox(selectedRow);
              }
          }
        });
      headCatBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              headCatBox_actionPerformed(e);
          }
      });
      headCommBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              headCommBox_actionPerformed(e);
          }
      });
      headFieldBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              headFieldBox_actionPerformed(e);
          }
      });
      childCommBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              childCommBox_actionPerformed(e);
          }
      });
      childCatBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              childCatBox_actionPerformed(e);
          }
      });
      childFieldBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              childFieldBox_actionPerformed(e);
          }
      });
      corrDeleteButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              corrDeleteButton_actionPerformed(e);
          }
      });
      corrNewButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              corrNewButton_actionPerformed(e);
          }
      });
      relationBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              relationBox_actionPerformed(e);
          }
      });
      creaDeleteButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaDeleteButton_actionPerformed(e);
          }
      });
      creaNewButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              creaNewButton_actionPerformed(e);
          }
      });
      fieldDeleteButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              fieldDeleteButton_actionPerformed(e);
          }
      });
      initialFieldCheck.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              initialFieldCheck_actionPerformed(e);
          }
      });
      fieldDescriptionBox.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              fieldDescriptionBox_actionPerformed(e);
          }
      });
      fieldNewButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              fieldNewButton_actionPerformed(e);
          }
      });
      boxNewButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              boxNewButton_actionPerformed(e);
          }
      });
      boxDeleteButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              boxDeleteButton_actionPerformed(e);
          }
      });
      fieldDeleteButtonInList.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              fieldDeleteButtonInList_actionPerformed(e);
          }
      });
      addfieldButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              addfieldButton_actionPerformed(e);
          }
      });
      upButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              upButton_actionPerformed(e);
          }
      });
      downButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              downButton_actionPerformed(e);
          }
      });

      // Penalty text is stored on Enter and again on focus loss, so tabbing away also commits or
      // reverts it.
      penaltyField.addActionListener(new java.awt.event.ActionListener()

            {
                public void actionPerformed(ActionEvent e) {
                    penaltyField_actionPerformed(e);
                }
            });
      penaltyField.addFocusListener(new java.awt.event.FocusAdapter()

            {
                public void focusLost(FocusEvent e) {
                    penaltyField_focusLost(e);
                }
            });
      // Permeability uses the same Enter and focus-loss pair as the penalty field.
      permTextField.addActionListener(new java.awt.event.ActionListener()

            {
                public void actionPerformed(ActionEvent e) {
                    permTextField_actionPerformed(e);
                }
            });
      permTextField.addFocusListener(new java.awt.event.FocusAdapter()

            {
                public void focusLost(FocusEvent e) {
                    permTextField_focusLost(e);
                }
            });
      // The abbreviation field also commits on both Enter and focus loss.
      boxAbreviationTextField.addActionListener(new java.awt.event.ActionListener()

            {
                public void actionPerformed(ActionEvent e) {
                    boxAbreviationTextField_actionPerformed(e);
                }
            });
      boxAbreviationTextField.addFocusListener(new java.awt.event.FocusAdapter()

            {
                public void focusLost(FocusEvent e) {
                    boxAbreviationTextField_focusLost(e);
                }
            });

  }

  /**
   * Rebuilds the editor state from the grammar. The four title vectors are refilled in document
   * order, and the vocabularies are collected from the rules, each value once. Then "?" is added,
   * the vocabularies are sorted and the combo boxes are filled. Finally the first correspondence
   * and creation rules are loaded.
   */
  void showGrammar() {
      grammarRoot = grammar.getRootElement();
      headFieldBox.removeAllItems();
      childFieldBox.removeAllItems();
      creaOriginalFieldBox.removeAllItems();
      creaFinalFieldBox.removeAllItems();
      creaNewBoxBox.removeAllItems();
      relationBox.removeAllItems();
      relationsList.clear();
      catList.clear();
      commList.clear();
      fieldList.clear();
      boxList.clear();
      // Field names go both to the table's vector and to every field combo box, in document order.
      fields = new Vector();
      for (Iterator i = grammarRoot.getChildren("field").iterator();
          i.hasNext(); ) {
          String thisFieldName = ((Element) i.next()).getAttributeValue("name");
          fields.add(thisFieldName);
          headFieldBox.addItem(thisFieldName);
          childFieldBox.addItem(thisFieldName);
          creaOriginalFieldBox.addItem(thisFieldName);
          creaFinalFieldBox.addItem(thisFieldName);
          fieldList.add(thisFieldName);
      }
      // "?" is added after the real field names in all four field boxes and fieldList.
      headFieldBox.addItem("?");
      childFieldBox.addItem("?");
      creaOriginalFieldBox.addItem("?");
      creaFinalFieldBox.addItem("?");
      fieldList.add("?");
      jScrollPane4.validate();
      fieldTable.validate();
      boxes = new Vector();
      for (Iterator i = grammarRoot.getChildren("boxDescriptionRule").iterator();
          i.hasNext(); ) {
          Element thisElement = (Element) i.next();
          boxes.add(thisElement.getAttributeValue("title"));
          // Every boxDescriptionRule must have a box child at this point; its name attribute is
          // the abbreviation offered as a new box.
          String thisBoxAbrev = thisElement.getChild("box").
              getAttributeValue("name");
          creaNewBoxBox.addItem(thisBoxAbrev);
          boxList.add(thisBoxAbrev);
      }
      jScrollPane5.validate();
      boxTable.validate();
      corrs = new Vector();
      for (Iterator i = grammarRoot.getChildren("correspondenceRule").iterator();
          i.hasNext(); ) {
          Element thisElement = (Element) i.next();
          corrs.add(thisElement.getAttributeValue("title"));
          // getChildTextTrim yields null for a missing child, so rules without that child add
          // nothing; contains keeps each value once.
          String thisString = thisElement.getChildTextTrim("commHead");
          if (thisString != null && !commList.contains(thisString))
              commList.add(thisString);
          thisString = thisElement.getChildTextTrim("commChild");
          if (thisString != null && !commList.contains(thisString))
              commList.add(thisString);
          thisString = thisElement.getChildTextTrim("relation");
          if (thisString != null && !relationsList.contains(thisString))
              relationsList.add(thisString);
          thisString = thisElement.getChildTextTrim("catHead");
          if (thisString != null && !catList.contains(thisString))
              catList.add(thisString);
          thisString = thisElement.getChildTextTrim("catChild");
          if (thisString != null && !catList.contains(thisString))
              catList.add(thisString);
      }
      jScrollPane2.validate();
      corrTable.validate();
      creas = new Vector();
      for (Iterator i = grammarRoot.getChildren("boxCreationRule").iterator();
          i.hasNext(); ) {
          Element thisElement = (Element) i.next();
          // Only comm and cat feed the shared vocabularies from creation rules; their field and
          // box children use fieldList and boxList.
          creas.add(thisElement.getAttributeValue("title"));
          String thisString = thisElement.getChildTextTrim("comm");
          if (thisString != null && !commList.contains(thisString))
              commList.add(thisString);
          thisString = thisElement.getChildTextTrim("cat");
          if (thisString != null && !catList.contains(thisString))
              catList.add(thisString);
      }
      jScrollPane3.validate();
      creaTable.validate();
      // "?" is added once and the list is then sorted, so with comm values v and n the list
      // becomes ?, n, v, because "?" sorts before letters.
      if(!commList.contains("?"))
          commList.add("?");
      Collections.sort(commList);
      if(!relationsList.contains("?"))
          relationsList.add("?");
      Collections.sort(relationsList);
      if(!catList.contains("?"))
          catList.add("?");
      Collections.sort(catList);
      for (Iterator i = commList.iterator(); i.hasNext(); ) {
          Object item = i.next();
          childCommBox.addItem(item);
          headCommBox.addItem(item);
          creaCommBox.addItem(item);
      }
      for (Iterator i = relationsList.iterator(); i.hasNext(); ) {
          Object item = i.next();
          relationBox.addItem(item);
      }
      for (Iterator i = catList.iterator(); i.hasNext(); ) {
          Object item = i.next();
          headCatBox.addItem(item);
          childCatBox.addItem(item);
          creaCatBox.addItem(item);
      }
      rulesPanel.setVisible(true);
      saveAsbutton.setEnabled(true);
      savebutton.setEnabled(true);
      // grammarFile must be set here; a grammar passed in without a file fails on this line.
      statusBar.setText(grammarFile.toString() + " loaded.");
      // Loads the first rule of each kind so the editors are not blank; no table row is selected,
      // so setCorr and setCrea record -1 as the selected index.
      if (corrs.size() > 0)
          setCorr(0);
      if (creas.size() > 0)
          setCrea(0);
      // Cleared last, so the loaded grammar counts as unchanged.
      grammarChanged = false;
  }

  /**
   * Turns all correspondence editors on or off together.
   */
  void enableCorr(boolean b) {
      headCatBox.setEnabled(b);
      headCommBox.setEnabled(b);
      headFieldBox.setEnabled(b);
      childCatBox.setEnabled(b);
      childCommBox.setEnabled(b);
      childFieldBox.setEnabled(b);
      relationBox.setEnabled(b);
      maxDomainField.setEnabled(b);
      penaltyField.setEnabled(b);
  }

//// CREA

  void switchCrea(boolean b) {
      creaCatBox.setEnabled(b);
      creaCommBox.setEnabled(b);
      creaFinalFieldBox.setEnabled(b);
      creaNewBoxBox.setEnabled(b);
      creaOriginalFieldBox.setEnabled(b);
  }

//// MISC
  Element getCurrentElement(String kindOfElement, String nameString, String attributeString) {
      for (Iterator i =
          grammarRoot.getChildren(kindOfElement).iterator();
          i.hasNext(); ) {
          Element thisElement = (Element) i.next();
          if (nameString.
              equals(thisElement.
              getAttributeValue(attributeString))) {
              return thisElement;
          }
      }
      return null;
  }
  /**
   * Stores a combo box choice as the text of a named child of the selected rule, creating that
   * child when missing. A value typed into an editable box that the vocabulary lacks is added to
   * the list, the list is sorted, and only this box is refilled. For example, typing obj into
   * relationBox with ?, subj gives ?, obj, subj with obj selected and written to the relation
   * child. Other boxes sharing the list see the value after the next showGrammar.
   */
  void performBoxChanges(JComboBox box, Element selectedElement, ArrayList list, String elChildName) {
      // Nothing is stored while widgets are being filled, when the box is empty, or when no rule
      // is selected.
      if(updating || box.getSelectedItem()==null || selectedElement==null)
          return;
      if(selectedElement.getChild(elChildName) == null)
          selectedElement.addContent(new Element(elChildName));
      String selectedName = box.getSelectedItem().toString();
      if(!list.contains(selectedName)) {
          list.add(selectedName);
          Collections.sort(list);
          box.removeAllItems();
          for(Iterator i = list.iterator(); i.hasNext(); ) {
              Object item = i.next();
              box.addItem(item);
          }
          // Refilling the box changes its selection, so the typed value is selected again before
          // it is written.
          box.setSelectedItem(selectedName);
      }
      selectedElement.getChild(elChildName).setText(selectedName);
      somethingChanged();
  }

  /**
   * Shows a modal warning centred over this frame. For a 650 by 400 frame at 100,50 and a 250 by
   * 100 dialog, the dialog goes to 300,200; a dialog larger than the frame gets a smaller or
   * negative offset.
   */
  void warn(String text) {
    DepLinFrame_WarnBox warn = new DepLinFrame_WarnBox(this, text);
    // Center the dialog box in main window
    Dimension dlgSize = warn.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    warn.setLocation(((frmSize.width - dlgSize.width)/ 2) + loc.x,
                     ((frmSize.height - dlgSize.height) / 2) + loc.y);
    // Modal, so show blocks until the user closes it and the handler resumes only afterwards.
    warn.setModal(true);
    warn.show();
  }

  /**
   * Stores the chosen description symbol on the current field.
   */
  void fieldDescriptionBox_actionPerformed(ActionEvent e) {
      if(updating || selectedFieldElement == null)
          return;
      selectedFieldElement.setAttribute("description", fieldDescriptionBox.getSelectedItem().toString());
      somethingChanged();
  }

  /**
   * fields is created on first use so the standalone editor can add its first field.
   */
  void fieldNewButton_actionPerformed(ActionEvent e) {
      if(fields==null)
          fields = new Vector();
      anyNewButtonPressed("field", "name", fieldTable, selectedFieldElement, fields, fieldModel);
  }

  /**
   * Refused with the warning when the grammar has at most one field element.
   */
  void fieldDeleteButton_actionPerformed(ActionEvent e) {
      anyDeleteButtonPressed("field", "You need at least the initial field and one field in one main domain!", fieldTable, selectedFieldElement, fields, fieldModel);
  }

  /**
   * The checkbox maps to initial="yes" or to no attribute at all; setField reads back only the
   * exact text yes.
   */
  void initialFieldCheck_actionPerformed(ActionEvent e) {
      if (updating || selectedFieldElement == null)
          return;
      if (initialFieldCheck.isSelected())
          selectedFieldElement.setAttribute("initial", "yes");
      else
          selectedFieldElement.removeAttribute("initial");
      somethingChanged();
  }

  /**
   * Moves the selected field of the current box one place earlier by rebuilding the box's field
   * list. With fields a, b, c and c selected (index 2), the loop adds a, then c, then b, giving a,
   * c, b, and index 1 is selected. With nothing selected, the first entry is only selected and
   * nothing moves. The first entry cannot move up.
   */
  void upButton_actionPerformed(ActionEvent e) {
      if(updating)
          return;
      int sbi = selectedBoxIndex;
      int sfi = fieldJList.getSelectedIndex();
      if(sfi==-1) {
          fieldJList.setSelectedIndex(0);
          return;
      }
      Element box = selectedBoxElement.getChild("box");
      // A copy: JDOM's live list would empty with removeChildren below.
      java.util.List fieldElementList = new java.util.ArrayList(box.getChildren("field"));
      Element selectedField = (Element) fieldElementList.get(sfi);
      int nbFields = fieldElementList.size();
      // Needs at least two fields and a selection below the first one; otherwise nothing changes.
      if (nbFields>1 && sfi>0) {
          // Removes every child element of the box; only the field elements saved in the copy are
          // added back.
          box.removeChildren();
          // Makes sure the moved field has no parent before it is added again, as JDOM refuses an
          // element that already has one.
          selectedField.detach();
          for (int i = 0; i<nbFields; i++) {
              if(i==sfi-1)
                  box.addContent(selectedField);
              if(i!=sfi)
                  box.addContent((Element) fieldElementList.get(i));
          }
          // Refreshes the list from the reordered elements, then selects the field in its new
          // place so repeated presses keep moving it.
          setBox(selectedBoxIndex);
          fieldJList.setSelectedIndex(sfi-1);
          somethingChanged();
      }
  }

  /**
   * Moves the selected field one place later. With a, b, c and a selected (index 0), the loop adds
   * b, then a, then c, giving b, a, c, and index 1 is selected. The last entry cannot move down,
   * and with nothing selected the first entry is only selected.
   */
  void downButton_actionPerformed(ActionEvent e) {
      if(updating)
          return;
      int sfi = fieldJList.getSelectedIndex();
      int sbi = selectedBoxIndex;
      if(sfi==-1) {
          fieldJList.setSelectedIndex(0);
          return;
      }
      Element box = selectedBoxElement.getChild("box");
      // A copy: JDOM's live list would empty with removeChildren below.
      java.util.List fieldElementList = new java.util.ArrayList(box.getChildren("field"));
      Element selectedField = (Element) fieldElementList.get(sfi);
      int nbFields = fieldElementList.size();
      if (nbFields>1 && sfi+1<nbFields) {
          box.removeChildren();
          selectedField.detach();
          for (int i = 0; i<nbFields; i++) {
              if(i!=sfi)
                  box.addContent((Element) fieldElementList.get(i));
              if(i==sfi+1)
                  box.addContent(selectedField);
          }
          setBox(selectedBoxIndex);
          fieldJList.setSelectedIndex(sfi+1);
          somethingChanged();
      }
  }

  /**
   * Adds a box description rule: a copy of the selected one placed after it, or an empty rule at
   * the end, then gives it a box child and a distinct abbreviation.
   */
  void boxNewButton_actionPerformed(ActionEvent e) {
      if(boxes==null)
          boxes = new Vector();
      Element newRule = anyNewButtonPressed("boxDescriptionRule", "title", boxTable,
                           selectedBoxElement, boxes, boxModel);
      if(newRule.getChild("box")==null)
          newRule.addContent(new Element("box"));
      String oldAbreviation = newRule.getChild("box").getAttributeValue("name", "");
      // Appends "new" to the copied abbreviation so the copy does not repeat the original's name.
      // For example, "vf" becomes "vfnew", and a box with no name gets "new".
      newRule.getChild("box").setAttribute("name", oldAbreviation + "new");
      // Selecting the new row in anyNewButtonPressed already ran setBox before the rename, so this
      // call shows the renamed abbreviation.
      setBox(boxTable.getSelectedRow());
  }

  /**
   * The last main domain cannot be deleted; anyDeleteButtonPressed warns instead.
   */
  void boxDeleteButton_actionPerformed(ActionEvent e) {
      anyDeleteButtonPressed("boxDescriptionRule",
                             "You need at least one main domain!", boxTable, selectedBoxElement, boxes, boxModel);
  }

  /**
   * Removes the selected entry from the current box's field order. The list from getChildren is
   * live, so removing from it detaches the element from the box. With a, b, c and b selected, the
   * box becomes a, c and a is selected.
   */
  void fieldDeleteButtonInList_actionPerformed(ActionEvent e) {
      if (updating || selectedBoxElement == null)
          return;
      Element box = selectedBoxElement.getChild("box");
      java.util.List fieldElementList = box.getChildren("field");
      // A box keeps at least one field, so deleting its only field is refused.
      if (fieldElementList.size() <= 1) {
          warn("A domain has at least one field!");
          return;
      }
      int sfi = fieldJList.getSelectedIndex();
      if(sfi==-1) {
          warn(" Please select a field to delete! ");
          return;
      }
      fieldElementList.remove(sfi);
      somethingChanged();
      sfi--;
      setBox(selectedBoxIndex);
      if(sfi>=fieldElementList.size())
          sfi--;
      fieldJList.setSelectedIndex(sfi);
  }

  /**
   * Inserts the field chosen in the left table into the current box, just before the selected list
   * entry, or at the end when none is selected. With a, c in the box, c selected and b chosen on
   * the left, the box becomes a, b, c and the new b is selected.
   */
  void addfieldButton_actionPerformed(ActionEvent e) {
      if (updating || selectedBoxElement == null)
          return;
      if(selectedFieldElement == null) {
          warn(" Please select a field on the left! ");
          return;
      }
      String selectedFieldName = selectedFieldElement.getAttributeValue("name");
      Element box = selectedBoxElement.getChild("box");
      java.util.List fieldElementList = box.getChildren("field");
      int nbFields = fieldElementList.size();
      int sfi = fieldJList.getSelectedIndex();
      if(sfi==-1)
          sfi = nbFields;
      // A new field element holding only the name is created, so the same field can appear in a
      // box more than once.
      Element newField = new Element("field");
      newField.setAttribute("name", selectedFieldName);
      somethingChanged();
      // Adding to the live list inserts the element into the box at that position.
      fieldElementList.add(sfi, newField);
      setBox(selectedBoxIndex);
      fieldJList.setSelectedIndex(sfi);
  }

  /**
   * Writes the typed abbreviation to the box's name attribute on focus loss. A name not yet in
   * boxList is recorded, and setBox runs so the new-box choices in the creation tab list it.
   */
  void boxAbreviationTextField_focusLost(FocusEvent e) {
      if(updating || selectedBoxElement == null)
          return;
      String abrev = boxAbreviationTextField.getText();
      selectedBoxElement.getChild("box").setAttribute("name", abrev);
      somethingChanged();
      // A known abbreviation needs no refresh, because the creation box choices already contain
      // it.
      if(boxList.contains(abrev))
          return;
      boxList.add(abrev);
      setBox(selectedBoxIndex);
  }

  /**
   * The Enter counterpart of the focus handler, storing and recording the abbreviation the same
   * way.
   */
  void boxAbreviationTextField_actionPerformed(ActionEvent e) {
      if(updating || selectedBoxElement == null)
          return;
      String abrev = boxAbreviationTextField.getText();
      selectedBoxElement.getChild("box").setAttribute("name", abrev);
      somethingChanged();
      if(boxList.contains(abrev))
          return;
      boxList.add(abrev);
      setBox(selectedBoxIndex);
  }

  /**
   * Parses the permeability as an int and stores its normal form, so +7 or 007 is saved as 7. Any
   * failure reverts the text to the stored attribute, shown empty when there is none, and warns.
   */
  void permTextField_actionPerformed(ActionEvent e) {
      if(updating || selectedBoxElement == null)
          return;
      try {
          int permValue = Integer.parseInt(permTextField.getText());
          selectedBoxElement.getChild("box").setAttribute("permeability", String.valueOf(permValue));
          somethingChanged();
      }
      catch (Exception ex) {
          permTextField.setText(selectedBoxElement.getChild("box").getAttributeValue("permeability"));
          warn(" Permeabilities are integers! ");
      }
  }

  /**
   * Same as the Enter handler, so leaving the field also commits or reverts the value. Nothing is
   * stored when no box is selected.
   */
  void permTextField_focusLost(FocusEvent e) {
      if(updating || selectedBoxElement == null)
          return;
      try {
          int permValue = Integer.parseInt(permTextField.getText());
          selectedBoxElement.getChild("box").setAttribute("permeability", String.valueOf(permValue));
          somethingChanged();
      }
      catch (Exception ex) {
          permTextField.setText(selectedBoxElement.getChild("box").getAttributeValue("permeability"));
          warn(" Permeabilities are integers! ");
      }
  }

  /**
   * The last correspondence rule cannot be deleted.
   */
  void corrDeleteButton_actionPerformed(ActionEvent e) {
      anyDeleteButtonPressed("correspondenceRule",
                             "You need to be able to place elements other than the root element!", corrTable, selectedCorrElement, corrs, corrModel);
  }

  /**
   * Deletes the selected rule of one kind, shared by the four delete buttons. It refuses when the
   * grammar holds at most one rule of that kind, and does nothing with no selection or while
   * updating. selectedElement must be the element shown at the selected row, because the element
   * and the title are removed separately.
   */
  void anyDeleteButtonPressed(String kindOfRules, String warnWhenLast, JTable table, Element selectedElement, Vector ruleVector, AbstractTableModel atm) {
      if (updating || selectedElement == null)
          return;
      if (grammarRoot.getChildren(kindOfRules).size() <= 1) {
          warn(warnWhenLast);
          return;
      }
      int sci = table.getSelectedRow();
      if (sci == -1)
          return;
      // Removing from the live child list detaches the element from the grammar.
      grammarRoot.getChildren(kindOfRules).remove(selectedElement);
      ruleVector.remove(sci);
      somethingChanged();
      // The title vector is shortened before the change is fired, so the table reads the new row
      // count.
      atm.fireTableDataChanged();
      // Selects the row above the deleted one, or row 0 when the first row was deleted. Deleting
      // row 3 selects row 2, and the selection listener makes that rule current.
      if(sci <= 0)
          sci = 0;
      else {
          sci--;
      }
      table.setRowSelectionInterval(sci, sci);

  }

  /**
   * corrs is created on first use for an empty grammar.
   */
  void corrNewButton_actionPerformed(ActionEvent e) {
      if (corrs == null)
          corrs = new Vector();
      anyNewButtonPressed("correspondenceRule", "title", corrTable, selectedCorrElement, corrs, corrModel);
  }

  /**
   * Adds a rule of the given kind and returns it, or null while updating. With no current element
   * it appends a blank rule titled new plus the kind. Otherwise it clones the current one,
   * prefixes its title with new, and inserts it after the selected row. For example, row 2 titled
   * subj yields new subj at row 3 in both the grammar and the title vector.
   */
  Element anyNewButtonPressed(String kindOfRules, String titleName, JTable table, Element selectedElement, Vector ruleVector, AbstractTableModel atm) {
      if(updating)
          return null;
      Element newElement;
      int newIndex;
      if (selectedElement == null) {
          newElement = new Element(kindOfRules);
          newElement.setAttribute(titleName, "new " + kindOfRules);
          grammarRoot.getChildren(kindOfRules).add(newElement);
          ruleVector.add("new " + kindOfRules);
          newIndex=ruleVector.size()-1;
      }
      else {
          newElement = (Element) selectedElement.clone();
          String newTitle = "new " + newElement.getAttributeValue(titleName);
          newElement.setAttribute(titleName, newTitle);
          // With a current element but no selected row, as just after showGrammar, this is 0 and
          // the copy goes first.
          newIndex=table.getSelectedRow()+1;
          // The index counts only children of this kind, so the copy lands among its own kind's
          // rules whatever else the root holds.
          grammarRoot.getChildren(kindOfRules).add(newIndex, newElement);
          ruleVector.add(newIndex, newTitle);
      }
      somethingChanged();
      // Prints the table header and the current titles to standard output.
      System.out.println("atm "+atm.getColumnName(0)+ruleVector);
      // The model is told about the new row before it is selected, since selecting a row the table
      // does not know of would fail.
      atm.fireTableDataChanged();
      // Selects the new row so the table points at the rule just added.
      table.setRowSelectionInterval(newIndex, newIndex);
      return newElement;
  }

  /**
   * Stores the relation of the current correspondence rule, adding a new relation name to
   * relationsList.
   */
  void relationBox_actionPerformed(ActionEvent e) {
      performBoxChanges(relationBox, selectedCorrElement, relationsList, "relation");

  }

  /**
   * Head category, written to the catHead child.
   */
  void headCatBox_actionPerformed(ActionEvent e) {
      performBoxChanges(headCatBox, selectedCorrElement, catList, "catHead");
  }

  void headCommBox_actionPerformed(ActionEvent e) {
      performBoxChanges(headCommBox, selectedCorrElement, commList, "commHead");
  }

  /**
   * The field boxes are not editable, so only known field names or "?" reach fieldHead.
   */
  void headFieldBox_actionPerformed(ActionEvent e) {
      performBoxChanges(headFieldBox, selectedCorrElement, fieldList, "fieldHead");
  }

  void childCatBox_actionPerformed(ActionEvent e) {
      performBoxChanges(childCatBox, selectedCorrElement, catList, "catChild");
  }

  /**
   * Field the child may go to, stored in fieldChild.
   */
  void childFieldBox_actionPerformed(ActionEvent e) {
      performBoxChanges(childFieldBox, selectedCorrElement, fieldList, "fieldChild");
  }

  void childCommBox_actionPerformed(ActionEvent e) {
      performBoxChanges(childCommBox, selectedCorrElement, commList, "commChild");
    }

  /**
   * Stores the penalty on Enter as a normalised int; text that is not an int is reverted to the
   * stored penalty with a warning. The rule must already have a penalty child.
   */
  void penaltyField_actionPerformed(ActionEvent e) {
      if(updating)
          return;
      try {
          int penValue = Integer.parseInt(penaltyField.getText());
          selectedCorrElement.getChild("penalty").setText(String.valueOf(penValue));
          somethingChanged();
      }
      catch (Exception ex) {
          penaltyField.setText(selectedCorrElement.getChildText("penalty"));
          warn(" Penalties are integers! ");
      }
  }

  /**
   * Same as the Enter handler, plus a fallback: when the rule has no penalty child, the update
   * throws, and the catch creates one holding 0 and shows 0.
   */
  void penaltyField_focusLost(FocusEvent e) {
      if(updating)
          return;
      try {
          int penValue = Integer.parseInt(penaltyField.getText());
          selectedCorrElement.getChild("penalty").setText(String.valueOf(penValue));
          somethingChanged();
      }
      catch (Exception ex) {
          if (selectedCorrElement.getChildText("penalty") == null) {
              Element pe = new org.jdom.Element("penalty");
              pe.setText("0");
              selectedCorrElement.addContent(pe);
          }
          penaltyField.setText(selectedCorrElement.getChildText("penalty"));
          warn(" Penalties are integers! ");
      }
  }

  /**
   * Stores the maximal domain border on focus loss. A rule lacking the maxDomainBorder child gets
   * one holding 0 through the catch, which also warns.
   */
  void maxDomainField_focusLost(FocusEvent e) {
      if(updating || selectedCorrElement == null)
          return;
      try {
          int maxDomainValue = Integer.parseInt(maxDomainField.getText());
          selectedCorrElement.getChild("maxDomainBorder").setText(String.valueOf(maxDomainValue));
          somethingChanged();
      }
      catch (Exception ex) {
          if (selectedCorrElement.getChildText("maxDomainBorder") == null) {
              Element mdbe = new Element("maxDomainBorder");
              mdbe.setText("0");
              selectedCorrElement.addContent(mdbe);
          }
          maxDomainField.setText(selectedCorrElement.getChildText("maxDomainBorder"));
          warn(" Domain borders are integers! ");
      }
  }

  /**
   * The Enter counterpart; it expects the rule to have a maxDomainBorder child already and reverts
   * bad text to the stored value.
   */
  void maxDomainField_actionPerformed(ActionEvent e) {
      if(updating)
          return;
      String text = maxDomainField.getText();
      try {
          int maxDomainValue = Integer.parseInt(text);
          selectedCorrElement.getChild("maxDomainBorder").setText(String.valueOf(maxDomainValue));
          somethingChanged();
      }
      catch (Exception ex) {
          maxDomainField.setText(selectedCorrElement.getChildText("maxDomainBorder"));
          warn(" Domain borders are integers! ");
      }
  }

  /**
   * Box to create, stored as the text of the rule's box child; this is not the box element inside
   * a box description rule.
   */
  void creaNewBoxBox_actionPerformed(ActionEvent e) {
      performBoxChanges(creaNewBoxBox, selectedCreaElement, boxList, "box");
  }

  /**
   * Field the element takes in the new box, stored as field2.
   */
  void creaFinalFieldBox_actionPerformed(ActionEvent e) {
      performBoxChanges(creaFinalFieldBox, selectedCreaElement, fieldList, "field2");
  }

  /**
   * Field the element occupies before the rule applies, stored as field1.
   */
  void creaOriginalFieldBox_actionPerformed(ActionEvent e) {
      performBoxChanges(creaOriginalFieldBox, selectedCreaElement, fieldList, "field1");
  }

  /**
   * The last creation rule cannot be deleted.
   */
  void creaDeleteButton_actionPerformed(ActionEvent e) {
      anyDeleteButtonPressed("boxCreationRule",
                       "You need to open at least one domain in the initial field!",
                       creaTable,
                       selectedCreaElement,
                       creas,
                       creaModel);
  }

  /**
   * creas is created on first use for an empty grammar.
   */
  void creaNewButton_actionPerformed(ActionEvent e) {
      if (creas == null)
          creas = new Vector();
      anyNewButtonPressed("boxCreationRule", "title", creaTable, selectedCreaElement,
                       creas, creaModel);
  }

  /**
   * Communicative value of the element, added to commList when new.
   */
  void creaCommBox_actionPerformed(ActionEvent e) {
      performBoxChanges(creaCommBox, selectedCreaElement, commList, "comm");
  }

  void creaCatBox_actionPerformed(ActionEvent e) {
      performBoxChanges(creaCatBox, selectedCreaElement, catList, "cat");
  }

  /**
   * Asks for a target file starting in the current file's folder, or in the working directory when
   * there is none. A name the xml/tag filter rejects gets .xml appended, so mygram is saved as
   * mygram.xml. A cancelled dialog leaves grammarFile unchanged.
   */
  void saveAs() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("save grammar");
        File parent = (grammarFile == null) ? new File(".") : grammarFile.getParentFile();
        fc.setCurrentDirectory(parent);
        fc.setSelectedFile(grammarFile);
        String[] extxml = { "xml", "tag" };
        ArboratorFileFilter aff = new ArboratorFileFilter("xml", extxml);

        fc.addChoosableFileFilter(aff);
        int returnVal = fc.showDialog(this, "Save DepLin grammar");
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            grammarFile = fc.getSelectedFile();
            if (!aff.accept(grammarFile))
                grammarFile = new File(grammarFile.getAbsolutePath() + ".xml");
            saveGrammar();
        }
  }

  /**
   * Writes the whole document to grammarFile with newlines, normalised text whitespace and a
   * two-space indent. On success it records the file in the preferences under depTopGramm and
   * clears grammarChanged. On any failure, including a null file, it warns and leaves
   * grammarChanged set, which exit relies on to keep the window open.
   */
  void saveGrammar() {
      try {
          FileOutputStream outStream = new FileOutputStream(grammarFile);
          XMLOutputter out = new XMLOutputter();
          out.setNewlines(true);
          out.setTextNormalize(true);
          out.setIndent("  ");
          out.output(grammar, outStream);
          outStream.close();
          statusBar.setText("Grammar "+grammarFile+" saved.");
          dpl.addFile("depTopGramm", grammarFile);
          dpl.writePreferences();
          grammarChanged = false;
      } catch (Exception eee) {
          warn(" Can't save grammar under the name of "+grammarFile+"! ");
          eee.printStackTrace();
      }

  }

  /**
   * Asks whether to save, saving at once on Yes, and returns the raw JOptionPane answer; closing
   * the dialog gives CLOSED_OPTION.
   */
  int saveQuestion() {
          String announcement = "This interesting grammar has not yet been saved and may be lost for ever";
          announcement = announcement + "\n" + "Do you want to save it first?";
          int choice = JOptionPane.showConfirmDialog(this,
                       announcement, "Well...", JOptionPane.YES_NO_CANCEL_OPTION,
                       JOptionPane.QUESTION_MESSAGE, questionMark);
          if(choice == JOptionPane.YES_OPTION)
              saveGrammar();
          return choice;
  }
  /**
   * Cancel, or Yes with a save that fails, keeps the window open. Any other answer disposes it, and
   * answering No discards the edits.
   */
  void exit() {
      if(grammarChanged) {
          int choice = saveQuestion();
          if (choice==JOptionPane.CANCEL_OPTION || choice==JOptionPane.YES_OPTION && grammarChanged)
              return;
      }
    dispose();
  }


  /**
   * Marks the grammar as edited; with no file yet the status reads Grammar null edited.
   */
  void somethingChanged() {
      grammarChanged = true;
      statusBar.setText("Grammar "+grammarFile+" edited.");
  }
  /**
   * Title for a table row, or null when the row is out of range or the entry is null.
   */
  String getRuleName(int row, Vector ruleVector) {
      String ruleName;
      try {
          ruleName = ruleVector.get(row).toString();
      }
          catch (Exception ex) {
          ruleName = null;
      }
      return ruleName;
  }

  /**
   * Renames row number in the title vector, then writes the name to the given element's attribute.
   * Rows beyond the vector are ignored, and with no element only the vector changes and the
   * grammar is not marked changed.
   */
  void newName(String newName, int number, Vector ruleVector, Element selecetedElement, String titleName) {
      if(ruleVector.size()<=number)
          return;
      ruleVector.set(number, newName);
      if(selecetedElement==null)
          return;
      selecetedElement.setAttribute(titleName, newName);
      somethingChanged();
  }
  /**
   * Makes the number-th correspondence rule current and shows its values. selectedCorrIndex comes
   * from the table, which may differ from number, as when showGrammar loads rule 0 with no row
   * selected.
   */
  void setCorr(int number) {
      Element thisElement = (Element)grammarRoot.getChildren("correspondenceRule").get(number);
      if(thisElement == null)
          return;
      selectedCorrElement = thisElement;
      selectedCorrIndex = corrTable.getSelectedRow();
      // Widgets are filled under updating, so their handlers do not write the shown values back.
      updating = true;
      relationBox.setSelectedItem(thisElement.getChildTextTrim("relation"));
      headCatBox.setSelectedItem(thisElement.getChildTextTrim("catHead"));
      // The field boxes are not editable, so a value missing from their list leaves them on their
      // previous item.
      headFieldBox.setSelectedItem(thisElement.getChildTextTrim("fieldHead"));
      headCommBox.setSelectedItem(thisElement.getChildTextTrim("commHead"));
      childCatBox.setSelectedItem(thisElement.getChildTextTrim("catChild"));
      childFieldBox.setSelectedItem(thisElement.getChildTextTrim("fieldChild"));
      childCommBox.setSelectedItem(thisElement.getChildTextTrim("commChild"));
      // A missing child gives null, which leaves the text field empty.
      maxDomainField.setText(thisElement.getChildTextTrim("maxDomainBorder"));
      penaltyField.setText(thisElement.getChildTextTrim("penalty"));
      updating = false;
  }

  /**
   * Makes the number-th box creation rule current and shows its cat, comm, fields and box in the
   * creation editors.
   */
  void setCrea(int number) {
      Element thisElement = (Element)grammarRoot.getChildren("boxCreationRule").get(number);
      if(thisElement == null)
          return;
      updating = true;
      selectedCreaElement = thisElement;
      selectedCreaIndex = creaTable.getSelectedRow();
      creaCatBox.setSelectedItem(thisElement.getChildTextTrim("cat"));
      creaOriginalFieldBox.setSelectedItem(thisElement.getChildTextTrim("field1"));
      creaCommBox.setSelectedItem(thisElement.getChildTextTrim("comm"));
      creaNewBoxBox.setSelectedItem(thisElement.getChildTextTrim("box"));
      creaFinalFieldBox.setSelectedItem(thisElement.getChildTextTrim("field2"));
      updating = false;
  }

  /**
   * Makes the number-th field current and shows its initial flag and description. It then rebuilds
   * the four field combo boxes from fields plus "?", so names renamed in the table appear as
   * choices. Each box's previous choice is selected again by name; a name no longer listed leaves
   * the first entry selected.
   */
  void setField(int number) {
      Element thisElement = (Element)grammarRoot.getChildren("field").get(number);
      if(thisElement == null)
          return;
      updating = true;
      selectedFieldElement = thisElement;
      selectedFieldIndex = fieldTable.getSelectedRow();
      // Only the exact value yes counts as initial; any other value or none leaves the box
      // unchecked.
      initialFieldCheck.setSelected("yes".equals(thisElement.getAttributeValue("initial")));
      try {
          fieldDescriptionBox.setSelectedItem(thisElement.getAttributeValue("description"));
      }
      catch (Exception ex) {
          System.out.println("couldn't find description of field");
      }
      String creaFinalFieldBoxSelected = "";
      String headFieldBoxSelected = "";
      String childFieldBoxSelected = "";
      String creaOriginalFieldBoxSelected = "";
      // Current choices are saved before the boxes are emptied, so they can be selected again
      // afterwards.
      if(creaFinalFieldBox != null && creaFinalFieldBox.getSelectedItem() != null)
          creaFinalFieldBoxSelected = creaFinalFieldBox.getSelectedItem().toString();
      if(headFieldBox != null && headFieldBox.getSelectedItem() != null)
          headFieldBoxSelected = headFieldBox.getSelectedItem().toString();
      if(childFieldBox != null && childFieldBox.getSelectedItem() != null)
          childFieldBoxSelected = childFieldBox.getSelectedItem().toString();
      if(creaOriginalFieldBox != null && creaOriginalFieldBox.getSelectedItem() != null)
          creaOriginalFieldBoxSelected = creaOriginalFieldBox.getSelectedItem().toString();
      headFieldBox.removeAllItems();
      childFieldBox.removeAllItems();
      creaOriginalFieldBox.removeAllItems();
      creaFinalFieldBox.removeAllItems();
      fieldList.clear();
      if (fields == null)
          fields = new Vector();
      // A copy is used so that adding "?" does not change the table's title vector.
      Vector fieldsAndQuestion = (Vector)fields.clone();
      fieldsAndQuestion.add("?");
      for (Iterator i = fieldsAndQuestion.iterator(); i.hasNext(); ) {
          String thisFieldName = i.next().toString();
          headFieldBox.addItem(thisFieldName);
          childFieldBox.addItem(thisFieldName);
          creaOriginalFieldBox.addItem(thisFieldName);
          creaFinalFieldBox.addItem(thisFieldName);
          fieldList.add(thisFieldName);
      }
      headFieldBox.setSelectedItem(headFieldBoxSelected);
      childFieldBox.setSelectedItem(childFieldBoxSelected);
      creaOriginalFieldBox.setSelectedItem(creaOriginalFieldBoxSelected);
      creaFinalFieldBox.setSelectedItem(creaFinalFieldBoxSelected);
      updating = false;
  }

  /**
   * Makes the number-th box description rule current and shows its abbreviation, permeability and
   * ordered fields. A rule without a box child gets an empty one here, without marking the grammar
   * as changed.
   */
  void setBox(int number) {
      Element thisElement = (Element)grammarRoot.getChildren("boxDescriptionRule").get(number);
      if(thisElement == null)
          return;
      updating = true;
      selectedBoxElement = thisElement;
      selectedBoxIndex = boxTable.getSelectedRow();
      if(thisElement.getChild("box") == null)
          thisElement.addContent(new Element("box"));
      boxAbreviationTextField.setText(thisElement.getChild("box").getAttributeValue("name"));
      permTextField.setText(thisElement.getChild("box").getAttributeValue("permeability"));
      // The names are taken in child order, so index i in fieldJList is the i-th field element of
      // the box, which the up, down, add and delete handlers rely on.
      java.util.List fieldElementList = thisElement.getChild("box").getChildren("field");
      Vector fieldNameVector = new Vector(fieldElementList.size());
      for (Iterator i = fieldElementList.iterator(); i.hasNext(); ) {
          fieldNameVector.add(((Element) i.next()).getAttributeValue("name"));
      }
      fieldJList.setListData(fieldNameVector);
      // Refreshes the creation tab's new-box choices, since abbreviations may have changed.
      updateCreaNewBox();
        updating = false;
    }


    /**
     * Refills the new-box choices with the abbreviations of all box description rules in grammar
     * order and selects the previous choice again. Each of those rules must have a box child. It
     * runs inside setBox while updating is set, so the refill does not write to the current
     * creation rule.
     */
    void updateCreaNewBox() {
        String creaNewBoxBoxSelected;
        if (creaNewBoxBox != null && creaNewBoxBox.getSelectedItem() != null)
            creaNewBoxBoxSelected = creaNewBoxBox.getSelectedItem().toString();
        else
            creaNewBoxBoxSelected = "";
        creaNewBoxBox.removeAllItems();
        for (Iterator i = grammarRoot.getChildren("boxDescriptionRule").
                           iterator(); i.hasNext(); ) {
            Element thisElement = (Element) i.next();
            String thisBoxAbrev = thisElement.getChild("box").getAttributeValue("name");
            creaNewBoxBox.addItem(thisBoxAbrev);
        }
        // The box is not editable, so if the previous abbreviation is gone the first abbreviation
        // stays selected.
        creaNewBoxBox.setSelectedItem(creaNewBoxBoxSelected);
    }
}
