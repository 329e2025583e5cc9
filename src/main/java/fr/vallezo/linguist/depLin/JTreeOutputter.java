package fr.vallezo.linguist.depLin;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Document;

// SKELETON - to be written
public class JTreeOutputter {
    public JTreeOutputter(boolean b) {}
    public void output(Document doc, DefaultMutableTreeNode node) {}
}
