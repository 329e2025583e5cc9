/*
 * Tests the canvas's file keeper with the canvas in a bare JFrame: loading, saving, the
 * recent-file list kept in preferences, stepping through the tree files of a folder, SVG and WMF
 * export, warnings on unreadable files, and the extension filter. Every sample tree is a copy of
 * one resource, placed in a JUnit temporary folder under the name a test needs. File choosers and
 * warning boxes are modal, so answer starts the action with invokeLater and polls the open windows
 * from the test thread until one holding the wanted component shows. It then answers that window
 * on the event thread and waits on a latch for the action to return.
 */
package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import fr.vallezo.linguist.depLin.DepLinFrame_WarnBox;

import net.arnx.wmf2svg.gdi.svg.SvgGdi;
import net.arnx.wmf2svg.gdi.wmf.WmfParser;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file keeper of a canvas in a plain JFrame, as the main window has them: no tree editor
 * window and no file bar. Choosers and warnings are answered as a user would.
 */
public class ArboratorFileKeeperTest {

    /**
     * The rule gives each test a new folder and deletes it afterwards, so the sample copies and
     * exports never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    JFrame jframe;
    ArboratorCanvas canvas;
    ArboratorFileKeeper keeper;

    @Before
    public void showCanvas() throws Exception {
        // The frame is built and shown on the event thread, and invokeAndWait returns only once
        // that is done.
        SwingUtilities.invokeAndWait(() -> {
            jframe = new JFrame();
            canvas = new ArboratorCanvas(null, true, true, jframe);
            jframe.getContentPane().add(canvas);
            jframe.setSize(600, 400);
            jframe.setVisible(true);
        });
        // The keeper belongs to the canvas, so it is fetched only after the canvas exists.
        keeper = canvas.fileKeeper;
    }

    @After
    public void closeCanvas() throws Exception {
        SwingUtilities.invokeAndWait(() -> jframe.dispose());
    }

    @Test
    public void savedChangesComeBackAndNewTreesGoToSaveAs() throws Exception {
        File file = sample("sentence.dep.xml");
        EditorWindow.onEdt(() -> keeper.loadFile(file));
        assertEquals("mange", canvas.lingTree.rootNode.getAttributeValue("name"));
        // These edits go straight to the elements, past the actions, so the test marks the tree
        // unsaved itself; save has to set the flag back.
        canvas.lingTree.rootNode.setAttribute("name", "dort");
        canvas.lingTree.getRootElement().setAttribute("levelHeight", "77");
        canvas.lingTree.saved = false;
        EditorWindow.onEdt(() -> keeper.save());
        assertTrue(canvas.lingTree.saved);
        // Reloading reads the file from disk, so the new name and levelHeight prove the save wrote
        // them.
        EditorWindow.onEdt(() -> keeper.loadFile(file));
        assertEquals("dort", canvas.lingTree.rootNode.getAttributeValue("name"));
        assertEquals("77", canvas.lingTree.getRootElement().getAttributeValue("levelHeight"));
        assertEquals(2, canvas.lingTree.rootNode.getChildren("word").size());

        // a new tree has one word and no file: Save asks for one, and ".xml" is added to the name
        EditorWindow.onEdt(() -> keeper.newTree());
        assertEquals("lingtree", canvas.lingTree.getRootElement().getName());
        assertEquals("word", canvas.lingTree.rootNode.getName());
        // The chooser is answered with a name that has no extension; the save is expected in
        // new.xml, which also heads the recent list.
        answerChooser(() -> keeper.save(), new File(folder.getRoot(), "new"));
        Element saved = new SAXBuilder().build(new File(folder.getRoot(), "new.xml")).getRootElement();
        assertEquals(1, saved.getChildren("word").size());
        assertEquals("new.xml", keeper.treeFile.getName());
        assertEquals("new.xml", keeper.prefs.getTreeFileList().get(0));
    }

    @Test
    public void recentListIsKeptAcrossRunsAndLoadsByNumber() throws Exception {
        File a = sample("a.xml");
        File b = sample("b.tag");
        EditorWindow.onEdt(() -> keeper.loadFile(a));
        EditorWindow.onEdt(() -> keeper.loadFile(b));
        // Loading a again after b puts it back at the head of the list, with b second.
        EditorWindow.onEdt(() -> keeper.loadFile(a));
        assertEquals("a.xml", keeper.prefs.getTreeFileList().get(0));
        assertEquals("b.tag", keeper.prefs.getTreeFileList().get(1));
        // as read by the next run
        assertEquals(keeper.prefs.getTreeFileList(),
                     new ArboratorFileKeeper.TreeFilePreferences().getTreeFileList());

        // Number 1 is the second entry, b; loading it moves b to the head of the list.
        EditorWindow.onEdt(() -> keeper.loadFileByNumber(1));
        assertEquals(b.getAbsoluteFile(), keeper.treeFile);
        assertEquals("b.tag", keeper.prefs.getTreeFileList().get(0));
        LingTree shown = canvas.lingTree;
        // With -1 no file is loaded, and the canvas keeps the very tree it showed.
        EditorWindow.onEdt(() -> keeper.loadFileByNumber(-1));
        assertSame(shown, canvas.lingTree);
    }

    @Test
    public void nextAndPreviousWalkTheTreeFilesOfTheFolder() throws Exception {
        File a = sample("a.xml");
        sample("b.xml");
        sample("c.tag");
        // Four files, but notes.txt is not a tree file, so only three can be visited.
        sample("notes.txt");
        EditorWindow.onEdt(() -> keeper.loadFile(a));
        HashSet seen = new HashSet();
        File before = null;
        // Three steps forward from a visit three different files and end on a again, so the walk
        // wraps around the folder; before holds the file shown just before the last step.
        for (int i = 0; i < 3; i++) {
            seen.add(keeper.treeFile.getName());
            before = keeper.treeFile;
            EditorWindow.onEdt(() -> keeper.nextprevload(1));
        }
        assertEquals(3, seen.size());
        assertFalse(seen.contains("notes.txt"));
        assertEquals(a.getAbsoluteFile(), keeper.treeFile);
        // One step back from a returns to that file, so the backward walk wraps too.
        EditorWindow.onEdt(() -> keeper.nextprevload(-1));
        assertEquals(before, keeper.treeFile);
    }

    @Test
    public void exportsWriteTheDrawingAsSvgAndWmf() throws Exception {
        File file = sample("sentence.dep.xml");
        EditorWindow.onEdt(() -> keeper.loadFile(file));
        // Both exports are taken only after the Batik rendering is done.
        waitForDrawing();
        // The name is given without an extension, and the SVG is expected in tree.svg.
        answerChooser(() -> keeper.export(), new File(folder.getRoot(), "tree"));
        Element svg = new SAXBuilder().build(new File(folder.getRoot(), "tree.svg")).getRootElement();
        assertEquals("svg", svg.getName());
        assertEquals("http://www.w3.org/2000/svg", svg.getNamespaceURI());
        String svgText = new String(Files.readAllBytes(new File(folder.getRoot(), "tree.svg").toPath()), "UTF-8");
        assertTrue(svgText.contains("souris"));

        answerChooser(() -> keeper.wmfExport(), new File(folder.getRoot(), "tree.wmf"));
        byte[] wmf = Files.readAllBytes(new File(folder.getRoot(), "tree.wmf").toPath());
        // the placeable metafile key, 0x9AC6CDD7, little-endian
        assertArrayEquals(new byte[] {(byte) 0xD7, (byte) 0xCD, (byte) 0xC6, (byte) 0x9A},
                          new byte[] {wmf[0], wmf[1], wmf[2], wmf[3]});
        // The WMF is parsed back into SVG with wmf2svg to check that the word text survived the
        // export.
        SvgGdi gdi = new SvgGdi();
        new WmfParser().parse(new FileInputStream(new File(folder.getRoot(), "tree.wmf")), gdi);
        assertTrue(gdi.getDocument().getDocumentElement().getTextContent().contains("souris"));
        // exporting is no change to the tree
        assertTrue(canvas.lingTree.saved);
    }

    @Test
    public void aFileThatCannotBeReadWarnsAndLeavesNoTree() throws Exception {
        File missing = new File(folder.getRoot(), "missing.xml");
        // The warning text names the file that could not be read.
        assertEquals("Cannot read the tree file " + missing, answerWarning(() -> keeper.loadFile(missing)));
        assertNull(canvas.lingTree);

        File good = sample("sentence.dep.xml");
        EditorWindow.onEdt(() -> keeper.loadFile(good));
        File broken = folder.newFile("broken.xml");
        // The word element is never closed, so this file is not well-formed XML.
        Files.write(broken.toPath(), "<lingtree><word name=\"x\"></lingtree>".getBytes("UTF-8"));
        File noWord = folder.newFile("noword.xml");
        // Well-formed, but with no word element in it.
        Files.write(noWord.toPath(), "<lingtree type=\"dependency\"/>".getBytes("UTF-8"));
        answerWarning(() -> keeper.loadFile(broken));
        // A failed load clears the canvas, even when a good tree was shown before it.
        assertNull(canvas.lingTree);
        EditorWindow.onEdt(() -> keeper.loadFile(good));
        answerWarning(() -> keeper.loadFile(noWord));
        assertNull(canvas.lingTree);
        // Failed loads change neither the current file nor the head of the recent list; both stay
        // on the last good file.
        assertEquals(good.getAbsoluteFile(), keeper.treeFile);
        assertEquals("sentence.dep.xml", keeper.prefs.getTreeFileList().get(0));
    }

    @Test
    public void theFilterAcceptsByExtensionAndFolders() throws Exception {
        // The first argument is the description; the array holds the accepted extensions.
        ArboratorFileFilter aff = new ArboratorFileFilter("xml", new String[] {"xml", "tag"});
        assertEquals("xml", aff.getDescription());
        assertTrue(aff.accept(new File("tree.xml")));
        // Extensions match whatever their case.
        assertTrue(aff.accept(new File("TREE.TAG")));
        assertFalse(aff.accept(new File("tree.xml.txt")));
        // Only the last extension counts, and a bare name with no dot is refused even when it
        // equals an extension.
        assertFalse(aff.accept(new File("xml")));
        // Folders pass whatever their name, so a chooser can still step into them.
        assertTrue(aff.accept(folder.newFolder("trees.d")));
    }

    /** a copy of the sample tree in the temporary folder, under this name */
    File sample(String name) throws Exception {
        // Each call overwrites the file if it exists; every sample has the same content, and only
        // its name differs.
        File file = new File(folder.getRoot(), name);
        Files.copy(getClass().getResourceAsStream("/samples/sentence.dep.xml"), file.toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** runs the action, waits for the window it opens, hands it to the answer, waits for the end */
    static void answer(Runnable action, Class windowKind, WindowAnswer answer) throws Exception {
        // The latch counts down only when the action returns, that is, once the modal window it
        // opened has been answered.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> { action.run(); done.countDown(); });
        Window window = null;
        // Polls every 50 ms, up to 200 times (about ten seconds), for a showing window that
        // contains a component of the wanted kind; the last such window found is used.
        for (int i = 0; i < 200 && window == null; i++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j].isShowing() && find(windows[j], windowKind) != null)
                    window = windows[j];
        }
        Window shown = window;
        EditorWindow.onEdt(() -> answer.answer(shown));
        // The action is given 20 seconds to return after the answer.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    interface WindowAnswer {
        void answer(Window window);
    }

    /** picks the file in the chooser the action opens */
    static void answerChooser(Runnable action, File file) throws Exception {
        answer(action, JFileChooser.class, window -> {
            // Setting the file and approving it does what typing a name and pressing the approve
            // button would.
            JFileChooser fc = (JFileChooser) find(window, JFileChooser.class);
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** closes the warning the action shows and returns its text */
    static String answerWarning(Runnable action) throws Exception {
        // A one-slot array, so that the answer, run on the event thread, can hand back the text.
        String[] text = new String[1];
        answer(action, DepLinFrame_WarnBox.class, window -> {
            text[0] = labelText(window);
            window.dispose();
        });
        return text[0];
    }

    static String labelText(Component c) {
        // Joins the texts of every JLabel in the tree of components, the parent's first and then
        // its children's in order; a component with no labels gives an empty string.
        String text = (c instanceof JLabel) ? ((JLabel) c).getText() : "";
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                text += labelText(children[i]);
        }
        return text;
    }

    static Component find(Component c, Class kind) {
        // A depth-first search that checks the component itself before its children and returns
        // the first match, or null.
        if (kind.isInstance(c))
            return c;
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component found = find(children[i], kind);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Batik renders in its own threads: the canvas clears updating when the drawing is shown */
    void waitForDrawing() throws Exception {
        // Polls every 50 ms, up to 200 times, until a document is shown and the canvas has cleared
        // updating.
        for (int i = 0; i < 200 && (canvas.updating || canvas.getSVGDocument() == null); i++)
            Thread.sleep(50);
        assertFalse(canvas.updating);
    }
}
