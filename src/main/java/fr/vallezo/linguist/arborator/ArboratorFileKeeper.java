package fr.vallezo.linguist.arborator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.svg.SVGDocument;

/**
 * Reads and writes the trees of a canvas: opening, saving, the list of recently opened tree
 * files, the next or previous tree file of the folder, and the SVG and WMF exports and printing
 * of the drawing. It works with or without a tree editor window around the canvas: the main
 * window's canvases have no ArboratorFrame and no file bar.
 */
public class ArboratorFileKeeper {
    static ResourceBundle res = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");

    ArboratorFilePanel fileBar;    // null for the main window's canvases
    ArboratorCanvas canvas;

    public TreeFilePreferences prefs = new TreeFilePreferences();

    File treeFile;                 // the file of the tree shown, null for a new tree
    File currentDir;               // the folder of the last tree file opened or saved

    SAXBuilder saxBuilder = new SAXBuilder();

    /**
     * Of the tree editor window, only its file bar is used; both are null for the main window's
     * canvases.
     */
    public ArboratorFileKeeper(ArboratorFrame frame, ArboratorFilePanel fileBar, ArboratorCanvas canvas) {
        this.fileBar = fileBar;
        this.canvas = canvas;
        // no external entities in the tree files
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    /**
     * asks for a tree file and loads it; the chooser starts in the folder of the last tree file,
     * or in the file bar's arborHome
     */
    public void loadFile() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(res.getString("Open"));
        fc.setCurrentDirectory(getCurrentDir());
        fc.setFileFilter(new ArboratorFileFilter(res.getString("tree_files"),
                                                 new ArboratorFilenameFilter().extensions));
        if (fc.showOpenDialog(canvas) == JFileChooser.APPROVE_OPTION) {
            loadFile(fc.getSelectedFile());
        }
    }

    /**
     * reads the file into a new LingTree and shows it. A file that cannot be read is warned
     * about and leaves the canvas without a tree, which its callers check for.
     */
    public void loadFile(File file) {
        LingTree lingTree;
        try {
            // Any failure, whether reading, parsing or building the LingTree, lands in the catch
            // below.
            lingTree = new LingTree(saxBuilder.build(file));
        } catch (Exception ex) {
            ex.printStackTrace();
            // The tree file and the recent list stay as they were, since setTreeFile is not
            // reached.
            canvas.lingTree = null;
            canvas.warn(res.getString("cannot_read_") + file);
            return;
        }
        canvas.lingTree = lingTree;
        // The look is settled before the tree is first drawn.
        canvas.checkIfLookHasToBeApplied();
        canvas.showNewTree();
        // Only after a successful read, so an unreadable file never joins the recent list.
        setTreeFile(file);
    }

    /**
     * loads the entry of the recent list at this index (the file bar's box lists the same
     * entries in the same order); -1, nothing selected, loads nothing
     */
    public void loadFileByNumber(int number) {
        if (number < 0) {
            return;
        }
        // The index must be within the list; the file bar's box, built from the same list, only
        // gives such indexes.
        loadFile(prefs.getFileFromNumber(number));
    }

    /**
     * loads the next (+1) or previous (-1) tree file of the folder of the tree shown
     */
    public void nextprevload(int plusOrMinus) {
        // a new tree has no folder to walk
        if (treeFile == null) {
            return;
        }
        loadFile(new ArboratorFilenameFilter().getNextPrevFile(treeFile, plusOrMinus));
    }

    /**
     * writes the tree to its file; a tree that has no file yet asks for one
     */
    public void save() {
        // an editor started without a tree has nothing to save, export or print
        if (canvas.lingTree == null) {
            return;
        }
        if (treeFile == null) {
            // saveAs writes the tree and, on success, gives it its file, so the next save writes
            // without asking.
            saveAs();
            return;
        }
        writeTree(treeFile);
    }

    /**
     * asks for a file and writes the tree to it; a name without a tree file extension gets
     * ".xml"
     */
    public void saveAs() {
        if (canvas.lingTree == null) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(res.getString("Save_as_"));
        fc.setCurrentDirectory(getCurrentDir());
        if (treeFile != null) {
            fc.setSelectedFile(treeFile);
        }
        ArboratorFileFilter aff = new ArboratorFileFilter(res.getString("tree_files"),
                                                          new ArboratorFilenameFilter().extensions);
        fc.setFileFilter(aff);
        if (fc.showSaveDialog(canvas) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // Accepted names keep their case: "tree.XML" is kept, while "tree" becomes "tree.xml".
            if (!aff.accept(file)) {
                file = new File(file.getAbsolutePath() + ".xml");
            }
            // A failed write leaves the tree file and the recent list unchanged.
            if (writeTree(file)) {
                setTreeFile(file);
            }
        }
    }

    /**
     * shows a new tree of one word, which has no file yet; the word gets the look's default
     * text, as a word without text shows nothing to click on
     */
    public void newTree() {
        Element root = new Element("lingtree");
        root.addContent(new Element("word"));
        canvas.lingTree = new LingTree(new Document(root));
        canvas.lingTree.look.nodeElements[0].setDefaultText(canvas.lingTree.rootNode);
        // Without a file, save asks for one and nextprevload does nothing; currentDir is kept, so
        // the choosers still start in the last folder.
        treeFile = null;
        if (fileBar != null) {
            fileBar.treeFile = null;
        }
        canvas.checkIfLookHasToBeApplied();
        canvas.showNewTree();
    }

    /**
     * asks for a file and writes the drawing shown as SVG into it
     */
    public void export() {
        if (canvas.lingTree == null) {
            return;
        }
        File file = chooseExportFile("svg");
        if (file == null) {
            return;
        }
        try {
            // The encoding is named, so the SVG file does not depend on the platform's default.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            DOMUtilities.writeDocument(canvas.getSVGDocument(), writer);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            canvas.warn(res.getString("cannot_write_") + file);
        }
    }

    /**
     * asks for a file and writes the drawing as a Windows metafile into it
     */
    public void wmfExport() {
        if (canvas.lingTree == null) {
            return;
        }
        File file = chooseExportFile("wmf");
        if (file == null) {
            return;
        }
        // Without this redraw, getWMF would give the recording of an earlier drawing.
        drawShownTree();
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            canvas.lingTree.getWMF().write(outStream);
            outStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            canvas.warn(res.getString("cannot_write_") + file);
        }
    }

    /**
     * prints the drawing shown, after the system's printer dialog
     */
    public void print() {
        if (canvas.lingTree == null) {
            return;
        }
        // The transcoder builds its own rendering of the document, so it gets a copy: the
        // canvas keeps using the one it shows.
        SVGDocument svgdoc = canvas.getSVGDocument();
        PrintTranscoder printTranscoder = new PrintTranscoder();
        // The printer dialog opens during print(), not during transcode.
        printTranscoder.addTranscodingHint(PrintTranscoder.KEY_SHOW_PRINTER_DIALOG, Boolean.TRUE);
        try {
            printTranscoder.transcode(new TranscoderInput(
                DOMUtilities.deepCloneDocument(svgdoc, svgdoc.getImplementation())), null);
            printTranscoder.print();
        } catch (Exception ex) {
            ex.printStackTrace();
            canvas.warn(res.getString("cannot_print_"));
        }
    }

    /**
     * Writes the tree with the look's settings, which are kept in its root's attributes, and
     * marks it saved. Needed by save and saveAs.
     */
    boolean writeTree(File file) {
        // the text still being typed in the edit float belongs to the tree
        canvas.editFloat.updateLingTree();
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            XMLOutputter out = new XMLOutputter();
            // Whitespace-only text, such as the indentation a file read back carries, is dropped,
            // so repeated saves do not pile indentation on indentation.
            out.setTrimAllWhite(true);
            out.setNewlines(true);
            out.setIndent("  ");
            out.output(canvas.lingTree, outStream);
            outStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            canvas.warn(res.getString("cannot_write_") + file);
            return false;
        }
        // Set only once the file is written and closed; ArboratorFrame.exit relies on this to know
        // whether the tree was saved.
        canvas.lingTree.saved = true;
        return true;
    }

    /**
     * The tree shown is now the one of this file: the file heads the recent list, and the file
     * bar shows the list. Needed by loadFile and saveAs.
     */
    void setTreeFile(File file) {
        // absolute, so that its folder is known to nextprevload
        treeFile = file.getAbsoluteFile();
        currentDir = treeFile.getParentFile();
        // This rewrites the preferences file at every open and every saveAs.
        prefs.addFile(treeFile);
        if (fileBar != null) {
            fileBar.treeFile = treeFile;
            // The box is refreshed after prefs.addFile, so it shows the new order with this file
            // first.
            fileBar.updateTreeNameBox();
        }
    }

    /**
     * the folder of the last tree file, else the file bar's arborHome, else the working
     * directory. Needed by the choosers.
     */
    File getCurrentDir() {
        if (currentDir != null) {
            return currentDir;
        }
        if (fileBar != null) {
            return fileBar.arborHome;
        }
        // "." is the working directory, which is also where the preferences file lives.
        return new File(".");
    }

    /**
     * asks for the file of an export with this extension, which is added to a name that lacks
     * it; null when cancelled. Needed by export and wmfExport.
     */
    File chooseExportFile(String extension) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(res.getString("Export"));
        fc.setCurrentDirectory(getCurrentDir());
        String[] extensions = { extension };
        ArboratorFileFilter aff = new ArboratorFileFilter(extension, extensions);
        fc.setFileFilter(aff);
        if (fc.showSaveDialog(canvas) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = fc.getSelectedFile();
        if (!aff.accept(file)) {
            // For example, "tree" becomes "tree.svg"; "tree.SVG" passes as it is.
            file = new File(file.getAbsolutePath() + "." + extension);
        }
        return file;
    }

    /**
     * Draws the tree shown once more, in the layout it is shown with, so that LingTree.getWMF
     * gives a new recording of it. Without a new layout the canvas's drawing stays the one the
     * tree's node map knows, and the tree is not marked changed. Needed by wmfExport.
     */
    void drawShownTree() {
        boolean importantChanges = canvas.lingTree.importantChanges;
        canvas.lingTree.importantChanges = false;
        canvas.lingTree.getSVG();
        // The flag is restored, so a change that has not yet been drawn still gets its new layout
        // at the next drawing.
        canvas.lingTree.importantChanges = importantChanges;
    }

    /**
     * The recently opened tree files, most recent first, kept in Arborator.preferences in the
     * working directory in the manner of DepLinPreferences (whose lists are the main window's
     * kinds of files): each entry is a file URI, and there are at most maxFileNumber of them.
     */
    public static class TreeFilePreferences {
        File prefFile = new File("Arborator.preferences");
        /**
         * Older entries beyond this count are dropped at the next addFile.
         */
        int maxFileNumber = 100;
        ArrayList treeFileList;

        public TreeFilePreferences() {
            treeFileList = readTreeFileList();
        }

        /**
         * the names of the files, for the file bar's box, in the order of the list
         */
        public ArrayList getTreeFileList() {
            ArrayList nameList = new ArrayList();
            Iterator i = treeFileList.iterator();
            while (i.hasNext()) {
                nameList.add(new File(URI.create(i.next().toString())).getName());
            }
            return nameList;
        }

        File getFileFromNumber(int number) {
            // The index runs from 0 to the list's size minus 1, with 0 the most recent file.
            return new File(URI.create(treeFileList.get(number).toString()));
        }

        /**
         * Puts the file at the head of the list and writes the list. The preferences file is
         * read again first, so that what another editor has added meanwhile is kept.
         */
        void addFile(File file) {
            // The list held in memory may be older than the file; the file's list is the one that
            // gets updated.
            treeFileList = readTreeFileList();
            String uri = file.toURI().toString();
            // The same URI string appears at most once: reopening the third file moves it to the
            // head, and the list does not grow.
            treeFileList.remove(uri);
            treeFileList.add(0, uri);
            // Drops the oldest entries, from the tail.
            while (treeFileList.size() > maxFileNumber) {
                treeFileList.remove(treeFileList.size() - 1);
            }
            try {
                Element rootElement = new Element("ArboratorPreferences");
                Iterator i = treeFileList.iterator();
                while (i.hasNext()) {
                    Element ele = new Element("TreeFile");
                    ele.setAttribute("uri", i.next().toString());
                    rootElement.addContent(ele);
                }
                // The whole file is rewritten, in the working directory.
                FileOutputStream outStream = new FileOutputStream(prefFile);
                XMLOutputter out = new XMLOutputter();
                out.setNewlines(true);
                out.setIndent("  ");
                out.output(new Document(rootElement), outStream);
                outStream.close();
            } catch (Exception ex) {
                // A failed write is only printed; the list in memory is already updated and stays
                // so.
                ex.printStackTrace();
            }
        }

        /**
         * the URIs the preferences file lists, none when there is no file
         */
        ArrayList readTreeFileList() {
            ArrayList list = new ArrayList();
            // A missing file is no error: the list starts empty.
            if (!prefFile.exists()) {
                return list;
            }
            try {
                SAXBuilder saxBuilder = new SAXBuilder();
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                List treeFiles = saxBuilder.build(prefFile).getRootElement().getChildren("TreeFile");
                for (int i = 0; i < treeFiles.size(); i++) {
                    list.add(((Element) treeFiles.get(i)).getAttributeValue("uri"));
                }
            } catch (Exception ex) {
                // A file that cannot be read gives an empty list, and the next addFile writes a
                // list of one file in its place.
                ex.printStackTrace();
            }
            return list;
        }
    }
}
