package fr.vallezo.linguist.arborator;

import javax.swing.JFrame;
import javax.swing.JLabel;

// SKELETON - to be written
public class ArboratorFrame extends JFrame {
    public ArboratorFilePanel fileBar;
    public ArboratorCanvas canvas;
    public ArboratorToolBar toolBar;
    public JLabel label = new JLabel();

    public ArboratorFrame(LingTree lingTree) {
    }

    public void exit() {}
}
