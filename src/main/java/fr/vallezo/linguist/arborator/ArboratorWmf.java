package fr.vallezo.linguist.arborator;

import java.awt.Color;

// SKELETON - to be written
public class ArboratorWmf {
    public ArboratorWmf() {}
    public int createPenIndirect(int style, int width, Color color) { return 0; }
    public void selectObject(int handle) {}
    public void deleteObject(int handle) {}
}
