package fr.vallezo.linguist.arborator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// SKELETON - to be written
public class ArboratorFileFilter extends FileFilter {
    public ArboratorFileFilter(String description, String[] extensions) {}
    public boolean accept(File f) { return true; }
    public String getDescription() { return ""; }
}
