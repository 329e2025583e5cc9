package fr.vallezo.linguist.arborator;

import java.util.ResourceBundle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jdom.Element;

/** operation to undo moving nodes to the left*/

public class MoveLeft extends AbstractUndoableEdit {
    static ResourceBundle res=ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");
    private LingTree lingTree;
    private Element selected;
    
    /** Create a new undoable MoveLeft operation from tree and node*/
    
    public MoveLeft(LingTree t, Element sel) {
        lingTree=t;
        selected=sel;
    }
    
    /** undo the operation */
    
    public void undo() throws CannotUndoException {
        // Restores the moved node as the tree's selection so that moveRight acts on it rather than
        // on whatever is selected now.
        lingTree.selected=selected;
        lingTree.moveRight();
    }
    
    /** redo the operation */
    
    public void redo() throws CannotRedoException {
        // Restores the moved node as the selection, as undo does, since another node may have
        // been selected since. The node is then re-read so a later undo targets it.
        lingTree.selected=selected;
        lingTree.moveLeft();
        selected=lingTree.selected;
    }
    
    public boolean canUndo() {
        return true;
    }
    
    public boolean canRedo() {
        return true;
    }
    
    /**
     * The name is built from bundle text around the node's name, so both keys must exist.
     */
    public String getPresentationName() {
        return res.getString("Move") + lingTree.getNodeName(selected) + res.getString("to_the_left");
    }
}
