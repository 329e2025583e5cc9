package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.NodeList;

/**
 * A tree editor window on the sample sentence "le chat mange la souris" (mange: chat (le),
 * souris (la)), as the tests of the editing jobs use it.
 */
class EditorWindow {
    ArboratorFrame frame;
    ArboratorCanvas canvas;
    LingTree tree;

    EditorWindow() throws Exception {
        // The tree is read off the event thread; only the frame is built on it.
        tree = new LingTree(new SAXBuilder().build(
            EditorWindow.class.getResourceAsStream("/samples/sentence.dep.xml")));
        onEdt(new Runnable() {
            public void run() {
                frame = new ArboratorFrame(tree);
                frame.setLocation(0, 0);
                frame.setVisible(true);
            }
        });
        // canvas is read after invokeAndWait returns, so the frame set on the event thread is
        // visible here.
        canvas = frame.canvas;
        waitDrawn();
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** waits until the canvas has shown the tree as it is now */
    void waitDrawn() throws Exception {
        // Poll up to 10 s (200 × 50 ms) until no redraw is running and a document exists.
        for (int i = 0; i < 200 && (canvas.updating || canvas.getSVGDocument() == null); i++)
            Thread.sleep(50);
        assertTrue("drawn", !canvas.updating && canvas.getSVGDocument() != null);
        // Then the event queue is flushed so that work queued by the new drawing has run.
        onEdt(new Runnable() { public void run() {} });
    }

    void close() throws Exception {
        onEdt(new Runnable() { public void run() { frame.dispose(); } });
    }

    /** the first node named so, in document order */
    Element node(String name) {
        // Unlike goodChildren, this walks every child element, depth first with the parent before
        // its children. It gives null when no element has the name.
        return find(tree.rootNode, name);
    }

    Element find(Element e, String name) {
        if (name.equals(e.getAttributeValue("name")))
            return e;
        for (Iterator i = e.getChildren().iterator(); i.hasNext();) {
            Element found = find((Element) i.next(), name);
            if (found != null)
                return found;
        }
        return null;
    }

    /** the names of the daughters, as "chat souris" */
    String kids(String name) {
        StringBuffer sb = new StringBuffer();
        List kids = tree.goodChildren(node(name));
        for (int i = 0; i < kids.size(); i++)
            sb.append(i == 0 ? "" : " ").append(((Element) kids.get(i)).getAttributeValue("name"));
        return sb.toString();
    }

    /** a real click on the middle of the drawn name of the node; gives the point on the canvas */
    Point click(String name) throws Exception {
        // The centre is taken in drawing coordinates and mapped by the rendering transform, so
        // zoom and scroll are included.
        Rectangle drawn = (Rectangle) tree.look.nodeElements[0].getCoordinateMap().get(node(name));
        Point p = new Point((int) drawn.getCenterX(), (int) drawn.getCenterY());
        canvas.getRenderingTransform().transform(p, p);
        Point onScreen = canvas.getLocationOnScreen();
        // Robot moves the real pointer, so this needs a display and the canvas uncovered at that
        // spot.
        Robot robot = new Robot();
        robot.mouseMove(onScreen.x + p.x, onScreen.y + p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        return p;
    }

    /** the texts drawn on the canvas */
    List drawnTexts() {
        List texts = new ArrayList();
        NodeList nl = canvas.getSVGDocument().getElementsByTagName("text");
        for (int i = 0; i < nl.getLength(); i++)
            texts.add(nl.item(i).getTextContent());
        return texts;
    }

    /** selects the node as a click on it does, and opens the popup menu's enabling */
    void select(final String name) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                tree.selected = node(name);
                canvas.popupMenu.prepareToPopup();
            }
        });
    }

    /** fires a popup menu item as a user's choice does, then waits for the drawing */
    void choose(final javax.swing.JMenuItem item) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Enabling is recomputed just before the click so the item matches the current
                // selection; doClick(0) clicks with no pressed delay.
                canvas.popupMenu.prepareToPopup();
                item.doClick(0);
            }
        });
        waitDrawn();
    }
}
