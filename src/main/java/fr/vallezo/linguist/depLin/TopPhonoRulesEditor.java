package fr.vallezo.linguist.depLin;

import fr.vallezo.linguist.arborator.ArboratorFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Window for editing a topology-to-phonology grammar held as a JDOM document, in the format
 * TopPhonoGrammar.readRuleFile reads. One tab per kind of rule shows the rules as table rows whose
 * cells are edited in place: domain contractions, prosodic word combinations, prosodic group
 * combinations and the comm markups. The prosodic templates are kept as they are. All edits go
 * straight into the document and are written out by saveGrammar.
 */
public class TopPhonoRulesEditor extends JFrame {

  DepLinPreferences dpl;
  File grammarFile;
  public Document grammar;
  public Element grammarRoot;

  JPanel controlPanel = new JPanel();
  JButton savebutton = new JButton();
  public JButton saveAsbutton = new JButton();
  JTabbedPane rulesTabbedPane = new JTabbedPane();
  JLabel statusBar = new JLabel();

  RulesModel contractionModel;
  RulesModel wordCombiModel;
  RulesModel groupCombiModel;
  RulesModel markupModel;
  JTable contractionTable = new JTable();
  JTable wordCombiTable = new JTable();
  JTable groupCombiTable = new JTable();
  JTable markupTable = new JTable();

  /**
   * Editor for the grammar g read from file f. A null g (a new grammar, or the file could not be
   * read) gives an empty grammar that holds the templates TopPhonoGrammar needs, to be saved with
   * Save as: Save is enabled only for a given grammar.
   */
  public TopPhonoRulesEditor(Document g, File f, DepLinPreferences preferences) {
    dpl = preferences;
    grammar = g;
    grammarFile = f;
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    // This is decided before a null grammar is replaced, so Save stays disabled for a new grammar.
    savebutton.setEnabled(grammar != null);
    if (grammar == null) {
      // These are the templates TopPhonoGrammar needs. They are left empty and are never edited
      // here.
      Element root = new Element("topPhonoGrammar");
      root.addContent(new Element("prosodicSentence"));
      root.addContent(new Element("prosodicGroup"));
      root.addContent(new Element("prosodicWord"));
      grammar = new Document(root);
    }
    grammarRoot = grammar.getRootElement();
    // The markups live inside this element, so the markup table needs it.
    if (grammarRoot.getChild("prosodicGroupCommMarkups") == null)
      grammarRoot.addContent(new Element("prosodicGroupCommMarkups"));
    // A contraction's five values are the "name" attributes of its five children; the other
    // rules keep their values in attributes of their own.
    contractionModel = new RulesModel(grammarRoot, "domainContraction",
        new String[] {"topDomain", "topComm", "field", "bottomDomain", "bottomComm"}, true);
    wordCombiModel = new RulesModel(grammarRoot, "prosodicWordCombination",
        new String[] {"cat", "direction"}, false);
    groupCombiModel = new RulesModel(grammarRoot, "prosodicGroupCombination",
        new String[] {"comm", "optional"}, false);
    markupModel = new RulesModel(grammarRoot.getChild("prosodicGroupCommMarkups"), "markup",
        new String[] {"name"}, false);

    setIconImage(new ImageIcon(DepLinFrame.class.getResource("dl.gif")).getImage());
    // f must not be null even for a new grammar, because the title, tooltip and status bar use it.
    setTitle("depLin Phonology Rules Editor - " + grammarFile.getName());
    getContentPane().setLayout(new BorderLayout());
    savebutton.setText("Save");
    savebutton.setFont(new Font("Dialog", Font.PLAIN, 12));
    savebutton.setBorder(BorderFactory.createEtchedBorder());
    savebutton.setPreferredSize(new Dimension(73, 20));
    savebutton.setMargin(new Insets(2, 2, 2, 2));
    savebutton.setIcon(new ImageIcon(DepLinRulesEditor.class.getResource("save.gif")));
    savebutton.setToolTipText("save the grammar in " + grammarFile);
    savebutton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveGrammar();
      }
    });
    // Save as has no listener of its own: the panel that opens this editor adds it (saveAsFile,
    // then a refresh of its grammar list).
    saveAsbutton.setText("Save as...");
    saveAsbutton.setFont(new Font("Dialog", Font.PLAIN, 12));
    saveAsbutton.setBorder(BorderFactory.createEtchedBorder());
    saveAsbutton.setPreferredSize(new Dimension(100, 20));
    saveAsbutton.setMargin(new Insets(2, 2, 2, 2));
    saveAsbutton.setIcon(new ImageIcon(DepLinRulesEditor.class.getResource("save.gif")));
    statusBar.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setForeground(UIManager.getColor("textHighlight"));
    statusBar.setText("Grammar " + grammarFile + " loaded.");
    rulesTabbedPane.setPreferredSize(new Dimension(560, 260));
    contractionTable.setModel(contractionModel);
    wordCombiTable.setModel(wordCombiModel);
    // Column 1 is "direction", which only takes "right" or "left".
    wordCombiTable.getColumnModel().getColumn(1).setCellEditor(
        new DefaultCellEditor(new JComboBox(new String[] {"right", "left"})));
    groupCombiTable.setModel(groupCombiModel);
    // Column 1 is "optional", which only takes "yes" or "no".
    groupCombiTable.getColumnModel().getColumn(1).setCellEditor(
        new DefaultCellEditor(new JComboBox(new String[] {"yes", "no"})));
    markupTable.setModel(markupModel);
    addRulesTab("Domain Contractions", contractionTable, contractionModel,
        "a box inside this context keeps the words of its mother's prosodic group");
    addRulesTab("Word Combinations", wordCombiTable, wordCombiModel,
        "words of this category join the prosodic word on their right or left");
    addRulesTab("Group Combinations", groupCombiTable, groupCombiModel,
        "neighbouring prosodic groups with this comm merge (optional: both results are kept)");
    addRulesTab("Comm Markups", markupTable, markupModel,
        "comm values that a prosodic group takes over from its words");
    controlPanel.add(savebutton, null);
    controlPanel.add(saveAsbutton, null);
    getContentPane().add(controlPanel, BorderLayout.NORTH);
    getContentPane().add(rulesTabbedPane, BorderLayout.CENTER);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
  }

  /**
   * Adds a tab holding the table and its "new" and "X" buttons.
   */
  void addRulesTab(String title, final JTable table, final RulesModel model, String toolTip) {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new BorderLayout());
    JButton newButton = new JButton("new");
    JButton deleteButton = new JButton("X");
    table.setGridColor(Color.lightGray);
    table.setSelectionBackground(Color.red);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setToolTipText(toolTip);
    // Clicking a button ends a cell edit, so a typed value is kept before saving.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    newButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    newButton.setForeground(Color.blue);
    newButton.setMargin(new Insets(0, 0, 0, 0));
    newButton.setToolTipText("make a new rule (a copy of the selected one)");
    newButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newRule(table, model);
      }
    });
    deleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    deleteButton.setForeground(Color.red);
    deleteButton.setMargin(new Insets(0, 0, 0, 0));
    deleteButton.setPreferredSize(new Dimension(22, 19));
    deleteButton.setToolTipText("get rid of the selected rule");
    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteRule(table, model);
      }
    });
    buttonPanel.add(newButton, BorderLayout.CENTER);
    buttonPanel.add(deleteButton, BorderLayout.EAST);
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    rulesTabbedPane.addTab(title, panel);
  }

  /**
   * Inserts a copy of the selected rule just after it, or, with no selection, appends a rule whose
   * values are all "?" (the wildcard). The new row is selected.
   */
  void newRule(JTable table, RulesModel model) {
    int row = table.getSelectedRow();
    if (row == -1) {
      model.rules().add(model.newRule());
      row = model.getRowCount() - 1;
    } else {
      row++;
      // The copy goes into the slot after the selected rule: selecting row 2 puts the copy at row
      // 3, and the rows after it move down.
      model.rules().add(row, ((Element) model.rules().get(row - 1)).clone());
    }
    // The selection is set after the full data change, which clears it.
    model.fireTableDataChanged();
    table.setRowSelectionInterval(row, row);
    somethingChanged();
  }

  /**
   * Removes the selected rule from the document. Nothing happens without a selection.
   */
  void deleteRule(JTable table, RulesModel model) {
    int row = table.getSelectedRow();
    if (row == -1)
      return;
    // Removing from the live list removes the rule element from the document, and no row stays
    // selected.
    model.rules().remove(row);
    model.fireTableDataChanged();
    somethingChanged();
  }

  /**
   * Lets the user choose a new name for the grammar, saves it there and records it in the
   * preferences, so that the phonology tab lists it.
   */
  void saveAsFile() {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle("save phonology grammar");
    // The absolute file gives even a bare relative name a parent directory.
    fc.setCurrentDirectory(grammarFile.getAbsoluteFile().getParentFile());
    fc.setSelectedFile(grammarFile);
    String[] extxml = { "xml" };
    ArboratorFileFilter aff = new ArboratorFileFilter("xml", extxml);
    fc.addChoosableFileFilter(aff);
    int returnVal = fc.showDialog(this, "Save phonology grammar");
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      grammarFile = fc.getSelectedFile();
      // A name the filter does not accept gets ".xml" appended: "rules" becomes "rules.xml".
      if (!aff.accept(grammarFile))
        grammarFile = new File(grammarFile.getAbsolutePath() + ".xml");
      saveGrammar();
      setTitle("depLin Phonology Rules Editor - " + grammarFile.getName());
      savebutton.setToolTipText("save the grammar in " + grammarFile);
      dpl.addFile("topPhonoGramm", grammarFile);
      dpl.writePreferences();
    }
  }

  /**
   * Writes the whole document to grammarFile. The file keeps its place in the preferences, so the
   * grammar list of the phonology tab still points at it.
   */
  void saveGrammar() {
    try {
      // An existing file is overwritten from the start.
      FileOutputStream outStream = new FileOutputStream(grammarFile);
      XMLOutputter out = new XMLOutputter();
      out.setNewlines(true);
      // This collapses the whitespace in text content.
      out.setTextNormalize(true);
      out.setIndent("  ");
      out.output(grammar, outStream);
      outStream.close();
      statusBar.setText("Grammar " + grammarFile + " saved.");
    } catch (Exception eee) {
      statusBar.setText("Can't save grammar under the name of " + grammarFile + "!");
      eee.printStackTrace();
    }
  }

  void somethingChanged() {
    statusBar.setText("Grammar " + grammarFile + " edited.");
  }

  /**
   * Shows the rules of one kind under parent, one row each, one column per value.
   */
  class RulesModel extends AbstractTableModel {
    Element parent;
    String kindOfRules;
    String[] columns;
    /** true: a value is the "name" attribute of the rule's child named after the column */
    boolean inChildren;

    RulesModel(Element parent, String kindOfRules, String[] columns, boolean inChildren) {
      this.parent = parent;
      this.kindOfRules = kindOfRules;
      this.columns = columns;
      this.inChildren = inChildren;
    }

    /** JDOM's live list: changing it changes the document. */
    java.util.List rules() {
      // Only direct children named kindOfRules are rows, and every other child of parent stays
      // untouched.
      return parent.getChildren(kindOfRules);
    }

    Element newRule() {
      Element rule = new Element(kindOfRules);
      for (int i = 0; i < columns.length; i++) {
        if (inChildren)
          rule.addContent(new Element(columns[i]).setAttribute("name", "?"));
        else
          rule.setAttribute(columns[i], "?");
      }
      return rule;
    }

    public String getColumnName(int col) {
      return columns[col];
    }

    public int getRowCount() {
      return rules().size();
    }

    public int getColumnCount() {
      return columns.length;
    }

    public Object getValueAt(int row, int col) {
      Element rule = (Element) rules().get(row);
      if (inChildren)
        return rule.getChild(columns[col]).getAttributeValue("name");
      // A rule lacking the attribute shows an empty cell.
      return rule.getAttributeValue(columns[col]);
    }

    public boolean isCellEditable(int row, int col) {
      return true;
    }

    public void setValueAt(Object value, int row, int col) {
      Element rule = (Element) rules().get(row);
      if (inChildren)
        rule.getChild(columns[col]).setAttribute("name", value.toString());
      else
        rule.setAttribute(columns[col], value.toString());
      somethingChanged();
    }
  }
}
