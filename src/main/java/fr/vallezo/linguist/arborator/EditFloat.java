package fr.vallezo.linguist.arborator;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

/**
 * The text fields laid over the clicked node on the canvas: one for each shown node element of
 * the tree's look (name, category, relation, comm), at the place where the element's text was
 * drawn. The panel covers the whole canvas, but it is transparent and listens to no mouse, so a
 * click beside the fields reaches the canvas. updateLingTree writes the typed texts into the node.
 */
public class EditFloat extends JPanel {
    ArboratorCanvas canvas;
    LingTree lingTree;
    Element node;               // the node being edited
    AffineTransform aff;        // the rendering transform the fields are placed by
    JTextField[] textFields = new JTextField[0];  // one for each node element, in the same order
    String[] shownTexts = new String[0];          // the texts the fields got at turnOn
    public boolean showing = false;

    public EditFloat(ArboratorCanvas canvas) {
        this.canvas = canvas;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        // With no layout manager, each field is placed only by setBounds in placeTextFields.
        this.setLayout(null);
        this.setOpaque(false);
        // The float stays hidden until turnOn.
        this.setVisible(false);
    }

    /**
     * the panel covers the canvas, so the fields can go wherever a node is shown
     */
    public void adaptSizeToCanvas() {
        // The float must be resized again whenever the canvas is resized.
        this.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * a new tree is on the canvas: the float is off and holds no node
     */
    public void initializeNewLingTree() {
        turnOff();
        this.lingTree = canvas.lingTree;
        this.node = null;
    }

    /**
     * makes a hidden text field for each node element of the canvas's tree (the panel has just
     * been emptied); Enter in a field commits the texts
     */
    public void makeTextFields() {
        TreeNodeElement[] elements = canvas.lingTree.look.nodeElements;
        // The arrays are replaced, not extended. Fields from a previous look must already have
        // been removed from the panel.
        textFields = new JTextField[elements.length];
        shownTexts = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            JTextField textField = new JTextField();
            textField.setBorder(BorderFactory.createLineBorder(elements[i].color));
            textField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    textField_actionPerformed(e);
                }
            });
            textField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    textField_textChanged();
                }
                public void removeUpdate(DocumentEvent e) {
                    textField_textChanged();
                }
                public void changedUpdate(DocumentEvent e) {
                }
            });
            // A field appears only once placeTextFields finds a drawn rectangle for it.
            textField.setVisible(false);
            this.add(textField, null);
            textFields[i] = textField;
        }
    }

    /**
     * shows the fields for the node just clicked (lingTree.selected). The canvas calls this from
     * its DOM click listener, outside the Swing thread, so the fields are set in the Swing thread.
     * @param lingTree the tree of the canvas
     * @param aff the canvas's rendering transform
     */
    public void turnOn(final LingTree lingTree, final AffineTransform aff) {
        // On the Swing thread, the fields are shown at once, so the caller sees them set on
        // return.
        if (EventQueue.isDispatchThread()) {
            showNode(lingTree, aff);
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showNode(lingTree, aff);
                }
            });
        }
    }

    void showNode(LingTree lingTree, AffineTransform aff) {
        this.lingTree = lingTree;
        this.aff = aff;
        // The node comes from the tree's selection, not from a parameter.
        this.node = lingTree.selected;
        TreeNodeElement[] elements = lingTree.look.nodeElements;
        // textFields must have been made for this look, so elements has an entry for each field.
        for (int i = 0; i < textFields.length; i++) {
            // The shown texts are kept so that updateLingTree writes only the fields whose text
            // changed.
            shownTexts[i] = elements[i].getMyText(node);
            textFields[i].setText(shownTexts[i]);
        }
        placeTextFields();
        showing = true;
        this.setVisible(true);
    }

    /**
     * hides the float; what was typed and not committed is dropped at the next turnOn. If the
     * typing was in a field, the canvas gets the keyboard back, so its keys act on the node.
     */
    public void turnOff() {
        // The focus owner is read before the float is hidden, since hiding a focused field moves
        // the focus elsewhere.
        boolean typing = isAncestorOf(KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                      .getFocusOwner());
        showing = false;
        this.setVisible(false);
        if (typing) {
            canvas.requestFocusInWindow();
        }
    }

    /**
     * follows the zoom and scroll of the canvas
     */
    public void transform() {
        this.aff = canvas.getRenderingTransform();
        placeTextFields();
    }

    /**
     * puts each field over the rectangle its element's text was drawn in (coordinateMap, in SVG
     * coordinates, taken to the canvas by the rendering transform), in the element's font at the
     * same scale. Hidden elements and elements not drawn for the node get no field.
     */
    void placeTextFields() {
        TreeNodeElement[] elements = lingTree.look.nodeElements;
        for (int i = 0; i < textFields.length; i++) {
            // The rectangle is the one recorded for this node at the last rendering; null if the
            // element was not drawn for it.
            Rectangle rect = (Rectangle) elements[i].getCoordinateMap().get(node);
            if (!elements[i].show || rect == null) {
                textFields[i].setVisible(false);
                continue;
            }
            Rectangle onCanvas = aff.createTransformedShape(rect).getBounds();
            Font font = elements[i].getFont(node);
            // Only the x scale is used, so a zoom is assumed to be the same on both axes. Example:
            // 12 at a scale of 1.5 gives 18.
            textFields[i].setFont(font.deriveFont((float) (font.getSize2D() * aff.getScaleX())));
            // the text of the field where the text was drawn, with room for the caret; the field
            // at least as wide as its own text
            Insets insets = textFields[i].getInsets();
            Dimension size = textFields[i].getPreferredSize();
            // Example: a 40-pixel drawn text with insets 2 and 2 gives 45, unless the preferred
            // width is larger.
            int width = Math.max(onCanvas.width + insets.left + insets.right + 1, size.width);
            int height = Math.max(onCanvas.height, size.height);
            // The field is moved left by its inset so its text starts where the drawn text did. A
            // taller field is centred on the drawn text, which gives a negative offset.
            textFields[i].setBounds(onCanvas.x - insets.left,
                                    onCanvas.y + (onCanvas.height - height) / 2, width, height);
            textFields[i].setVisible(true);
        }
        repaint();
    }

    /**
     * commits the texts of the edit float into the tree and hides the float. A field whose text
     * was changed sets its element's text of the node; one that was emptied gives the node the
     * element's default text (an empty attribute would count as none, see
     * TreeNodeElement.getMyText). If anything changed, the tree is drawn again with its layout
     * recomputed.
     */
    public void updateLingTree() {
        // A second Enter, or a commit after turnOff, writes nothing.
        if (!showing) {
            return;
        }
        boolean changed = false;
        TreeNodeElement[] elements = lingTree.look.nodeElements;
        for (int i = 0; i < textFields.length; i++) {
            String text = textFields[i].getText();
            // A hidden field's text is from an element not drawn for this node, so it is never
            // committed.
            if (textFields[i].isVisible() && !text.equals(shownTexts[i])) {
                if (text.length() == 0) {
                    elements[i].setDefaultText(node);
                } else {
                    elements[i].setMyText(node, text);
                }
                changed = true;
            }
        }
        // The float is hidden before the tree is drawn again.
        turnOff();
        if (changed) {
            lingTree.importantChanges = true;
            canvas.updateView();
        }
    }

    void textField_actionPerformed(ActionEvent e) {
        updateLingTree();
    }

    /**
     * a field grows with what is typed into it, so the whole text stays in sight
     */
    void textField_textChanged() {
        // setText in showNode also lands here; the fields are placed there anyway, after all texts
        // are set.
        if (showing) {
            placeTextFields();
        }
    }
}
