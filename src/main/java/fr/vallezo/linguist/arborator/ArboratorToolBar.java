package fr.vallezo.linguist.arborator;

import javax.swing.JComboBox;
import javax.swing.JToolBar;

import org.jdom.Element;

// SKELETON - to be written
public class ArboratorToolBar extends JToolBar {
    LookPanel lookPanel;
    JComboBox treeTypeCombo = new JComboBox();

    void updateCompleteToolBar() {}
    void setFeatures(Element node) {}
    void nodeEditingEnabled(boolean enabled) {}
    void updateNodeSpecifics() {}
}
