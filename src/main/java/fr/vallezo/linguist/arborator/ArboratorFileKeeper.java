package fr.vallezo.linguist.arborator;

import java.io.File;
import java.util.ArrayList;

// SKELETON - to be written
public class ArboratorFileKeeper {
    public Prefs prefs = new Prefs();
    public static class Prefs { public ArrayList getTreeFileList() { return new ArrayList(); } }

    public ArboratorFileKeeper(ArboratorFrame frame, ArboratorFilePanel fileBar, ArboratorCanvas canvas) {}
    public void loadFile() {}
    public void loadFile(File file) {}
    public void loadFileByNumber(int n) {}
    public void nextprevload(int step) {}
    public void save() {}
    public void saveAs() {}
    public void newTree() {}
    public void export() {}
    public void wmfExport() {}
    public void print() {}
}
