/*
 * Drives the canvas's in-place editing fields through a real window on the sample sentence. Each
 * test opens a fresh EditorWindow and takes the float's four text fields. It puts the float on a
 * node, either by a robot click or by calling turnOn the way the click listener does. It then
 * edits the fields and closes the float with Enter or with a press beside the tree. The checks
 * cover where the fields sit against the drawn node, the attributes written back, the redrawn
 * texts, the saved flag, and how the fields follow zoom, scroll and a style change.
 */
package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The text fields over a clicked node of the tree editor's canvas.
 */
public class EditFloatTest {
    EditorWindow w;
    EditFloat editFloat;
    JTextField name, cat, relation, comm;   // the fields of the elements, in their order

    @Before
    public void open() throws Exception {
        w = new EditorWindow();
        editFloat = w.canvas.editFloat;
        // The fields are fetched once per test, and a style change replaces the name field, so the
        // zoom and style test fetches index 0 again afterwards.
        name = editFloat.textFields[0];
        cat = editFloat.textFields[1];
        relation = editFloat.textFields[2];
        comm = editFloat.textFields[3];
    }

    @After
    public void close() throws Exception {
        w.close();
    }

    @Test
    public void clickOnAWordThenEnterWritesTheTypedName() throws Exception {
        Point p = w.click("chat");
        // The robot click reaches the canvas asynchronously, so this polls up to 100 times 50 ms,
        // about 5 seconds, for the float to appear; the empty task on the next line then flushes
        // events already queued, so the fields are laid out before they are measured.
        for (int i = 0; i < 100 && !editFloat.showing; i++)
            Thread.sleep(50);
        EditorWindow.onEdt(new Runnable() { public void run() {} });

        assertTrue(editFloat.showing);
        assertSame(w.node("chat"), w.tree.selected);
        assertEquals("chat", name.getText());
        // The name field must cover the clicked point, the category sits to its right, and the
        // relation's bottom edge is no lower than the name's top.
        assertTrue(name.isShowing() && name.getBounds().contains(p));
        assertEquals("N", cat.getText());
        assertTrue(cat.isShowing() && cat.getX() >= name.getX() + name.getWidth());
        assertEquals("subj", relation.getText());
        assertTrue(relation.isShowing() && relation.getY() + relation.getHeight() <= name.getY());
        assertFalse(comm.isVisible());              // comm is hidden in dependency trees

        // The edit and its commit run on the event thread, as a real Enter would; the commit
        // starts a redraw, which waitDrawn awaits before the checks.
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                name.setText("cat");
                name.postActionEvent();             // Enter
            }
        });
        w.waitDrawn();
        assertFalse(editFloat.showing);
        assertEquals("cat", w.tree.rootNode.getChild("word").getAttributeValue("name"));
        assertTrue(w.drawnTexts().contains("cat") && !w.drawnTexts().contains("chat"));
        assertFalse(w.tree.saved);
    }

    @Test
    public void clickElsewhereCommitsAndAnEmptiedFieldTakesTheDefaultText() throws Exception {
        turnOn("souris");
        assertEquals("obj", relation.getText());
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                cat.setText("");
                relation.setText("dobj");
            }
        });
        // The press at canvas point (500, 500) falls beside the tree, and it commits the typed
        // values just as Enter does.
        clickBeside();
        w.waitDrawn();
        assertFalse(editFloat.showing);
        assertEquals("noun", w.node("souris").getAttributeValue("cat"));
        assertEquals("dobj", w.node("souris").getAttributeValue("relation"));
        assertTrue(w.drawnTexts().contains("noun") && w.drawnTexts().contains("dobj"));
        // an emptied name falls back to the name element's default
        turnOn("le");
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                name.setText("");
                name.postActionEvent();
            }
        });
        w.waitDrawn();
        // After "le" is renamed from an emptied field, the node now called "word" is found and is
        // listed as chat's only daughter, so the default landed on the right node.
        assertEquals("word", w.node("word").getAttributeValue("name"));
        assertEquals("word", w.kids("chat"));
        // nothing typed: the float goes, the drawing stays
        Document drawing = w.canvas.getSVGDocument();
        turnOn("la");
        clickBeside();
        assertFalse(editFloat.showing);
        assertFalse(w.canvas.updating);
        assertSame(drawing, w.canvas.getSVGDocument());
    }

    @Test
    public void fieldsFollowZoomAndScrollAndANewStyle() throws Exception {
        turnOn("mange");
        final Rectangle before = name.getBounds();
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                w.canvas.zoom(2);
            }
        });
        Rectangle zoomed = name.getBounds();
        assertTrue(editFloat.showing);
        // Doubling the zoom must widen the field by more than half, which leaves room for
        // rounding: a width of 60 must become more than 90.
        assertTrue(zoomed.width > before.width * 3 / 2);
        assertTrue(name.getFont().getSize2D() > 20);
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                w.canvas.scrollUpDown(30);
            }
        });
        // Scrolling by 30 must shift the field down by exactly 30 pixels from its zoomed place.
        assertEquals(zoomed.y + 30, name.getY());
        // a new style brings a new name element, and new fields for it
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                w.canvas.setStyle("igor");
            }
        });
        w.waitDrawn();
        assertFalse(editFloat.showing);
        assertNotSame(name, editFloat.textFields[0]);
        name = editFloat.textFields[0];
        turnOn("chat");
        // The new name element's rectangle is in drawing coordinates, so it goes through the
        // rendering transform before its centre is compared with the field's bounds.
        Rectangle drawn = (Rectangle) w.tree.look.nodeElements[0].getCoordinateMap().get(w.node("chat"));
        Rectangle onCanvas = w.canvas.getRenderingTransform().createTransformedShape(drawn).getBounds();
        assertTrue(name.isShowing() && name.getBounds().contains(onCanvas.getCenterX(), onCanvas.getCenterY()));
    }

    /** as the canvas's click listener does after a click on the node */
    void turnOn(final String node) throws Exception {
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                // The selection is set before turnOn is called, in the same order as the click
                // path.
                w.tree.selected = w.node(node);
                editFloat.turnOn(w.tree, w.canvas.getRenderingTransform());
            }
        });
        assertTrue(editFloat.showing);
    }

    /** a left click on the canvas beside the tree */
    void clickBeside() throws Exception {
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                // A single button-1 press with click count 1 that is not a popup trigger,
                // dispatched straight to the canvas without a robot.
                w.canvas.dispatchEvent(new MouseEvent(w.canvas, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 500, 500, 1, false,
                    MouseEvent.BUTTON1));
            }
        });
    }
}
