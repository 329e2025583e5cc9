package fr.vallezo.linguist.arborator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: a file is accepted by its extension, as
 * ArboratorFilenameFilter reads it (lower-cased, so "A.XML" passes for "xml").
 * Folders are accepted too, so the chooser can still navigate.
 */
public class ArboratorFileFilter extends FileFilter {

    String description;

    ArboratorFilenameFilter filenameFilter = new ArboratorFilenameFilter();

    /**
     * @param description the text the chooser shows for this filter
     * @param extensions the accepted extensions, lower case and without the dot
     */
    public ArboratorFileFilter(String description, String[] extensions) {
        this.description = description;
        // These replace the default list that a new ArboratorFilenameFilter carries, which is the
        // tree files' list.
        filenameFilter.extensions = extensions;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Only the name's extension decides; the file need not exist, so a name typed in a save
        // chooser is judged the same way.
        return filenameFilter.accept(f.getParentFile(), f.getName());
    }

    public String getDescription() {
        return description;
    }
}
