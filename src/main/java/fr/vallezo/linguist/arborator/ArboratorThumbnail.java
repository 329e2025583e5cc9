package fr.vallezo.linguist.arborator;

import javax.swing.JComponent;

// SKELETON - to be written
public class ArboratorThumbnail extends JComponent {
    public ArboratorThumbnail(ArboratorCanvas canvas) {}
    public void updateThumbnailRenderingTransform() {}
    public void updateThumbnailGraphicsNode() {}
}
