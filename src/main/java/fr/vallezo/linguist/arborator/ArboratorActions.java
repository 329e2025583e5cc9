package fr.vallezo.linguist.arborator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.UndoManager;

import org.jdom.Element;

/**
 * The editing actions of an ArboratorCanvas on its lingTree (the popup menu and the keys call
 * them). Each changes the tree through LingTree's own methods, then the tree is drawn again with
 * its layout recomputed, which also marks it unsaved (LingTree.getSVG). Only the moves go into the
 * undoManager, as MoveLeft and MoveRight edits.
 */
public class ArboratorActions {
    /**
     * Only moves are recorded here; any other change empties it (treeChanged), so undo never
     * replays a move on a node that has left the tree.
     */
    public UndoManager undoManager = new UndoManager();
    public LingTree lingTree;   // null until the canvas shows a tree, then the actions are made again
    ArboratorCanvas canvas;

    /**
     * cut: the selected subtree goes to the tree's clipboard and out of the tree; the mother
     * becomes the selection
     */
    public Action removeSubtreeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Copied first, while the subtree is still in the tree; the clipboard keeps the copy
            // even when removeSubtree refuses.
            lingTree.copyToClipboard();
            if (lingTree.removeSubtree()) {
                treeChanged(false);
            }
        }
    };

    /**
     * paste: a copy of the clipboard becomes the last daughter of the selected node, and is
     * selected
     */
    public Action addSubtreeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (lingTree.copyFromClipboard()) {
                treeChanged(false);
            }
        }
    };

    /**
     * delete node: its daughters take its place under its mother
     */
    public Action removeNodeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Taken before the node leaves the tree, after which it has no mother to ask for.
            Element mother = lingTree.selected.getParent();
            if (lingTree.removeNode()) {
                // LingTree.removeNode leaves the deleted node selected; the mother is selected
                // instead, so that the next action acts on a node of the tree
                lingTree.selected = mother;
                treeChanged(false);
            }
        }
    };

    /**
     * insert new node: a new last daughter of the selected node, which is selected
     */
    public Action addNodeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (lingTree.addNewNode()) {
                treeChanged(false);
            }
        }
    };

    /**
     * The move is recorded only when moveLeft reports that it happened, so an undo always reverses
     * a real move.
     */
    public Action moveLeftAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (lingTree.moveLeft()) {
                // Recorded after the move, with the node that is selected once it has moved.
                undoManager.addEdit(new MoveLeft(lingTree, lingTree.selected));
                treeChanged(true);
            }
        }
    };

    public Action moveRightAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (lingTree.moveRight()) {
                undoManager.addEdit(new MoveRight(lingTree, lingTree.selected));
                treeChanged(true);
            }
        }
    };

    /**
     * undoes the last move, or redoes it if it has just been undone
     */
    public Action uorAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // False when no move has been recorded since the last change that was not a move.
            if (undoManager.canUndoOrRedo()) {
                undoManager.undoOrRedo();
                treeChanged(true);
            }
        }
    };

    /**
     * @param canvas the canvas that shows lingTree
     * @param lingTree the tree the actions change
     * @param x not used (every caller gives null)
     */
    public ArboratorActions(ArboratorCanvas canvas, LingTree lingTree, Object x) {
        this.canvas = canvas;
        this.lingTree = lingTree;
    }

    /**
     * redraws the changed tree with its layout recomputed. A change that is not a move forgets the
     * recorded moves: the nodes they name may be gone from the tree.
     */
    void treeChanged(boolean move) {
        if (!move) {
            undoManager.discardAllEdits();
        }
        // This flag makes the redraw lay the tree out again instead of reusing the old layout.
        lingTree.importantChanges = true;
        canvas.updateView();
    }
}
