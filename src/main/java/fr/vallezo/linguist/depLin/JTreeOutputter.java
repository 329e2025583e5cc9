package fr.vallezo.linguist.depLin;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Copies a JDOM document into nodes of a Swing tree, one node per element, so that a JTree can
 * browse it.
 */
public class JTreeOutputter {

  /**
   * When true, each node is labelled with the element name followed by its attribute values, for
   * example "word chat N subj theme". When false, the label is the element name alone.
   */
  boolean withAttributes;

  public JTreeOutputter(boolean withAttributes) {
    this.withAttributes = withAttributes;
  }

  /**
   * Adds the root element of doc as the last child of node (child 0 of an empty node), with the
   * element's children under it in document order, down to the leaves.
   */
  public void output(Document doc, DefaultMutableTreeNode node) {
    // Each call adds another copy of the whole document under node.
    node.add(makeNode(doc.getRootElement()));
  }

  DefaultMutableTreeNode makeNode(Element element) {
    String label = element.getName();
    if (withAttributes) {
      for (Iterator i = element.getAttributes().iterator(); i.hasNext();) {
        Attribute att = (Attribute) i.next();
        // Only the values go into the label, in attribute order; the names are left out.
        label += " " + att.getValue();
      }
    }
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(label);
    // Only child elements become nodes, so text content does not show in the tree.
    for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
      treeNode.add(makeNode((Element) i.next()));
    }
    return treeNode;
  }
}
