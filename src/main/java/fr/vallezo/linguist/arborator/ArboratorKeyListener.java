package fr.vallezo.linguist.arborator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

/**
 * The keys of the canvas, those the popup menu's labels name: ctrl x, c, v, w, ins, num pad 4
 * and 6, ctrl s, e, g. A key clicks its popup menu item, so it does what the item does and only
 * where prepareToPopup enables the item.
 */
public class ArboratorKeyListener extends KeyAdapter {
    ArboratorCanvas canvas;

    public ArboratorKeyListener(ArboratorCanvas canvas) {
        this.canvas = canvas;
    }

    public void keyPressed(KeyEvent e) {
        // without a tree there is nothing to enable (the menu items do nothing either)
        if (canvas.lingTree == null) {
            return;
        }
        CanvasPopupMenu menu = canvas.popupMenu;
        JMenuItem item = null;
        int code = e.getKeyCode();
        // Other modifiers are not checked, so ctrl shift x cuts just like ctrl x.
        if (e.isControlDown()) {
            if (code == KeyEvent.VK_X) {
                item = menu.jMenuItem1;
            } else if (code == KeyEvent.VK_C) {
                item = menu.jMenuItem2;
            } else if (code == KeyEvent.VK_V) {
                item = menu.jMenuItem3;
            } else if (code == KeyEvent.VK_W) {
                item = menu.jMenuItem4;
            } else if (code == KeyEvent.VK_S) {
                item = menu.jMenuItem8;
            } else if (code == KeyEvent.VK_E) {
                item = menu.jMenuItem9;
            } else if (code == KeyEvent.VK_G) {
                item = menu.jMenuItem10;
            }
        } else {
            // the num pad 4 and 6 keys come as digits with num lock, as arrows without it
            boolean numPad = (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD);
            if (code == KeyEvent.VK_INSERT) {
                item = menu.jMenuItem5;
            } else if (code == KeyEvent.VK_NUMPAD4 || code == KeyEvent.VK_KP_LEFT
                       || (numPad && code == KeyEvent.VK_LEFT)) {
                item = menu.jMenuItem6;
            } else if (code == KeyEvent.VK_NUMPAD6 || code == KeyEvent.VK_KP_RIGHT
                       || (numPad && code == KeyEvent.VK_RIGHT)) {
                item = menu.jMenuItem7;
            }
        }
        // Keys without a menu item are left unconsumed for the canvas's other listeners.
        if (item == null) {
            return;
        }
        // This enables the items for the current selection, so a key obeys the same rules as the
        // menu.
        menu.prepareToPopup();
        // a disabled item does not fire
        item.doClick(0);
        // Consumed only when the key belongs to a menu item.
        e.consume();
    }
}
