package fr.vallezo.linguist.arborator;

import javax.swing.JPanel;

// SKELETON - to be written
public class NodeElementLookPanel extends JPanel {
    TreeNodeElement tne;
    public NodeElementLookPanel(TreeNodeElement tne, ArboratorCanvas canvas) { this.tne = tne; }
    void updateValuesFromNodeElement() {}
}
