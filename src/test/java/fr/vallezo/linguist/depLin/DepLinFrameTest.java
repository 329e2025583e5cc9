/*
 * Tests the main window's two transforms, syntax to topology and topology to phonology, by driving
 * its panels, editors and dialogs much as a user would. Before each test the preferences file is
 * deleted and a temporary folder is made. A fresh frame is then built and shown on the event
 * thread. GUI work runs through edt, which waits for it, or through later, which does not. Later
 * is needed when the click opens a modal dialog, because the test thread must answer that dialog
 * with choose or closeWarning. waitFor polls for results that arrive after a dialog closes. Some
 * tests also write phrases.html, lips.rules.xml and a sounds folder in the working directory.
 */
package fr.vallezo.linguist.depLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.vallezo.linguist.arborator.ArboratorCanvas;
import fr.vallezo.linguist.arborator.ArboratorFrame;
import fr.vallezo.linguist.arborator.LingTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.svg.SVGDocument;

/** The main window's jobs, driven through its panels under Xvfb, one test per job. */
public class DepLinFrameTest {

    /**
     * Set on the event thread by setUp and read afterwards from the test thread; one test replaces
     * frame and syn with a second window.
     */
    DepLinFrame frame;
    SynTopPanel syn;
    TopPhonoPanel phono;
    /**
     * Per-test temporary folder that receives edited sample copies and every file saved through a
     * chooser.
     */
    File dir;

    interface Task { void run() throws Exception; }
    interface Check { boolean ok() throws Exception; }

    /**
     * Runs the task on the event thread and blocks until it ends. An Exception is caught inside
     * and rethrown here, so the caller sees the original exception rather than one wrapped by
     * invokeAndWait.
     */
    static void edt(final Task t) throws Exception {
        // A one-slot array, because a lambda may capture only effectively final locals but can
        // still write into an array.
        final Exception[] thrown = { null };
        SwingUtilities.invokeAndWait(() -> {
            try { t.run(); } catch (Exception e) { thrown[0] = e; }
        });
        if (thrown[0] != null) throw thrown[0];
    }

    /**
     * Queues the work and returns at once. Use it when the action opens a modal dialog, since edt
     * would block until that dialog closed and the test thread could never answer it.
     */
    static void later(Runnable r) { SwingUtilities.invokeLater(r); }

    /**
     * Polls the check every 50 ms on the test thread and fails with "timed out" once 20 seconds
     * have passed.
     */
    static void waitFor(Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    interface Is { boolean is(Component c); }

    /** The first component in c (c included) that is what is asked. */
    static Component find(Component c, Is is) {
        // Depth-first, parent before children, in getComponents order, so with several matches the
        // earliest one in that walk wins.
        if (is.is(c)) return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, is);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Waits for a showing window of the given type. Each match overwrites found, so if several are
     * showing, the last one in getWindows order is returned.
     */
    static Window showing(Class type) throws Exception {
        final Window[] found = { null };
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers the file chooser that opens with this file. */
    static void choose(File f) throws Exception {
        // Each showing dialog overwrites the slot, with null if it holds no chooser, so polling
        // ends only when the last dialog listed contains a JFileChooser.
        final JFileChooser[] fc = { null };
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) fc[0] = (JFileChooser) find(w, x -> x instanceof JFileChooser);
            return fc[0] != null;
        });
        // Selecting and approving on the event thread acts as a press of the chooser's approve
        // button. That closes the dialog and lets the code that opened it go on.
        edt(() -> { fc[0].setSelectedFile(f); fc[0].approveSelection(); });
    }

    static String closeWarning() throws Exception {
        // Waits for the warning box, then reads its label before clicking its first button,
        // because the click closes it.
        DepLinFrame_WarnBox box = (DepLinFrame_WarnBox) showing(DepLinFrame_WarnBox.class);
        String text = box.label.getText();
        edt(() -> box.button1.doClick());
        return text;
    }

    static File sample(String name) throws Exception {
        return DepLinRulesTest.sample(name);
    }

    /**
     * Copies a sample of the same name into dir, replacing every occurrence of from with to in its
     * UTF-8 text, so edits and saves never touch the sample itself.
     */
    File copy(String name, String from, String to) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new String(Files.readAllBytes(sample(name).toPath()), "UTF-8")
                .replace(from, to).getBytes("UTF-8"));
        return f;
    }

    static String text(CorrespondencePanel p) {
        // Result text is read from the first JEditorPane found inside the panel's linear text
        // area.
        return ((JEditorPane) find(p.linearTextPanel, x -> x instanceof JEditorPane)).getText();
    }

    @Before
    public void setUp() throws Exception {
        // Removed so no earlier run's file lists reach the frame about to be built.
        new File("DepLin.preferences").delete();
        dir = Files.createTempDirectory("deplin").toFile();
        edt(() -> { frame = new DepLinFrame(); frame.show(); });
        // Read after edt returns, by which time the event thread has assigned frame.
        syn = frame.synTopPanel;
        phono = frame.topPhonoPanel;
    }

    @After
    public void tearDown() throws Exception {
        // Disposes every window, including editors and dialogs a test left open, so later calls to
        // showing and choose cannot pick up a stale window.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    void useGrammar(final CorrespondencePanel p, final File grammar) throws Exception {
        // Registers the file under the panel's grammar type and refreshes the name box, as a load
        // would, but without a chooser.
        edt(() -> { frame.dpl.addFile(p.grammarType, grammar); p.updateGramNameBox(frame.dpl); });
    }

    /** The sample sentence loaded and the sample grammar applied, as the tab does it. */
    void applied() throws Exception {
        // Setting inputFile and calling loadInputFile loads the sentence without a chooser.
        edt(() -> { syn.inputFile = sample("sentence.dep.xml"); syn.loadInputFile(); });
        useGrammar(syn, sample("deptop.grammar.xml"));
        edt(() -> syn.applyGramButton.doClick());
    }

    String shown(CorrespondencePanel p) {
        // Joins the info bar text with the shown tree's root number attribute, so one string
        // checks both the label and the tree actually drawn.
        return frame.infoBar.getText() + " #" + p.outputCanvas.lingTree.getRootElement().getAttributeValue("number");
    }

    @Test
    public void syntaxToTopologyListsAndShowsEachTopology() throws Exception {
        // Queued with later because the click opens a modal chooser, which choose then answers;
        // the load happens after that, hence the waitFor.
        later(() -> syn.jButtonLoadInput.doClick());
        choose(sample("sentence.dep.xml"));
        waitFor(() -> syn.inputCanvas.lingTree != null);
        // Clearing the tree makes the next wait prove that the default-input button really reloads
        // it.
        edt(() -> syn.inputCanvas.lingTree = null);
        edt(() -> syn.jButtonLoadDefInput.doClick());
        waitFor(() -> syn.inputCanvas.lingTree != null);
        assertEquals("sentence.dep.xml", syn.fileBox.getItemAt(0));
        later(() -> syn.jButtonLoadGram.doClick());
        choose(sample("deptop.grammar.xml"));
        edt(() -> syn.applyGramButton.doClick());
        // The sample grammar yields three topologies, listed as "output n° 1" to "output n° 3"
        // under a "topologies" node.
        assertEquals(3, syn.outputRoot.getChildren().size());
        assertEquals("topologies", syn.outputJTreeRoot.getChildAt(0).toString());
        assertEquals("output n° 3", syn.outputJTreeRoot.getChildAt(0).getChildAt(2).toString());
        assertEquals("tree 1: penalty 0 #1", shown(syn));
        edt(() -> syn.nextButon.doClick());
        assertEquals("tree 2: penalty 3 #2", shown(syn));
        edt(() -> syn.prevButton.doClick());
        assertEquals("tree 1: penalty 0 #1", shown(syn));
        // Posting an action event on the number field jumps straight to output 3, as pressing
        // Enter would.
        edt(() -> { syn.numberOutputField.setText("3"); syn.numberOutputField.postActionEvent(); });
        assertEquals("tree 3: penalty 3 #3", shown(syn));
        // Selecting the second output's node in the tree shows that output too.
        edt(() -> syn.outputJTree.setSelectionPath(new TreePath(new Object[] { syn.outputJTreeRoot,
                syn.outputJTreeRoot.getChildAt(0), syn.outputJTreeRoot.getChildAt(0).getChildAt(1) })));
        assertEquals("tree 2: penalty 3 #2", shown(syn));
        // the chosen topology is the phonology tab's input
        assertEquals(syn.currentOutputTree, phono.inputCanvas.lingTree);
        // With tracing toggled, the next apply writes its trace, which tells of the 3 stories,
        // into the text panel.
        edt(() -> frame.tracingCheckMenuItem.doClick());
        edt(() -> syn.applyGramButton.doClick());
        assertTrue(text(syn).contains("The 3 topological stories"));
        // an obligatory post field is left empty by two topologies
        useGrammar(syn, copy("deptop.grammar.xml", "name=\"post\" description=\"*\"", "name=\"post\" description=\"!\""));
        edt(() -> syn.applyGramButton.doClick());
        assertEquals(1, syn.outputRoot.getChildren().size());
        // Toggling the well-formedness check lets the two topologies with an empty obligatory
        // field through again, so the count goes back from one to three.
        edt(() -> frame.applyWellFormednessCheckMenuItem.doClick());
        edt(() -> syn.applyGramButton.doClick());
        assertEquals(3, syn.outputRoot.getChildren().size());
    }

    /**
     * Picks a sort order, linearizes, then reads phrases.html from the working directory with
     * every whitespace run reduced to one space, so patterns need not care about line breaks.
     */
    String linearize(int sortIndex) throws Exception {
        edt(() -> { syn.sortBox.setSelectedIndex(sortIndex); syn.jButtonLinearize.doClick(); });
        return new String(Files.readAllBytes(new File("phrases.html").toPath()), "UTF-8").replaceAll("\\s+", " ");
    }

    @Test
    public void linearizationSortsSavesAndExports() throws Exception {
        applied();
        String html = linearize(2);
        assertTrue(html.indexOf("1. <font color='#FF0080'>{0}") < html.indexOf("{3}"));
        assertTrue(html.matches("(?s).*chat<small><font color='#AAAAAA'[^>]*><sub>theme.*"));
        assertTrue(text(syn).contains("souris"));
        // Sort index 1 lists the sentences as 2, 3, 1, and index 0 keeps them as 1, 2, 3.
        assertTrue(linearize(1).matches("(?s).*2\\. .*3\\. .*1\\. .*"));
        assertTrue(linearize(0).matches("(?s).*1\\. .*2\\. .*3\\. .*"));
        edt(() -> {
            // These three toggles drop the field marks, the communicative labels and the penalty
            // marks, so none of "{0}", "theme" or ">pre<" remain in the output.
            frame.linearizeWithFieldsCheckMenuItem.doClick();
            frame.showCommCheckMenuItem.doClick();
            frame.showPenaltyCheckMenuItem.doClick();
        });
        html = linearize(0);
        assertFalse(html.contains("{0}") || html.contains("theme") || html.contains(">pre<"));
        assertTrue(html.contains("[<small><i>nd</i></small></font> le chat<font"));
        edt(() -> frame.linearizeWithDomainsCheckMenuItem.doClick());
        assertTrue(linearize(0).contains("</font> le chat mange la souris<br>"));
        // Later, because the save opens a chooser. The file is written only after the chooser
        // closes, so the test waits until it has content.
        later(() -> syn.jButtonSaveLin.doClick());
        choose(new File(dir, "saved.html"));
        waitFor(() -> new File(dir, "saved.html").length() > 0);
        assertTrue(new String(Files.readAllBytes(new File(dir, "saved.html").toPath()), "UTF-8").contains("3. "));
        // Moving to output 2 first, so the saved tree must carry number 2 and penalty 3. The
        // chooser answer "tree" comes back as tree.xml.
        edt(() -> syn.nextButon.doClick());
        later(() -> syn.savetreeButon.doClick());
        choose(new File(dir, "tree"));
        waitFor(() -> new File(dir, "tree.xml").length() > 0);
        Element saved = DepLinRulesTest.read(new File(dir, "tree.xml"));
        assertEquals("topology 3 2", saved.getAttributeValue("type") + " "
                + saved.getAttributeValue("penalty") + " " + saved.getAttributeValue("number"));
        // Export opens an Arborator window that must show the very tree now selected.
        edt(() -> syn.exptreeButton.doClick());
        assertEquals(syn.currentOutputTree, ((ArboratorFrame) showing(ArboratorFrame.class)).canvas.lingTree);
        // a result file that cannot be written
        edt(() -> { syn.linearTextPanel.saveFileDefault = dir; syn.jButtonLinearize.doClick(); });
        assertEquals("Error writing in " + dir, frame.statusBar.getText());
        assertTrue(text(syn).contains("Error writing in"));
    }

    @Test
    public void viewsAreUpdatedAfterATreeWithoutDrawingOrAFailingCanvas() throws Exception {
        // Parsed off the event thread ahead of time, for use by the failing-canvas case.
        final LingTree tree = new LingTree(new SAXBuilder().build(sample("sentence.dep.xml")));
        // a tree that gives no drawing does not hold up the next load
        edt(() -> syn.updateView(new LingTree(new SAXBuilder().build(sample("sentence.dep.xml"))) {
            public SVGDocument getSVG() { return null; }
        }, syn.outputCanvas));
        edt(() -> { syn.inputFile = sample("sentence.dep.xml"); syn.loadInputFile(); });
        assertTrue(syn.inputCanvas.lingTree != null);
        // a canvas that fails to take the drawing is replaced by a new one, in its place
        final ArboratorCanvas failing = new ArboratorCanvas(null, true, false, frame) {
            public void setSVGDocument(SVGDocument d) { throw new IllegalStateException("no drawing"); }
        };
        // The failing canvas is put where the input canvas sits, so the check that follows can see
        // updateView put its replacement into the same split-pane slot.
        edt(() -> { syn.allTreePane.setLeftComponent(failing); syn.inputCanvas = failing; syn.updateView(tree, failing); });
        assertEquals(syn.inputCanvas, syn.allTreePane.getLeftComponent());
        assertTrue(syn.inputCanvas != failing);
        // The updating flag must clear afterwards, or later redraws would stay held up.
        waitFor(() -> !syn.updating);
    }

    @Test
    public void grammarEditedFromTheTabIsSavedListedAndApplied() throws Exception {
        applied();
        edt(() -> syn.editGramButton.doClick());
        final DepLinRulesEditor dre = syn.dre;
        edt(() -> {
            // Rows are found by table model, and widgets by tooltip, because the editor gives them
            // no other handle.
            select(dre, dre.corrModel, 2); // fronted object
            JTextField penalty = (JTextField) find(dre, "how expensive is this rule?");
            penalty.setText("1");
            penalty.postActionEvent();
            ((AbstractButton) find(dre, "make a new correspondence rule")).doClick();
            select(dre, dre.boxModel, 0); // verbal domain: pre v post
            // Index 1 is v, so moving it up turns pre, v, post into v, pre, post, and moving it
            // down restores the order.
            dre.fieldJList.setSelectedIndex(1);
            ((AbstractButton) find(dre, "move the selected field up")).doClick();
        });
        assertEquals("[v, pre, post]", fieldNames(dre));
        edt(() -> ((AbstractButton) find(dre, "move the selected field down")).doClick());
        assertEquals("[pre, v, post]", fieldNames(dre));
        // a new box is a copy of the selected one, shown for editing
        edt(() -> ((AbstractButton) find(dre, "add a new box")).doClick());
        assertEquals("vdnew", ((JTextField) find(dre, "abreviation that appears in the topological tree")).getText());
        // "edited" is saved as edited.xml, which then appears first in the tab's grammar list; the
        // wait covers the delay after the chooser closes.
        later(() -> dre.saveAsbutton.doClick());
        choose(new File(dir, "edited"));
        waitFor(() -> "edited.xml".equals(syn.grammarBox.getItemAt(0)));
        edt(() -> { dre.dispose(); syn.grammarBox.setSelectedIndex(0); syn.applyGramButton.doClick(); });
        assertEquals(new File(dir, "edited.xml"), syn.gramFile);
        // Penalties reduced to bare values. Before, there were three outputs with penalties 0, 3
        // and 3. Now the fronted rule costs 1 and exists twice, so each of the two fronted
        // topologies comes out twice: 1 + 2 × 2 = 5 outputs, penalties 0 1 1 1 1.
        assertEquals("0 1 1 1 1 ", DepLinRulesTest.summary(syn.outputRoot, "penalty").replaceAll(":[^|]*\\| ", " "));
        // the copied rule gives every fronted topology twice
        edt(() -> frame.getRidOfDoublesCheckMenuItem.doClick());
        linearize(1);
        // With doubles removed, the 5 structures give only 3 different sentences.
        assertTrue(frame.statusBar.getText().startsWith("5 structures and 3 different sentences"));
        edt(() -> syn.jButtonNewGram.doClick());
        // A new grammar opens an editor on qqqq.xml with an empty root.
        assertEquals("qqqq.xml", syn.dre.grammarFile.getName());
        assertEquals(0, syn.dre.grammarRoot.getChildren().size());
        // a Yes whose save fails keeps the edited grammar's editor
        final DepLinRulesEditor fresh = syn.dre;
        edt(() -> ((AbstractButton) find(fresh, "make a new correspondence rule")).doClick());
        fresh.grammarFile = dir; // a folder: the save fails
        // Set once the queued click returns, which happens only after both the question and the
        // warning are closed.
        final boolean[] done = { false };
        later(() -> { syn.jButtonNewGram.doClick(); done[0] = true; });
        // Setting YES_OPTION on the pane closes the question dialog with that answer.
        final JOptionPane pane = (JOptionPane) find(showing(JDialog.class), x -> x instanceof JOptionPane);
        edt(() -> pane.setValue(JOptionPane.YES_OPTION));
        assertTrue(closeWarning().startsWith(" Can't save grammar"));
        waitFor(() -> done[0]);
        // The failed save must leave the same editor in place, still displayable.
        assertTrue(syn.dre == fresh && fresh.isDisplayable());
    }

    @Test
    public void grammarSavedFromTheTabIsTheOneApplied() throws Exception {
        File other = new File(dir, "other.xml");
        Files.copy(sample("deptop.grammar.xml").toPath(), other.toPath());
        useGrammar(syn, other);
        applied();
        // Each grammar added is listed first, so after applied adds the sample grammar, other.xml
        // sits at index 1.
        edt(() -> { syn.grammarBox.setSelectedIndex(1); syn.editGramButton.doClick(); });
        edt(() -> syn.dre.savebutton.doClick());
        edt(() -> { syn.dre.dispose(); syn.applyGramButton.doClick(); });
        assertEquals(other, syn.gramFile);
    }

    /**
     * Field names of the selected box, in document order, as a list string such as "[pre, v,
     * post]".
     */
    static String fieldNames(DepLinRulesEditor dre) {
        java.util.List names = new java.util.ArrayList();
        for (Object f : dre.selectedBoxElement.getChild("box").getChildren("field"))
            names.add(((org.jdom.Element) f).getAttributeValue("name"));
        return names.toString();
    }

    static Component tab(JTable table) {
        // The parent of the table's scroll pane is the page holding that table's own buttons.
        // Searching only there matters, because several tables offer buttons with the same tips.
        return SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, table).getParent();
    }

    @Test
    public void topologyToPhonologyAppliesAndEditsItsGrammar() throws Exception {
        applied();
        // Copied into dir so the editor's saves write there and not over the sample.
        File grammar = copy("topphono.grammar.xml", "", "");
        useGrammar(phono, grammar);
        // apply is enabled once the topology arriving as input is drawn
        waitFor(() -> phono.applyGramButton.isEnabled());
        edt(() -> phono.applyGramButton.doClick());
        assertEquals("theme({le chat}{mange}) rheme({la souris}) | ", DepLinRulesTest.groups(phono.outputRoot));
        edt(() -> phono.jButtonLinearize.doClick());
        assertTrue(text(phono).contains("1. le chat mange la souris"));
        edt(() -> phono.editGramButton.doClick());
        final TopPhonoRulesEditor tphre = phono.tphre;
        assertEquals("pre", tphre.contractionTable.getValueAt(0, 2));
        edt(() -> {
            // Changing the first contraction rule's column 2 from pre to post, then saving with a
            // copied group rule, gives two group combinations in the file and moves mange from the
            // theme to the rheme.
            tphre.contractionTable.setValueAt("post", 0, 2);
            tphre.groupCombiTable.setRowSelectionInterval(0, 0);
            ((AbstractButton) find(tab(tphre.groupCombiTable), "make a new rule (a copy of the selected one)")).doClick();
            tphre.savebutton.doClick();
        });
        assertEquals(2, DepLinRulesTest.read(grammar).getChildren("prosodicGroupCombination").size());
        edt(() -> phono.applyGramButton.doClick());
        assertEquals("theme({le chat}) rheme({mange}{la souris}) | ", DepLinRulesTest.groups(phono.outputRoot));
        edt(() -> {
            tphre.groupCombiTable.setRowSelectionInterval(1, 1);
            ((AbstractButton) find(tab(tphre.groupCombiTable), "get rid of the selected rule")).doClick();
        });
        later(() -> tphre.saveAsbutton.doClick());
        choose(new File(dir, "phono2"));
        waitFor(() -> "phono2.xml".equals(phono.grammarBox.getItemAt(0)));
        assertEquals(1, DepLinRulesTest.read(new File(dir, "phono2.xml")).getChildren("prosodicGroupCombination").size());
        // The preference list keeps the absolute path of the saved grammar, at index 0 under
        // topPhonoGramm.
        assertEquals(new File(dir, "phono2.xml").getAbsoluteFile(), new DepLinPreferences().getFileFromNumber("topPhonoGramm", 0));
    }

    @Test
    public void newPhonologyGrammarIsSavedAsAndListed() throws Exception {
        edt(() -> phono.jButtonNewGram.doClick());
        final TopPhonoRulesEditor tphre = phono.tphre;
        assertTrue(tphre.isShowing());
        assertEquals(0, tphre.contractionTable.getRowCount() + tphre.wordCombiTable.getRowCount()
                + tphre.groupCombiTable.getRowCount() + tphre.markupTable.getRowCount());
        // A fresh grammar starts with all four tables empty and its plain save button disabled.
        assertFalse(tphre.savebutton.isEnabled());
        edt(() -> {
            ((AbstractButton) find(tab(tphre.wordCombiTable), "make a new rule (a copy of the selected one)")).doClick();
            tphre.wordCombiTable.setValueAt("D", 0, 0);
            tphre.wordCombiTable.setValueAt("right", 0, 1);
        });
        later(() -> tphre.saveAsbutton.doClick());
        choose(new File(dir, "new.phono"));
        waitFor(() -> "new.phono.xml".equals(phono.grammarBox.getItemAt(0)));
        // Reading the saved file back shows the new word rule as an entry in the unaccented
        // category table, mapping D to right.
        assertEquals("right", new TopPhonoGrammar(new File(dir, "new.phono.xml"), frame).unaccentedCatTable.get("D"));
    }

    @Test
    public void playSpeaksEachWordSoundInTurn() throws Exception {
        applied();
        useGrammar(phono, sample("topphono.grammar.xml"));
        waitFor(() -> phono.applyGramButton.isEnabled());
        edt(() -> phono.applyGramButton.doClick());
        // Placed in the working directory together with the sounds folder, whose relative paths
        // the expected file names use.
        Files.copy(sample("lips.rules.xml").toPath(), new File("lips.rules.xml").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new File("sounds").mkdir();
        // 8000 Hz, 16-bit, mono, signed, little-endian. 6400 zero bytes make 3200 two-byte frames,
        // 0.4 s of silence per word, long enough for the 50 ms polling to catch each clip while it
        // plays.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        for (String name : new String[] { "le.t1", "chat.t2", "mange.t3", "la.r1", "souris.r3" })
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[6400]), format, 3200),
                    AudioFileFormat.Type.WAVE, new File("sounds/" + name + ".wav"));
        edt(() -> phono.jButtonPlay.doClick());
        assertTrue(text(phono).contains("souris</font>"));
        assertTrue(text(phono).contains("5. sounds/souris.r3.wav"));
        // the clips the play button starts, one after the other
        DepLinLips lips = new DepLinLips(new File("lips.rules.xml"), (Element) phono.outputRoot.getChildren().get(0),
                frame, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lips.speak();
        final List order = new ArrayList();
        waitFor(() -> {
            for (int i = 0; i < lips.clips.size(); i++)
                if (((Clip) lips.clips.get(i)).isActive() && !order.contains(i)) order.add(i);
            Clip last = (Clip) lips.clips.get(4);
            return last.getMicrosecondPosition() == last.getMicrosecondLength();
        });
        assertEquals("[0, 1, 2, 3, 4]", order.toString());
        // a first scheme that takes only the theme: the rest get their end sounds, once
        String rules = "<prosodicScheme name=\"theme-rheme\">";
        // Puts a scheme named t, holding only the theme group, in front of theme-rheme. la.r3.wav
        // is made so that the ending sound expected for la exists.
        File twoSchemes = copy("lips.rules.xml", rules, "<prosodicScheme name=\"t\"><prosodicGroup name=\"theme\"/></prosodicScheme>" + rules);
        Files.copy(new File("sounds/souris.r3.wav").toPath(), new File("sounds/la.r3.wav").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        DepLinLips two = new DepLinLips(twoSchemes, (Element) phono.outputRoot.getChildren().get(0), frame, null);
        assertEquals("[sounds/le.t1.wav, sounds/chat.t2.wav, sounds/mange.t3.wav, sounds/la.r3.wav, sounds/souris.r3.wav]",
                two.fileNameList + "");
        assertEquals(5, two.clips.size());
        // a sound file that is no sound
        Files.write(new File("sounds/souris.r3.wav").toPath(), "no sound".getBytes());
        later(() -> phono.jButtonPlay.doClick());
        assertEquals("souris.r3.wav is not a sound file I can play!", closeWarning());
        // a phonology with a word that has no comm value
        edt(() -> ((Element) phono.outputRoot.getChildren().get(0)).getChild("prosodicSentence")
                .getChild("prosodicGroup").getChild("prosodicWord").getChild("word").removeAttribute("comm"));
        later(() -> phono.jButtonPlay.doClick());
        assertTrue(closeWarning().startsWith("I can't speak without communicative information"));
        new File("lips.rules.xml").delete();
    }

    static Component find(Component c, final String tip) {
        // The first JComponent whose tooltip equals tip exactly, found by the depth-first walk.
        return find(c, x -> x instanceof javax.swing.JComponent && tip.equals(((javax.swing.JComponent) x).getToolTipText()));
    }

    static void select(Component c, final Object model, int row) {
        ((JTable) find(c, x -> x instanceof JTable && ((JTable) x).getModel() == model)).setRowSelectionInterval(row, row);
    }

    @Test
    public void rulesEditorAloneBuildsAGrammarTheMainWindowApplies() throws Exception {
        DepLinRulesEditor.main(new String[0]);
        final DepLinRulesEditor dre = (DepLinRulesEditor) showing(DepLinRulesEditor.class);
        edt(() -> {
            ((AbstractButton) find(dre, "add another field")).doClick();
            ((AbstractButton) find(dre, "add another field")).doClick();
            String[] names = { "main", "dep" };
            for (int i = 0; i < 2; i++) {
                select(dre, dre.fieldModel, i);
                dre.fieldModel.setValueAt(names[i], i, 0);
                ((JComboBox) find(dre, "choose description")).setSelectedItem("*");
            }
            select(dre, dre.fieldModel, 0);
            ((AbstractButton) find(dre, "one field must be initial")).doClick();
        });
        // a new box, as with a click
        later(() -> ((AbstractButton) find(dre, "add a new box")).doClick());
        edt(() -> {
            select(dre, dre.boxModel, 0);
            ((JTextField) find(dre, "abreviation that appears in the topological tree")).setText("vd");
            ((JTextField) find(dre, "abreviation that appears in the topological tree")).postActionEvent();
            ((JTextField) find(dre, "thickness of the box")).setText("1");
            ((JTextField) find(dre, "thickness of the box")).postActionEvent();
            select(dre, dre.fieldModel, 1);
            ((AbstractButton) find(dre, "add the above selected field to the box")).doClick();
            ((AbstractButton) find(dre, "make new box creation rule")).doClick();
            select(dre, dre.creaModel, 0);
            // Pairs of a tooltip and the value to choose. A null value means the tip names a
            // button: it is clicked, and the new correspondence row is then selected.
            String[][] crea = { { "the category of the element", "V" },
                    { "the field the element is in before application of the rule", "main" },
                    { "the box that will be created", "vd" }, { "the place the element will take in the new box", "dep" },
                    { "make a new correspondence rule", null }, { "the syntactic relation between the head and the child", "?" },
                    { "the category of the head", "?" }, { "the field the head has to be in", "?" },
                    { "the category of the child", "?" }, { "the field the child can go to", "dep" } };
            for (int i = 0; i < crea.length; i++) {
                if (crea[i][1] == null) {
                    ((AbstractButton) find(dre, crea[i][0])).doClick();
                    select(dre, dre.corrModel, 0);
                } else
                    ((JComboBox) find(dre, crea[i][0])).setSelectedItem(crea[i][1]);
            }
        });
        // a new rule has no border nor penalty yet: leaving their fields first puts in 0, with a warning
        later(() -> dre.maxDomainField_focusLost(null));
        closeWarning();
        later(() -> dre.penaltyField_focusLost(null));
        closeWarning();
        edt(() -> { dre.maxDomainField.setText("1"); dre.maxDomainField_focusLost(null); });
        later(() -> dre.saveAsbutton.doClick());
        choose(new File(dir, "alone"));
        waitFor(() -> new File(dir, "alone.xml").length() > 0);
        // A second frame is built after the save, to show that it lists alone.xml first.
        edt(() -> { dre.dispose(); frame.dispose(); frame = new DepLinFrame(); frame.show(); });
        syn = frame.synTopPanel;
        assertEquals("alone.xml", syn.grammarBox.getItemAt(0));
        edt(() -> { syn.inputFile = sample("sentence.dep.xml"); syn.loadInputFile(); syn.applyGramButton.doClick(); });
        // the verb opens vd; each of the four other words takes any place in its dep field
        assertEquals(2 * 3 * 4 * 5, syn.outputRoot.getChildren().size());
    }

    @Test
    public void aboutBoxAndPreferencesKeptForTheNextStart() throws Exception {
        applied();
        later(() -> frame.jMenuHelpAbout.doClick());
        DepLinFrame_AboutBox about = (DepLinFrame_AboutBox) showing(DepLinFrame_AboutBox.class);
        // The first button closes the about box.
        edt(() -> about.button1.doClick());
        assertFalse(about.isShowing());
        // Preferences are written on demand, then a second frame, built but never shown, must list
        // the same input and grammar first, with the grammar's full sample path at index 0 of
        // depTopGramm.
        edt(() -> frame.dpl.writePreferences());
        final DepLinFrame[] next = { null };
        edt(() -> next[0] = new DepLinFrame());
        assertEquals("sentence.dep.xml", next[0].synTopPanel.fileBox.getItemAt(0));
        assertEquals("deptop.grammar.xml", next[0].synTopPanel.grammarBox.getItemAt(0));
        assertEquals(sample("deptop.grammar.xml"), next[0].dpl.getFileFromNumber("depTopGramm", 0));
    }
}
