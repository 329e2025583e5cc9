package fr.vallezo.linguist.arborator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.UndoManager;

// SKELETON - to be written
public class ArboratorActions {
    public UndoManager undoManager = new UndoManager();
    public LingTree lingTree;
    public Action removeSubtreeAction, addSubtreeAction, removeNodeAction, addNodeAction,
        moveLeftAction, moveRightAction, uorAction;

    public ArboratorActions(ArboratorCanvas canvas, LingTree lingTree, Object x) {
        this.lingTree = lingTree;
        removeSubtreeAction = addSubtreeAction = removeNodeAction = addNodeAction =
            moveLeftAction = moveRightAction = uorAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {}
            };
    }
}
