/*
 * Drives the tree editor's canvas through its popup menu, its key presses and its action objects,
 * and checks the tree after each step with the EditorWindow helpers kids, node and drawnTexts.
 * Each test gets a new window from open and closes it in close. Within one test the steps build on
 * each other: each one starts from the tree, selection, clipboard and undo history the previous
 * step left. Keys go to the canvas as KEY_PRESSED events on the event thread, and each check waits
 * for the redraw. The SVG copy is read back from the system clipboard.
 */
package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The popup menu and keys of the tree editor's canvas, and the actions behind them.
 */
public class ArboratorActionsTest {
    /**
     * The window of the current test. The sample tree starts as mange with the daughters chat,
     * over le, and souris, over la.
     */
    EditorWindow w;
    /**
     * The canvas's popup menu; the tests fire its items through w.choose instead of showing the
     * menu.
     */
    CanvasPopupMenu menu;

    @Before
    public void open() throws Exception {
        // A new window for each test, so no tree, clipboard or undo history carries over between
        // tests.
        w = new EditorWindow();
        menu = w.canvas.popupMenu;
    }

    @After
    public void close() throws Exception {
        // JUnit runs this even after a failed test, so windows do not pile up across the run.
        w.close();
    }

    @Test
    public void menuCutsPastesCopiesDeletesInsertsAndMoves() throws Exception {
        w.select("chat");
        w.choose(menu.jMenuItem1);                  // cut
        // Cutting chat takes its whole subtree, le included, off mange and out of the drawing.
        assertEquals("souris", w.kids("mange"));
        assertFalse(w.drawnTexts().contains("chat"));
        assertFalse(w.tree.saved);

        w.select("la");
        // Paste puts the cut subtree under the selected node, so chat arrives under la with le
        // still below it.
        w.choose(menu.jMenuItem3);                  // paste under la
        assertEquals("chat", w.kids("la"));
        assertEquals("le", w.kids("chat"));
        assertTrue(w.drawnTexts().contains("chat"));

        w.select("le");
        w.choose(menu.jMenuItem2);                  // copy
        w.select("mange");
        w.choose(menu.jMenuItem3);                  // paste: a copy, the first stays
        assertEquals("souris le", w.kids("mange"));
        // The first le is still under chat after a copy of it was pasted under mange, so copying
        // does not detach the node.
        assertEquals("le", w.kids("chat"));

        w.select("souris");
        w.choose(menu.jMenuItem4);                  // delete: la goes to mange, in its place
        assertEquals("la le", w.kids("mange"));
        // After a delete, the mother of the removed node is selected, which is why the insert
        // below needs no select.
        assertSame(w.node("mange"), w.tree.selected);
        assertFalse(w.drawnTexts().contains("souris"));

        w.choose(menu.jMenuItem5);                  // insert under mange, a copy of its attributes
        assertEquals("la le mange", w.kids("mange"));
        // Two drawn texts named mange, the root's and the inserted node's, show that the insert
        // copied the name.
        assertTrue(w.drawnTexts().lastIndexOf("mange") > w.drawnTexts().indexOf("mange"));

        w.choose(menu.jMenuItem6);                  // move the new node left
        // The inserted node is still selected, so it moves from third to second place.
        assertEquals("la mange le", w.kids("mange"));
        w.select("la");
        w.choose(menu.jMenuItem7);                  // move right
        // la is first and moves one step right, past mange.
        assertEquals("mange la le", w.kids("mange"));
    }

    @Test
    public void keysDoWhatTheirMenuItemsDo() throws Exception {
        w.select("chat");
        // Ctrl X is the cut key, as jMenuItem1 is in the menu test.
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, KeyEvent.KEY_LOCATION_STANDARD);
        assertEquals("souris", w.kids("mange"));
        w.select("la");
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.KEY_LOCATION_STANDARD);
        assertEquals("chat", w.kids("la"));
        w.select("souris");
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.KEY_LOCATION_STANDARD);
        // After a copy, the tree's clipboard holds the selected node itself; in the menu test, the
        // second node appeared only when pasting.
        assertSame(w.node("souris"), w.tree.clipboard);
        // Insert, with no modifier, adds under souris a daughter also named souris, after its
        // daughter la.
        key(0, KeyEvent.VK_INSERT, KeyEvent.KEY_LOCATION_STANDARD);
        assertEquals("la souris", w.kids("souris"));
        // Num pad keys are sent with the num pad location; 4 moves the new node left, before la.
        key(0, KeyEvent.VK_NUMPAD4, KeyEvent.KEY_LOCATION_NUMPAD);
        assertEquals("souris la", w.kids("souris"));
        key(0, KeyEvent.VK_KP_RIGHT, KeyEvent.KEY_LOCATION_NUMPAD);  // num pad 6, num lock off
        assertEquals("la souris", w.kids("souris"));
        w.select("la");
        // Ctrl W removes la alone, and its daughter chat takes its place under souris.
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, KeyEvent.KEY_LOCATION_STANDARD);
        assertEquals("chat souris", w.kids("souris"));
        // The system clipboard is emptied first, so the check below proves that ctrl G wrote the
        // SVG.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_G, KeyEvent.KEY_LOCATION_STANDARD);
        assertTrue(clipboardText().startsWith("<svg"));
        // the root: ctrl x, ctrl w and the moves are refused as their menu items are
        w.select("mange");
        // With the root selected, cut, ctrl W and the num pad 6 move are all refused, so the root,
        // its daughters and the clipboard, which still holds souris, stay as they were.
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, KeyEvent.KEY_LOCATION_STANDARD);
        key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, KeyEvent.KEY_LOCATION_STANDARD);
        key(0, KeyEvent.VK_NUMPAD6, KeyEvent.KEY_LOCATION_NUMPAD);
        assertSame(w.node("mange"), w.tree.rootNode);
        assertSame(w.node("souris"), w.tree.clipboard);
        assertEquals("souris", w.kids("mange"));
    }

    @Test
    public void copySvgPutsTheDrawingsSvgTextOnTheClipboard() throws Exception {
        // jMenuItem10 copies the drawing, as SVG text, to the system clipboard.
        w.choose(menu.jMenuItem10);
        String svg = clipboardText();
        // The copied text is the failure message, so a failure shows what was copied.
        assertTrue(svg, svg.startsWith("<svg") && svg.endsWith("</svg>"));
        assertTrue(svg.contains("xmlns=\"http://www.w3.org/2000/svg\""));
        // Both a word and another drawn label are in the text, so the labels are written into the
        // SVG.
        assertTrue(svg.contains(">souris</text>") && svg.contains(">obj</text>"));
        // the drawing stays clickable and the tree unchanged
        assertTrue(w.tree.saved);
        w.click("chat");
        // The click is handled asynchronously, so the selection is polled up to 100 times, 50 ms
        // apart, about five seconds in all.
        for (int i = 0; i < 100 && w.tree.selected != w.node("chat"); i++)
            Thread.sleep(50);
        assertSame(w.node("chat"), w.tree.selected);
    }

    @Test
    public void undoAndRedoAMoveFromTheMenu() throws Exception {
        w.select("souris");
        // jMenuItem12 is the single undo and redo item; with no history yet it is off.
        assertFalse(menu.jMenuItem12.isEnabled());
        w.choose(menu.jMenuItem6);
        // souris was second and is now first.
        assertEquals("souris chat", w.kids("mange"));
        w.select("le");                             // undo acts on the moved node
        assertTrue(menu.jMenuItem12.isEnabled());
        // The item's text names the action and the moved node, and is the failure message.
        assertTrue(menu.jMenuItem12.getText(), menu.jMenuItem12.getText().startsWith("Undo Move souris"));
        w.choose(menu.jMenuItem12);
        assertEquals("chat souris", w.kids("mange"));
        // The drawing follows the undo: chat's label is again drawn before souris's.
        assertTrue(w.drawnTexts().indexOf("chat") < w.drawnTexts().indexOf("souris"));
        // Undo selects the node it moved, not the node selected before it.
        assertSame(w.node("souris"), w.tree.selected);
        w.select("le");                             // and so does redo
        assertTrue(menu.jMenuItem12.getText().startsWith("Redo Move souris to the left"));
        w.choose(menu.jMenuItem12);
        assertEquals("souris chat", w.kids("mange"));
        w.select("souris");                         // the same for a move right
        // From souris chat, a move right gives chat souris; undo brings back souris chat, and redo
        // gives chat souris again.
        w.choose(menu.jMenuItem7);
        w.select("le");
        w.choose(menu.jMenuItem12);
        assertEquals("souris chat", w.kids("mange"));
        w.select("le");
        w.choose(menu.jMenuItem12);
        assertEquals("chat souris", w.kids("mange"));
        // a change that is not a move forgets the moves: their nodes may be gone
        w.select("souris");
        // Cutting souris is not a move, so afterwards the undo item is off, as checked on the
        // root.
        w.choose(menu.jMenuItem1);
        w.select("mange");
        assertFalse(menu.jMenuItem12.isEnabled());
    }

    @Test
    public void movesKeepTheOtherChildrenOfTheMother() throws Exception {
        // The root a holds a note element before the words b and c, so its children list holds one
        // non-word.
        LingTree lt = TreeLookTest.tree("<lingtree><word name='a'><note/>"
            + "<word name='b'/><word name='c'/></word></lingtree>");
        lt.selected = TreeLookTest.node(lt, "c");
        // c moves left past b, to the first place among the word children given by goodChildren.
        assertTrue(lt.moveLeft());
        assertSame(lt.selected, lt.goodChildren(lt.rootNode).get(0));
        // The note is neither dropped nor duplicated: there are three children before and after
        // each move.
        assertEquals(3, lt.rootNode.getChildren().size());
        assertTrue(lt.moveRight());
        // moveRight brings c back to the second place among the words.
        assertSame(lt.selected, lt.goodChildren(lt.rootNode).get(1));
        assertEquals(3, lt.rootNode.getChildren().size());
    }

    @Test
    public void menuItemsAreEnabledOnlyWhereTheyCanAct() throws Exception {
        w.select("mange");                          // the root: no cut, delete or move
        // The flags follow the order in assertEnabled: cut, copy, paste, delete, insert, move
        // left, move right. On the root, only copy and insert are on.
        boolean[] root = {false, true, false, false, true, false, false};
        assertEnabled(root);
        w.select("chat");                           // paste needs a clipboard
        // On chat everything is on but paste, since nothing was copied yet; move left is on
        // although the action refuses it further down.
        assertEnabled(new boolean[] {true, true, false, true, true, true, true});
        w.choose(menu.jMenuItem2);
        w.select("chat");
        assertTrue(menu.jMenuItem3.isEnabled());
        // With no node selected, prepareToPopup is run by hand on the event thread, as showing the
        // popup would run it.
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                w.tree.selected = null;
                menu.prepareToPopup();
            }
        });
        // new boolean[7] is all false: none of the seven items acts without a selection, while
        // jMenuItem8 and jMenuItem10 stay on.
        assertEnabled(new boolean[7]);
        assertTrue(menu.jMenuItem8.isEnabled() && menu.jMenuItem10.isEnabled());
        // the actions themselves leave the root where it is
        w.select("mange");
        // Called directly, with a null event, the actions still leave the root alone: none moves
        // or deletes it, and none records an undo step.
        w.canvas.actions.moveLeftAction.actionPerformed(null);
        w.canvas.actions.removeNodeAction.actionPerformed(null);
        w.canvas.actions.removeSubtreeAction.actionPerformed(null);
        // The root element's first word child is still the tree's root node.
        assertSame(w.tree.rootNode, w.tree.rootEle.getChild("word"));
        assertEquals("chat souris", w.kids("mange"));
        assertFalse(w.canvas.actions.undoManager.canUndoOrRedo());
        // a first daughter does not move left: nothing to undo
        w.select("chat");
        // chat is the first daughter, so moving it left is refused, and no undo step is recorded.
        w.canvas.actions.moveLeftAction.actionPerformed(null);
        assertFalse(w.canvas.actions.undoManager.canUndoOrRedo());
        assertEquals("chat souris", w.kids("mange"));
    }

    /**
     * Each item's text is the failure message, so a wrong flag names its item.
     */
    void assertEnabled(boolean[] enabled) {
        javax.swing.JMenuItem[] items = {menu.jMenuItem1, menu.jMenuItem2, menu.jMenuItem3,
            menu.jMenuItem4, menu.jMenuItem5, menu.jMenuItem6, menu.jMenuItem7};
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i].getText(), enabled[i], items[i].isEnabled());
    }

    /**
     * Builds a KEY_PRESSED event with no key char and the given location, as a real key press, and
     * dispatches it to the canvas on the event thread. waitDrawn then waits for the redraw before
     * the caller checks.
     */
    void key(final int modifiers, final int code, final int location) throws Exception {
        EditorWindow.onEdt(new Runnable() {
            public void run() {
                w.canvas.dispatchEvent(new KeyEvent(w.canvas, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED, location));
            }
        });
        w.waitDrawn();
    }

    /**
     * Reads the system clipboard as plain text; the cast holds because the string flavor gives a
     * String.
     */
    String clipboardText() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard()
            .getData(DataFlavor.stringFlavor);
    }
}
