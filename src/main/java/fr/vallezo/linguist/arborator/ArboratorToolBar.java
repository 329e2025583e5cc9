package fr.vallezo.linguist.arborator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The tool bar on the right of the tree editor: the tree type, the look panel (look settings,
 * node element tabs, thumbnail and zoom) and the features of the clicked node, whose values can be
 * edited.
 */
public class ArboratorToolBar extends JToolBar {
    /**
     * The owning canvas; its lingTree, look and updating flag are read and written throughout.
     */
    private ArboratorCanvas canvas;

    Font dialogFont = new Font("SansSerif", Font.PLAIN, 10);

    LookPanel lookPanel;
    JPanel treeTypePanel = new JPanel();
    GridLayout treeTypeLayout = new GridLayout();
    JLabel treeTypeLabel = new JLabel();
    JComboBox treeTypeCombo = new JComboBox();
    JPanel featurePanel = new JPanel();
    BorderLayout featureLayout = new BorderLayout();
    JLabel featureLabel = new JLabel();
    FeatureTableModel featureModel = new FeatureTableModel();
    JTable featureTable = new JTable(featureModel);
    JScrollPane featureScrollPane = new JScrollPane();

    /**
     * the node whose features are shown; its features are copied into the tree's treeFeatures,
     * the rows of the feature table
     */
    Element featureNode;

    /**
     * A vertical tool bar. An exception in jbInit is only printed, so the tool bar may come up
     * partly built.
     */
    public ArboratorToolBar(ArboratorCanvas canvas) {
        super(JToolBar.VERTICAL);
        this.canvas = canvas;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        lookPanel = new LookPanel(canvas);
        // The styles are listed before a first tree is shown, so that a look that overrides the
        // trees finds one (updateLookPanel lists them again for each tree).
        for (int i = 0; i < LingTree.styleChoices.length; i++)
            lookPanel.styleCombo.addItem(LingTree.styleChoices[i]);
        this.setFloatable(false);
        treeTypePanel.setLayout(treeTypeLayout);
        treeTypePanel.setPreferredSize(new Dimension(171, 18));
        treeTypePanel.setMaximumSize(new Dimension(32767, 20));
        treeTypeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        treeTypeLabel.setText("tree type");
        for (int i = 0; i < LingTree.treeTypeChoices.length; i++)
            treeTypeCombo.addItem(LingTree.treeTypeChoices[i]);
        // setSelectedItem in updateCompleteToolBar also fires this; it runs with canvas.updating
        // set and is not written back.
        treeTypeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                treeTypeCombo_actionPerformed(e);
            }
        });
        featureLabel.setFont(dialogFont);
        featureLabel.setText("features of the clicked node");
        featureTable.setFont(dialogFont);
        featureTable.setRowHeight(15);
        // The table stays read-only until a node is clicked; setFeatures enables it, and a new
        // tree or a node that left the tree disables it again.
        featureTable.setEnabled(false);
        featureScrollPane.setPreferredSize(new Dimension(200, 110));
        featureScrollPane.setBorder(BorderFactory.createEtchedBorder());
        featurePanel.setLayout(featureLayout);
        treeTypePanel.add(treeTypeLabel, null);
        treeTypePanel.add(treeTypeCombo, null);
        featurePanel.add(featureLabel, BorderLayout.NORTH);
        featurePanel.add(featureScrollPane, BorderLayout.CENTER);
        featureScrollPane.getViewport().add(featureTable, null);
        this.add(treeTypePanel, null);
        this.add(lookPanel, null);
        this.add(featurePanel, null);
    }

    /**
     * The chosen type is written as the root "type" together with the rest of the look panel's
     * look, and the tree is laid out again.
     */
    void treeTypeCombo_actionPerformed(ActionEvent e) {
        // With no tree on the canvas, there is no root to write the type into.
        if (canvas.lingTree == null)
            return;
        // The event fired by setSelectedItem in updateCompleteToolBar ends here, so showing a
        // tree's type does not write it back or lay the tree out again.
        if (canvas.updating)
            return;
        canvas.applyCurrentLookToTree();
        // the node elements have read the type too (which labels a topology shows)
        JTabbedPane tabs = lookPanel.nodeElementsLookTabbedPane;
        for (int i = 0; i < tabs.getTabCount(); i++)
            ((NodeElementLookPanel) tabs.getComponentAt(i)).updateValuesFromNodeElement();
        canvas.lingTree.importantChanges = true;
        canvas.updateView();
    }

    /**
     * Refreshes the whole tool bar for a newly shown tree: look panel, type and no features yet.
     */
    void updateCompleteToolBar() {
        // The flag is restored rather than cleared, so a caller that already had updating set
        // keeps it.
        boolean wasUpdating = canvas.updating;
        // The refreshed sliders and combos fire their listeners; with updating set they leave the
        // tree alone.
        canvas.updating = true;
        lookPanel.updateLookPanel();
        lookPanel.projectWordsButton.setSelected(canvas.lingTree.look.putNodesDown);
        lookPanel.forceSymmetryButton.setSelected(canvas.lingTree.look.forceSymmetry);
        treeTypeCombo.setSelectedItem(canvas.lingTree.look.treeType);
        canvas.updating = wasUpdating;
        // A new tree shows no features, even if the previous node is still held.
        featureNode = null;
        canvas.lingTree.treeFeatures = null;
        featureModel.fireTableDataChanged();
        nodeEditingEnabled(false);
    }

    /**
     * Shows the attributes of the clicked node and lets their values be edited.
     */
    void setFeatures(Element node) {
        featureNode = node;
        readFeatures();
        nodeEditingEnabled(true);
    }

    /**
     * copies the attributes of featureNode into the tree's treeFeatures
     */
    void readFeatures() {
        // featureNode must be non-null; the only callers are setFeatures and updateNodeSpecifics
        // after its null check.
        List attributes = featureNode.getAttributes();
        // The rows are copies of the node's attributes. An edit reaches the node only through
        // featureValueEdited, which sets both the copy and the node.
        canvas.lingTree.treeFeatures = new Attribute[attributes.size()];
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = (Attribute) attributes.get(i);
            canvas.lingTree.treeFeatures[i] = new LingTreeAttribute(attribute.getName(),
                                                                  attribute.getValue());
        }
        featureModel.fireTableDataChanged();
    }

    /**
     * Turning the editing off commits a value being typed, as a click on the canvas commits the
     * edit float.
     */
    void nodeEditingEnabled(boolean enabled) {
        // Stopping the editor makes JTable call setValueAt, so the typed value is committed
        // through featureValueEdited, not lost.
        if (!enabled && featureTable.isEditing())
            featureTable.getCellEditor().stopCellEditing();
        featureTable.setEnabled(enabled);
    }

    /**
     * After each rendering: the look tabs follow a look that got new node elements (a new style
     * brings a new name element); the shown features are read again, as editing may have changed
     * them; a node that has left the tree (cut, deleted, another tree) shows none.
     */
    void updateNodeSpecifics() {
        JTabbedPane tabs = lookPanel.nodeElementsLookTabbedPane;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched to the look's node elements by position and identity. The look must
            // have at least as many node elements as there are tabs.
            if (((NodeElementLookPanel) tabs.getComponentAt(i)).tne != canvas.lingTree.look.nodeElements[i]) {
                int selected = tabs.getSelectedIndex();
                boolean wasUpdating = canvas.updating;
                canvas.updating = true;
                lookPanel.updateLookPanel();
                canvas.updating = wasUpdating;
                // Rebuilding the tabs would lose the user's tab, so the index taken before the
                // rebuild is selected again.
                tabs.setSelectedIndex(selected);
                // One rebuild refreshes every tab, so the scan stops at the first mismatch.
                break;
            }
        }
        // While a value is being typed, the rows are not replaced under the editor; the edit
        // commits through featureValueEdited first.
        if (featureNode == null || featureTable.isEditing())
            return;
        // A node cut or deleted from the tree, or one from a previous tree, no longer has the tree
        // as its document.
        if (featureNode.getDocument() != canvas.lingTree) {
            featureNode = null;
            canvas.lingTree.treeFeatures = null;
            featureModel.fireTableDataChanged();
            nodeEditingEnabled(false);
            return;
        }
        readFeatures();
    }

    /**
     * an edited value goes into the feature and into the node, and the tree is laid out again
     */
    void featureValueEdited(int row, String value) {
        // row indexes treeFeatures, which keeps the order of the node's attributes as they were
        // read.
        Attribute feature = canvas.lingTree.treeFeatures[row];
        // An unchanged value, such as a cell left without typing, causes no layout.
        if (value.equals(feature.getValue()))
            return;
        feature.setValue(value);
        // The attribute is replaced by name on the node, so its order in the node is kept.
        featureNode.setAttribute(feature.getName(), value);
        canvas.lingTree.importantChanges = true;
        canvas.updateView();
    }

    /**
     * the rows of the feature table: name and value of each of the tree's treeFeatures, only the
     * values are editable
     */
    class FeatureTableModel extends AbstractTableModel {
        String[] columnNames = {"feature", "value"};

        public int getRowCount() {
            // With no tree or no clicked node, the table is empty rather than failing.
            if (canvas.lingTree == null || canvas.lingTree.treeFeatures == null)
                return 0;
            return canvas.lingTree.treeFeatures.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Object getValueAt(int row, int column) {
            Attribute feature = canvas.lingTree.treeFeatures[row];
            if (column == 0)
                return feature.getName();
            return feature.getValue();
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        public void setValueAt(Object value, int row, int column) {
            // JTable's default text editor hands back a String; toString also covers any other
            // editor value.
            featureValueEdited(row, value.toString());
        }
    }
}
