package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tab of the look panel for one node element (word, cat, ...): show or hide it, its font, word
 * font, size, colour and word colour. Each change is written through the element's setters (which
 * record it in the root attributes) and the tree is laid out again.
 */
public class NodeElementLookPanel extends JPanel {
    /**
     * the font families of this machine, looked up once for all tabs
     */
    static String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    /**
     * Sizes are kept as strings because the combo is editable and the user may type any other
     * size.
     */
    static String[] fontSizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "48"};

    TreeNodeElement tne;
    private ArboratorCanvas canvas;

    Font dialogFont = new Font("SansSerif", Font.PLAIN, 10);
    GridLayout gridLayout = new GridLayout();
    JCheckBox showCheckBox = new JCheckBox();
    /**
     * The items must stay strings: updateValuesFromNodeElement selects String.valueOf(fontsize),
     * which must match one of them.
     */
    JComboBox sizeCombo = new JComboBox(fontSizes);
    JComboBox fontCombo = new JComboBox(fontNames);
    JButton colorButton = new JButton();
    JComboBox wordFontCombo = new JComboBox(fontNames);
    JButton wordColorButton = new JButton();

    /**
     * set while updateValuesFromNodeElement fills the combos, whose action events must not be
     * written back
     */
    boolean filling = false;

    public NodeElementLookPanel(TreeNodeElement tne, ArboratorCanvas canvas) {
        this.tne = tne;
        this.canvas = canvas;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        this.setName(tne.tabName);
        // the word widgets only for elements that draw words apart from the other nodes
        gridLayout.setRows(tne.nodeWordDistinction ? 3 : 2);
        gridLayout.setColumns(2);
        gridLayout.setHgap(2);
        gridLayout.setVgap(2);
        this.setLayout(gridLayout);
        showCheckBox.setFont(dialogFont);
        showCheckBox.setText("show");
        showCheckBox.setToolTipText("show or hide the " + tne.tabName + " labels");
        showCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCheckBox_actionPerformed(e);
            }
        });
        sizeCombo.setFont(dialogFont);
        sizeCombo.setEditable(true);
        sizeCombo.setToolTipText("font size");
        sizeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sizeCombo_actionPerformed(e);
            }
        });
        fontCombo.setFont(dialogFont);
        fontCombo.setEditable(true);
        fontCombo.setToolTipText("font");
        fontCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontCombo_actionPerformed(e);
            }
        });
        // White text stays readable because the button background is the colour it sets.
        colorButton.setFont(dialogFont);
        colorButton.setForeground(Color.white);
        colorButton.setText("color");
        colorButton.setBorder(BorderFactory.createEtchedBorder());
        colorButton.setFocusPainted(false);
        // The same preferred size as the word colour button keeps the two buttons alike.
        colorButton.setPreferredSize(new Dimension(80, 15));
        colorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorButton_actionPerformed(e);
            }
        });
        wordFontCombo.setFont(dialogFont);
        wordFontCombo.setEditable(true);
        wordFontCombo.setToolTipText("font of the words");
        wordFontCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wordFontCombo_actionPerformed(e);
            }
        });
        wordColorButton.setFont(dialogFont);
        wordColorButton.setForeground(Color.white);
        wordColorButton.setText("word color");
        wordColorButton.setBorder(BorderFactory.createEtchedBorder());
        wordColorButton.setFocusPainted(false);
        wordColorButton.setPreferredSize(new Dimension(80, 15));
        wordColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wordColorButton_actionPerformed(e);
            }
        });
        this.add(showCheckBox, null);
        this.add(sizeCombo, null);
        this.add(fontCombo, null);
        this.add(colorButton, null);
        if (tne.nodeWordDistinction) {
            this.add(wordFontCombo, null);
            this.add(wordColorButton, null);
        }
    }

    /**
     * fills the widgets from the node element
     */
    void updateValuesFromNodeElement() {
        // Only the combos fire action events on setSelectedItem. setSelected and setBackground
        // fire none, so the check box and buttons need no guard.
        filling = true;
        showCheckBox.setSelected(tne.show);
        // A size not in the list is still shown, since an editable combo accepts any selected
        // item.
        sizeCombo.setSelectedItem(String.valueOf(tne.fontsize));
        // the names may be null (no font asked for): the font in use then tells
        fontCombo.setSelectedItem(tne.fontName != null ? tne.fontName : tne.font.getFamily());
        colorButton.setBackground(tne.color);
        wordFontCombo.setSelectedItem(tne.wordFontName != null ? tne.wordFontName : tne.wordFont.getFamily());
        wordColorButton.setBackground(tne.wordColor);
        filling = false;
    }

    /**
     * the tree is laid out again with the changed look
     */
    void redrawTree() {
        canvas.lingTree.importantChanges = true;
        canvas.updateView();
    }

    /**
     * setShowOrHide only records the choice in the root ("show" + tabName, which
     * readOutInformation reads), the drawing follows the element's show
     */
    void showCheckBox_actionPerformed(ActionEvent e) {
        // No filling check is needed here: setSelected in updateValuesFromNodeElement fires no
        // action event.
        tne.show = showCheckBox.isSelected();
        tne.setShowOrHide(tne.show);
        redrawTree();
    }

    void sizeCombo_actionPerformed(ActionEvent e) {
        if (filling)
            return;
        int size;
        try {
            // A typed size may have spaces around it (" 14 " gives 14); anything else that is not
            // an integer is ignored.
            size = Integer.parseInt(sizeCombo.getSelectedItem().toString().trim());
        } catch (NumberFormatException ex) {
            return;
        }
        // A zero or negative size is ignored. So is the current size, which avoids a layout for no
        // change.
        if (size <= 0 || size == tne.fontsize)
            return;
        tne.setFontsize(size);
        // The size of the names is kept in the root ("fontsize", read back by the look), and the
        // elements sized relative to the names follow it, as the look has them do when it reads.
        if (tne == canvas.lingTree.look.nodeElements[0]) {
            canvas.lingTree.rootEle.setAttribute("fontsize", String.valueOf(size));
            canvas.lingTree.look.sizeRelativeElements();
            // the tabs show the sizes that followed
            JTabbedPane tabs = (JTabbedPane) getParent();
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((NodeElementLookPanel) tabs.getComponentAt(i)).updateValuesFromNodeElement();
        }
        redrawTree();
    }

    void fontCombo_actionPerformed(ActionEvent e) {
        if (filling)
            return;
        String name = fontCombo.getSelectedItem().toString();
        // An unchanged name causes no layout. With no font asked for (a null fontName), any chosen
        // name is written.
        if (name.equals(tne.fontName))
            return;
        tne.setFont(name);
        redrawTree();
    }

    void wordFontCombo_actionPerformed(ActionEvent e) {
        if (filling)
            return;
        String name = wordFontCombo.getSelectedItem().toString();
        if (name.equals(tne.wordFontName))
            return;
        tne.setWordFont(name);
        redrawTree();
    }

    /**
     * A cancelled chooser (null) leaves the colour unchanged.
     */
    void colorButton_actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(this, tne.tabName + " color", tne.color);
        if (c != null) {
            tne.setColor(c);
            // The button background shows the new colour, as updateValuesFromNodeElement would.
            colorButton.setBackground(c);
            redrawTree();
        }
    }

    void wordColorButton_actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(this, tne.tabName + " word color", tne.wordColor);
        if (c != null) {
            tne.setWordColor(c);
            wordColorButton.setBackground(c);
            redrawTree();
        }
    }
}
