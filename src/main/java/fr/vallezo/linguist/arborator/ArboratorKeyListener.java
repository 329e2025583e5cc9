package fr.vallezo.linguist.arborator;

import java.awt.event.KeyAdapter;

// SKELETON - to be written
public class ArboratorKeyListener extends KeyAdapter {
    public ArboratorKeyListener(ArboratorCanvas canvas) {}
}
