package fr.vallezo.linguist.arborator;

import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

// SKELETON - to be written
public class EditFloat extends JPanel {
    public boolean showing;
    public EditFloat(ArboratorCanvas canvas) {}
    public void adaptSizeToCanvas() {}
    public void turnOn(LingTree lingTree, AffineTransform aff) {}
    public void turnOff() {}
    public void updateLingTree() {}
    public void initializeNewLingTree() {}
    public void makeTextFields() {}
    public void transform() {}
}
