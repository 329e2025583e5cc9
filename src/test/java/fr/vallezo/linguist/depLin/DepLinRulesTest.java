/*
 * Checks, on the sample sentence and grammars read from the /samples class-path folder, how the
 * dependency-to-topology and topology-to-phonology grammars are applied, how the linear text panel
 * sorts, the preferences file and the rules editor. Small helpers flatten JDOM results into short
 * strings (words, summary, groups), so one assertEquals covers a whole result. Several tests
 * change a parsed grammar in place and apply it again, so each later check also carries the
 * earlier changes. The editor tests drive Swing through edt, later, find, select, showing,
 * closeWarning and waitFor, imported statically from DepLinFrameTest.
 */
package fr.vallezo.linguist.depLin;

import static fr.vallezo.linguist.depLin.DepLinFrameTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** The rules the depLin jobs rest on, on the sample sentence and grammars. */
public class DepLinRulesTest {

    /**
     * Goes through a URI because new File(URI) takes only file: URIs, so the samples must sit on
     * the class path as plain files, not inside a jar.
     */
    static File sample(String name) throws Exception {
        return new File(DepLinRulesTest.class.getResource("/samples/" + name).toURI());
    }

    static Element read(File file) throws Exception {
        return new SAXBuilder().build(file).getRootElement();
    }

    /** Runs the dependency-to-topology grammar on the sample sentence. */
    static ApplyGrammar apply(Element grammar, boolean wellFormedness) throws Exception {
        // The sentence is parsed anew on each call, so no two runs share an input tree.
        ApplyGrammar ag = new ApplyGrammar(grammar, wellFormedness, true,
                read(sample("sentence.dep.xml")));
        // start() and then join(), so the results are read only once the run has ended.
        ag.start();
        ag.join();
        return ag;
    }

    /** The words of a structure in order, boxes in brackets. */
    static String words(Element e) {
        // Recursive: a word adds its name and a space, a box wraps its children's text in
        // brackets, and any other element adds only its children's text; a box holding the words
        // le and chat gives "[le chat ] ".
        String s = e.getName().equals("word") ? e.getAttributeValue("name") + " " : "";
        s += e.getName().equals("box") ? "[" : "";
        for (Iterator i = e.getChildren().iterator(); i.hasNext();) s += words((Element) i.next());
        return s + (e.getName().equals("box") ? "] " : "");
    }

    /**
     * One "attribute:words| " entry per output; a missing attribute prints as null, because JDOM
     * returns null for it.
     */
    static String summary(Element outputs, String attribute) {
        String s = "";
        for (Iterator i = outputs.getChildren().iterator(); i.hasNext();) {
            Element output = (Element) i.next();
            s += output.getAttributeValue(attribute) + ":" + words(output) + "| ";
        }
        return s;
    }

    @Test
    public void grammarPlacesWordsInFieldsWithPenaltiesAndWellFormedness() throws Exception {
        Element grammar = read(sample("deptop.grammar.xml"));
        ApplyGrammar ag = apply(grammar, true);
        // The three topologies in the order returned, each with its penalty; only "le chat mange
        // la souris" costs 0.
        assertEquals("0:[[le chat ] mange [la souris ] ] | 3:[[la souris ] [le chat ] mange ] | "
                + "3:[[le chat ] [la souris ] mange ] | ", summary(ag.getTopologies(), "penalty"));
        Element first = (Element) ag.getTopologies().getChildren().get(0);
        assertEquals("topology", first.getAttributeValue("type"));
        // From the first field's box into its first field and box, which holds "le chat".
        assertEquals("theme", first.getChild("field").getChild("box").getChild("field")
                .getChild("box").getAttributeValue("comm"));
        // The story holds that header three times, once for each topology.
        assertEquals(3, count(ag.story, "Topology - Here's the story"));
        // an obligatory post field: only the first topology fills it; without the check all stay
        ((Element) grammar.getChildren("field").get(3)).setAttribute("description", "!");
        assertEquals(1, apply(grammar, true).getTopologies().getChildren().size());
        assertEquals(3, apply(grammar, false).getTopologies().getChildren().size());
        // a sentence no rule can place gives nothing
        ((Element) grammar.getChildren("correspondenceRule").get(3)).getChild("relation").setText("x");
        assertEquals(0, apply(grammar, true).getTopologies().getChildren().size());
    }

    static int count(String s, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end still counts: "ab
        // ab" split on "ab" gives three pieces, hence 2; without the limit the last empty piece is
        // dropped and the count would be 1.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static Element phonologies(String grammarText, Element... topologies) throws Exception {
        // TopPhonoGrammar is given a file, so the text goes to a temporary file that is removed
        // when the JVM exits.
        File file = File.createTempFile("topphono", ".xml");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write(grammarText);
        w.close();
        TopPhonoGrammar tpg = new TopPhonoGrammar(file, null);
        // Every topology goes through the same grammar object, in the order given, and its
        // phonologiesRoot is returned after the last one.
        for (Element topology : topologies) tpg.applyGrammarTo(topology);
        return tpg.phonologiesRoot;
    }

    /**
     * Each phonology's prosodicSentence becomes comm(...) with one {words} per child of each
     * group, followed by "| "; for example "theme({le chat}{mange}) rheme({la souris}) | ".
     */
    static String groups(Element phonologies) {
        String s = "";
        for (Iterator i = phonologies.getChildren().iterator(); i.hasNext();) {
            Element sentence = ((Element) i.next()).getChild("prosodicSentence");
            for (Iterator j = sentence.getChildren().iterator(); j.hasNext();) {
                Element group = (Element) j.next();
                s += group.getAttributeValue("comm") + "(";
                for (Iterator k = group.getChildren().iterator(); k.hasNext();)
                    s += "{" + words((Element) k.next()).trim() + "}";
                s += ") ";
            }
            s += "| ";
        }
        return s;
    }

    @Test
    public void phonologyContractsDomainsCombinesWordsAndOptionalGroups() throws Exception {
        // Read as text rather than parsed, so that parts of the grammar can be cut or rewritten
        // with replaceAll before each use.
        String grammar = new String(java.nio.file.Files.readAllBytes(
                sample("topphono.grammar.xml").toPath()), "UTF-8");
        // In the order asserted in the first test, index 0 is "le chat mange la souris" and index
        // 2 is "le chat la souris mange".
        List tops = apply(read(sample("deptop.grammar.xml")), true).getTopologies().getChildren();
        // the subject's domain in "pre" joins the verb's group; "le" and "la" lean on their nouns
        assertEquals("theme({le chat}{mange}) rheme({la souris}) | ",
                groups(phonologies(grammar, (Element) tops.get(0))));
        assertEquals("theme({le chat}{la souris}{mange}) | ",
                groups(phonologies(grammar, (Element) tops.get(2))));
        // without the contraction rule each nominal domain is a group of its own
        String noContraction = grammar.replaceAll("(?s)<domainContraction>.*</domainContraction>", "");
        assertEquals("theme({le chat}) rheme({la souris}) neutral({mange}) | ",
                groups(phonologies(noContraction, (Element) tops.get(2))));
        // two neighbouring rheme groups: the optional combination keeps both results
        Element two = new SAXBuilder().build(new java.io.StringReader("<lingtree><field name='main'>"
                + "<box name='vd'><field name='post'>"
                + "<box name='nd' comm='rheme'><field name='n'><word name='a' cat='N' comm='rheme'/></field></box>"
                + "<box name='nd' comm='rheme'><field name='n'><word name='b' cat='N' comm='rheme'/></field></box>"
                + "</field></box></field></lingtree>")).getRootElement();
        assertEquals("rheme({a}) rheme({b}) | rheme({a}{b}) | ", groups(phonologies(grammar, two)));
        // Every optional="yes" becomes "no", so only the combined result is kept.
        assertEquals("rheme({a}{b}) | ",
                groups(phonologies(grammar.replaceAll("optional=\"yes\"", "optional=\"no\""), two)));
        // the same grammar applied to a second topology gives and combines that one's phonology
        assertEquals("rheme({a}{b}) | ", groups(phonologies(grammar.replaceAll("optional=\"yes\"",
                "optional=\"no\""), (Element) tops.get(0), two)));
    }

    @Test
    public void linearizationSortsByPositionTextAndPenalty() throws Exception {
        Element tops = apply(read(sample("deptop.grammar.xml")), true).getTopologies();
        // penalties 3, 0, 3 in this order
        tops.getChildren().add(0, tops.getChildren().remove(1));
        LinearTextPanel ltp = new LinearTextPanel();
        ltp.linearTreeRoot = tops;
        ltp.nodePolice = new Font("Dialog", Font.PLAIN, 12);
        // Row 0 keeps tree order; row 1 is by text ("la souris" < "le chat la" < "le chat mange");
        // row 2 is by penalty, with the two penalty-3 entries kept in tree order, 1 before 3.
        String[] expected = { "1 3 la souris le chat mange |2 0 le chat mange la souris |3 3 le chat la souris mange |",
                "1 3 la souris le chat mange |3 3 le chat la souris mange |2 0 le chat mange la souris |",
                "2 0 le chat mange la souris |1 3 la souris le chat mange |3 3 le chat la souris mange |" };
        for (int sortIndex = 0; sortIndex < 3; sortIndex++) {
            ltp.sortIndex = sortIndex;
            String s = "";
            for (Iterator i = ltp.linearizeIntoArrayList().iterator(); i.hasNext();) {
                ArrayList entry = (ArrayList) i.next();
                // Each entry holds the tree position at index 0, the text at index 1 and the
                // penalty at index 2; the text ends in a space, hence the " |" in the expected
                // rows.
                s += entry.get(0) + " " + entry.get(2) + " " + entry.get(1) + "|";
            }
            assertEquals(expected[sortIndex], s);
        }
    }

    @Test
    public void preferencesKeepFilesMostRecentFirstAcrossRestarts() throws Exception {
        // DepLin.preferences lives in the working directory; deleting it first keeps an earlier
        // run's lists out of this test.
        new File("DepLin.preferences").delete();
        DepLinPreferences prefs = new DepLinPreferences();
        // 102 distinct files, then t50 again: the list read back is t50, t101, t100 … t2. At most
        // 100 are kept, newest first, t0 and t1 are dropped, and a file added again moves to the
        // front instead of appearing twice.
        for (int i = 0; i < 102; i++) prefs.addFile("dependency", new File("t" + i + ".xml"));
        prefs.addFile("dependency", new File("t50.xml"));
        prefs.addFile("topPhonoGramm", new File("g.xml"));
        prefs.addFile("gramm", new File("lost.xml"));
        prefs.writePreferences();
        DepLinPreferences again = new DepLinPreferences();
        List deps = again.getFileList("dependency");
        assertEquals(100, deps.size());
        assertEquals("t50.xml t101.xml t100.xml t2.xml", deps.get(0) + " " + deps.get(1) + " "
                + deps.get(2) + " " + deps.get(99));
        // Files come back absolute, and asking past the end of the one-entry list gives File("*").
        assertEquals(new File("g.xml").getAbsoluteFile(), again.getFileFromNumber("topPhonoGramm", 0));
        assertEquals(new File("*"), again.getFileFromNumber("topPhonoGramm", 1));
        assertEquals(0, again.getFileList("depTopGramm").size());
        // a file that cannot be read gives empty lists
        java.nio.file.Files.write(new File("DepLin.preferences").toPath(), "<DepLin".getBytes());
        assertEquals(0, new DepLinPreferences().getFileList("dependency").size());
        new File("DepLin.preferences").delete();
    }

    /** The grammar editor on the sample grammar less the rules of the kinds given, shown. */
    static DepLinRulesEditor editor(final File file, String... kinds) throws Exception {
        // removeChildren drops every root child of that name, so the editor opens a grammar with
        // no rules of those kinds.
        final org.jdom.Document g = new SAXBuilder().build(sample("deptop.grammar.xml"));
        for (String kind : kinds) g.getRootElement().removeChildren(kind);
        // A one-slot array carries the editor out of the lambda. It is read right after edt
        // returns, so edt must wait for the block to finish.
        final DepLinRulesEditor[] dre = { null };
        edt(() -> { dre[0] = new DepLinRulesEditor(g, file, new DepLinPreferences()); dre[0].show(); });
        return dre[0];
    }

    @Test
    public void rulesEditorOpensAGrammarWithoutRulesAndAddsThem() throws Exception {
        final DepLinRulesEditor dre = editor(sample("deptop.grammar.xml"), "correspondenceRule", "boxCreationRule");
        edt(() -> {
            ((AbstractButton) find(dre, "make a new correspondence rule")).doClick();
            ((AbstractButton) find(dre, "make new box creation rule")).doClick();
            dre.dispose();
        });
        // Read after dispose: each button added exactly one rule of its kind to the emptied
        // grammar.
        assertEquals(1, dre.grammarRoot.getChildren("correspondenceRule").size());
        assertEquals(1, dre.grammarRoot.getChildren("boxCreationRule").size());
    }

    /** Closes the editor with EXIT and gives this answer to the save question. */
    static void exit(final DepLinRulesEditor dre, int answer) throws Exception {
        final boolean[] done = { false };
        // The click goes through later, not edt, because the modal save question would block it
        // until answered; setting the JOptionPane's value answers the question and closes the
        // dialog.
        later(() -> { dre.exitbutton.doClick(); done[0] = true; });
        final JOptionPane pane = (JOptionPane) find(showing(JDialog.class), x -> x instanceof JOptionPane);
        edt(() -> pane.setValue(answer));
        // Yes means save, which must fail here because the grammar's file cannot be written.
        if (answer == JOptionPane.YES_OPTION) assertTrue(closeWarning().startsWith(" Can't save grammar"));
        // Waits until the click handler has returned, so the caller sees the editor's state after
        // the exit.
        waitFor(() -> done[0]);
    }

    @Test
    public void rulesEditorRemovalsAreEditsKeptTillSavedAndEditsGoToTheRuleSelected() throws Exception {
        // nowhere to save
        final DepLinRulesEditor dre = editor(new File(sample("deptop.grammar.xml"), "g.xml"));
        edt(() -> {
            select(dre, dre.boxModel, 0);
            dre.fieldJList.setSelectedIndex(1);
            ((AbstractButton) find(dre, "get rid of the selected field in this box")).doClick();
        });
        assertTrue(dre.grammarChanged);
        // On yes the save fails and the editor stays open; on no it closes with the change
        // unsaved.
        exit(dre, JOptionPane.YES_OPTION);
        assertTrue(dre.isDisplayable());
        exit(dre, JOptionPane.NO_OPTION);
        assertFalse(dre.isDisplayable());
        // after a rule is deleted the one before it is selected and edited
        final DepLinRulesEditor again = editor(sample("deptop.grammar.xml"));
        edt(() -> {
            // Deleting rule 2 leaves rule 1 selected, so the penalty typed below goes to it.
            select(again, again.corrModel, 2); // fronted object
            ((AbstractButton) find(again, "get rid of this correspondence rule")).doClick();
        });
        assertTrue(again.grammarChanged);
        edt(() -> {
            JTextField penalty = (JTextField) find(again, "how expensive is this rule?");
            penalty.setText("7");
            // postActionEvent fires the field's action listeners as Enter would; the check below
            // shows that the value reached the grammar.
            penalty.postActionEvent();
            again.dispose();
        });
        assertEquals("7", ((Element) again.grammarRoot.getChildren("correspondenceRule").get(1)).getChildText("penalty"));
    }
}
