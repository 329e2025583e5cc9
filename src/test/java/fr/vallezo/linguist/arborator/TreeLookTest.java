/*
 * Checks how LingTree lays out and renders trees, built either from the sample dependency file or
 * from inline XML. Each test draws with getSVG and then reads three things: the SVG document, the
 * per-element coordinate maps in lt.look, and the extension lists that getNodeHash returns. Layout
 * switches such as style, putNodesDown, forceSymmetry and the show flags are set on lt.look before
 * drawing, so most tests build a fresh tree for each setting. Static helpers list nodes in
 * preorder through goodChildren, find a node by name, collect the sorted SVG texts, and read
 * little-endian integers for the WMF checks. Two tests open real Swing windows and drive a Robot.
 */
package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.svg.SVGOMElement;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGRect;

public class TreeLookTest {

    /**
     * Counted from the main field, le, chat, la and souris lie at depth 5 and mange at depth 3.
     * With putNodesDown, only mange therefore needs a projection line down to the last level,
     * which is the single projection the first test expects for this tree.
     */
    static final String TOPOLOGY = "<lingtree type='topology'><field name='main'>"
        + "<box name='vd' comm='neutral'><field name='pre'><box name='nd' comm='theme'>"
        + "<field name='det'><word name='le' cat='D' relation='det' comm='neutral'/></field>"
        + "<field name='n'><word name='chat' cat='N' relation='subj' comm='theme'/></field>"
        + "</box></field>"
        + "<field name='v'><word name='mange' cat='V' relation='root' comm='neutral'/></field>"
        + "<field name='post'><box name='nd' comm='rheme'>"
        + "<field name='det'><word name='la' cat='D' relation='det' comm='neutral'/></field>"
        + "<field name='n'><word name='souris' cat='N' relation='obj' comm='rheme'/></field>"
        + "</box></field></box></field></lingtree>";

    static LingTree sentence() throws Exception {
        return new LingTree(new SAXBuilder().build(
            TreeLookTest.class.getResourceAsStream("/samples/sentence.dep.xml")));
    }

    static LingTree tree(String xml) throws Exception {
        return new LingTree(new SAXBuilder().build(new StringReader(xml)));
    }

    static List nodes(LingTree lt) {
        List list = new ArrayList();
        addNodes(lt, lt.rootNode, list);
        return list;
    }

    /**
     * Preorder: a node comes before its daughters, and daughters come in goodChildren order, so
     * only nodes reachable through goodChildren are listed.
     */
    static void addNodes(LingTree lt, Element node, List list) {
        list.add(node);
        List kids = lt.goodChildren(node);
        for (int i = 0; i < kids.size(); i++)
            addNodes(lt, (Element) kids.get(i), list);
    }

    /**
     * Returns the first match in preorder or null; TOPOLOGY has two boxes named nd, and only the
     * first can be reached this way.
     */
    static Element node(LingTree lt, String name) {
        List all = nodes(lt);
        for (int i = 0; i < all.size(); i++)
            if (name.equals(((Element) all.get(i)).getAttributeValue("name")))
                return (Element) all.get(i);
        return null;
    }

    static List svgTexts(SVGDocument d) {
        List texts = new ArrayList();
        NodeList nl = d.getElementsByTagName("text");
        for (int i = 0; i < nl.getLength(); i++)
            texts.add(nl.item(i).getTextContent());
        // Sorting makes the comparison independent of the order in which the drawing emits its
        // texts.
        Collections.sort(texts);
        return texts;
    }

    /**
     * Every name, category and relation (dependency) or name and comm (topology) is drawn once,
     * no two drawn texts overlap, each text stays inside the picture, there is one edge per
     * daughter and one projection line per word going down, and words going down stand on the
     * last line.
     */
    @Test
    public void treesAreDrawnReadablyInBothStyles() throws Exception {
        // The null entry stands for the sample file, since trees[t] is read only when t is 1.
        String[] trees = {null, TOPOLOGY};
        for (int t = 0; t < trees.length; t++) {
            for (int s = 0; s < LingTree.styleChoices.length; s++) {
                for (int down = 0; down < 2; down++) {
                    // Each combination gets a fresh tree, because setStyle and putNodesDown change
                    // the look of the tree they are set on.
                    LingTree lt = (t == 0) ? sentence() : tree(trees[t]);
                    String what = t + " " + LingTree.styleChoices[s] + " " + down;
                    lt.look.setStyle(LingTree.styleChoices[s]);
                    lt.look.putNodesDown = (down == 1);
                    SVGDocument d = lt.getSVG();

                    List all = nodes(lt);
                    List expected = new ArrayList();
                    String[] attributes = (t == 0) ? new String[] {"name", "cat", "relation"}
                                                   : new String[] {"name", "cat", "comm"};
                    int projections = 0;
                    for (int i = 0; i < all.size(); i++) {
                        Element n = (Element) all.get(i);
                        for (int a = 0; a < attributes.length; a++) {
                            String v = n.getAttributeValue(attributes[a]);
                            // the root node has no edge for a label
                            if (v != null && !(a == 2 && n == lt.rootNode))
                                expected.add(v);
                        }
                        // A projection is counted for each going-down node above the last level; a
                        // node already at lt.depth needs no line.
                        if (lt.look.isGoingDown(n) && depthOf(n, lt) < lt.depth)
                            projections++;
                    }
                    Collections.sort(expected);
                    assertEquals(what, expected, svgTexts(d));
                    // One edge per node except the root plus the projections: the sample
                    // sentence's five nodes give 4 lines when nothing goes down.
                    assertEquals(what, all.size() - 1 + projections,
                                 d.getElementsByTagName("line").getLength());
                    assertEquals(what, down == 1 && t == 1 ? 1 : 0, projections);

                    List rects = new ArrayList();
                    for (int i = 0; i < all.size(); i++) {
                        Element n = (Element) all.get(i);
                        for (int e = 0; e < 4; e++) {
                            TreeNodeElement el = lt.look.nodeElements[e];
                            // Elements 2 and 3 are skipped for the root, mirroring the missing
                            // root label in expected, so the count check on rect totals can match
                            // text totals.
                            if (el.show && !el.getCompleteText(n).equals("") && (e < 2 || n != lt.rootNode))
                                rects.add(el.coordinateMap.get(n));
                        }
                    }
                    assertEquals(what, expected.size(), rects.size());
                    // Every pair of drawn rectangles is compared, so two texts touching anywhere
                    // fail with both rectangles in the message.
                    for (int i = 0; i < rects.size(); i++)
                        for (int j = i + 1; j < rects.size(); j++)
                            assertFalse(what + " " + rects.get(i) + " " + rects.get(j),
                                ((Rectangle) rects.get(i)).intersects((Rectangle) rects.get(j)));
                    assertTextsInside(d, lt, what);

                    if (down == 1) {
                        // le is a leaf on the deepest level in both trees, so its name's top
                        // serves as the last line that every going-down word must share.
                        Rectangle le = (Rectangle) lt.look.nodeElements[0].coordinateMap.get(node(lt, "le"));
                        for (int i = 0; i < all.size(); i++) {
                            Element n = (Element) all.get(i);
                            if (lt.look.isGoingDown(n))
                                assertEquals(what, le.y, ((Rectangle) lt.look.nodeElements[0]
                                    .coordinateMap.get(n)).y);
                        }
                    }
                }
            }
        }
    }

    static int depthOf(Element n, LingTree lt) {
        int level = 0;
        // Climbs by getParent until it meets the root, so n must be the root or lie below it; the
        // root itself gives 0.
        for (Element e = n; e != lt.rootNode; e = e.getParent())
            level++;
        return level;
    }

    /**
     * The glyphs of each text (baseline y, about 3/4 of the font size above and 1/4 below) lie
     * within the width and height LingTree gives the picture; a category, raised beside its
     * name, may reach 2 pixels above the top.
     */
    static void assertTextsInside(SVGDocument d, LingTree lt, String what) {
        NodeList nl = d.getElementsByTagName("text");
        for (int i = 0; i < nl.getLength(); i++) {
            org.w3c.dom.Element text = (org.w3c.dom.Element) nl.item(i);
            org.w3c.dom.Element g = text;
            // The font size may be set on an enclosing group rather than on the text, so this
            // climbs until an element carries it; DOM getAttribute gives an empty string when the
            // attribute is absent.
            while (g.getAttribute("font-size").equals(""))
                g = (org.w3c.dom.Element) g.getParentNode();
            double size = Double.parseDouble(g.getAttribute("font-size"));
            double y = Double.parseDouble(text.getAttribute("y"));
            double x = Double.parseDouble(text.getAttribute("x"));
            String s = what + " " + text.getTextContent();
            // With size 12 and baseline 10, the top reaches 10 - 8.64 = 1.36, which passes the -2
            // floor, and the bottom reaches 12.64, which must not pass canvasheight.
            assertTrue(s, y - 0.72 * size >= -2 && y + 0.22 * size <= lt.canvasheight);
            assertTrue(s, x >= 0 && x < lt.canvaswidth);
        }
    }

    /**
     * Each text of the picture leads to its node, and a click on a word's name in a real canvas
     * selects that word.
     */
    @Test
    public void clickOnAWordSelectsIt() throws Exception {
        final LingTree lt = sentence();
        final JFrame frame = new JFrame();
        final ArboratorCanvas[] canvas = new ArboratorCanvas[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The canvas is built and shown on the event thread; showNewTree draws
                // asynchronously, so the loop below polls for the result.
                canvas[0] = new ArboratorCanvas(null, true, true, frame);
                frame.getContentPane().add(canvas[0]);
                frame.setSize(500, 400);
                frame.setVisible(true);
                canvas[0].lingTree = lt;
                lt.look.setStyle("igor");
                canvas[0].showNewTree();
            }
        });
        try {
            // Waits up to 20 seconds until the canvas is idle and has drawn texts, then waits 300
            // ms more so the frame is on screen before the robot moves.
            long end = System.currentTimeMillis() + 20000;
            while ((canvas[0].updating || canvas[0].getSVGDocument() == null
                    || canvas[0].getSVGDocument().getElementsByTagName("text").getLength() == 0)
                   && System.currentTimeMillis() < end)
                Thread.sleep(100);
            Thread.sleep(300);
            NodeList nl = canvas[0].getSVGDocument().getElementsByTagName("text");
            org.w3c.dom.Element chat = null;
            for (int i = 0; i < nl.getLength(); i++) {
                org.w3c.dom.Element text = (org.w3c.dom.Element) nl.item(i);
                // Each SVG text must map back to a JDOM node, and its content must equal one of
                // that node's attribute values.
                Element n = lt.lookupElement((SVGOMElement) text);
                assertNotNull(text.getTextContent(), n);
                List values = new ArrayList(n.getAttributes());
                boolean found = false;
                for (int a = 0; a < values.size(); a++)
                    found |= ((org.jdom.Attribute) values.get(a)).getValue().equals(text.getTextContent());
                assertTrue(text.getTextContent(), found);
                if (text.getTextContent().equals("chat"))
                    chat = text;
            }
            // Clearing the selection first means that a non-null selection later can only come
            // from the robot click.
            lt.selected = null;
            SVGRect r = ((SVGLocatable) chat).getBBox();
            // The bounding-box centre is in SVG user space; the rendering transform turns it into
            // canvas pixels, and the canvas's screen origin then gives the robot's target.
            Point2D p = canvas[0].getRenderingTransform().transform(new Point2D.Double(
                r.getX() + r.getWidth() / 2, r.getY() + r.getHeight() / 2), null);
            Point screen = canvas[0].getLocationOnScreen();
            Robot robot = new Robot();
            robot.mouseMove(screen.x + (int) p.getX(), screen.y + (int) p.getY());
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            end = System.currentTimeMillis() + 5000;
            // Selection happens on the event thread after the click, so this polls up to 5 seconds
            // for it.
            while (lt.selected == null && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertSame(node(lt, "chat"), lt.selected);
        } finally {
            frame.dispose();
        }
    }

    /**
     * The metafile of a drawing is a placeable WMF with one line per edge, one text per drawn
     * text, one ellipse per circle, and an end record.
     */
    @Test
    public void wmfOfTheDrawing() throws Exception {
        LingTree lt = sentence();
        lt.look.setStyle("igor");
        SVGDocument d = lt.getSVG();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        lt.getWMF().write(out);
        byte[] b = out.toByteArray();

        // The first four bytes, read little-endian, must hold this fixed value.
        assertEquals(0x9AC6CDD7L, uint(b, 0, 4));
        int checksum = 0;
        // XOR of the ten 16-bit words in bytes 0 to 19 must equal the word at byte 20.
        for (int i = 0; i < 20; i += 2)
            checksum ^= (int) uint(b, i, 2);
        assertEquals(checksum, uint(b, 20, 2));
        // the bounds (right, bottom) hold the drawing, which lies within the picture
        assertTrue(uint(b, 10, 2) > lt.canvaswidth / 2 && uint(b, 10, 2) <= lt.canvaswidth);
        assertTrue(uint(b, 12, 2) > lt.canvasheight / 2 && uint(b, 12, 2) <= lt.canvasheight + 2);
        assertEquals(1, uint(b, 22, 2));
        assertEquals(9, uint(b, 24, 2));
        // The 32-bit value at byte 28 must equal the number of 16-bit words from byte 22 to the
        // end of the file.
        assertEquals((b.length - 22) / 2, uint(b, 28, 4));

        Hashtable counts = new Hashtable();
        int pos = 40;
        int function = -1;
        // The record walk starts at byte 40: each record holds its size in 16-bit words at pos and
        // its function at pos + 4, and pos moves on by twice that size in bytes.
        while (pos < b.length) {
            long size = uint(b, pos, 4);
            function = (int) uint(b, pos + 4, 2);
            Integer c = (Integer) counts.get(new Integer(function));
            counts.put(new Integer(function), new Integer(c == null ? 1 : c.intValue() + 1));
            pos += 2 * size;
        }
        // The walk must land exactly on the end of the bytes, and the last record's function must
        // be 0.
        assertEquals(b.length, pos);
        assertEquals(0, function);
        // Records with function 0x0213 must match the SVG lines, 0x0A32 the texts and 0x0418 the
        // circles.
        assertEquals(new Integer(d.getElementsByTagName("line").getLength()), counts.get(new Integer(0x0213)));
        assertEquals(new Integer(svgTexts(d).size()), counts.get(new Integer(0x0A32)));
        assertEquals(new Integer(d.getElementsByTagName("circle").getLength()), counts.get(new Integer(0x0418)));
    }

    static long uint(byte[] b, int at, int length) {
        long v = 0;
        // Little-endian and unsigned: bytes 0x34, 0x12 read with length 2 give v = 0x12, then
        // 0x1234, and the mask keeps negative bytes from spreading sign bits.
        for (int i = length - 1; i >= 0; i--)
            v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }

    /**
     * A tree made from its root element is drawn, and a node marked "lefty" in a file has its
     * name on the left of its circle.
     */
    @Test
    public void treesMadeFromAnElementOrReadWithLeftyNodesAreLaidOut() throws Exception {
        // A tree built straight from an element, with a single word and no type, still draws just
        // that word's name.
        LingTree lt = new LingTree(new Element("lingtree").addContent(
            new Element("word").setAttribute("name", "mange")));
        assertEquals(Collections.singletonList("mange"), svgTexts(lt.getSVG()));
        lt = tree("<lingtree style='igor'><word name='mange' direction='lefty'>"
            + "<word name='chat'/></word></lingtree>");
        // A negative x for the name rectangle puts the name to the left of the node's position.
        assertTrue(lt.look.nameRect(lt.rootNode).x < 0);
    }

    /**
     * Only words without daughters go down, and only with putNodesDown; a word going down from
     * its level reaches to the last level, with no width above its own word.
     */
    @Test
    public void onlyLeafWordsGoDown() throws Exception {
        LingTree lt = tree(TOPOLOGY);
        LingTree dep = sentence();
        assertFalse(lt.look.isGoingDown(node(lt, "mange")));
        lt.look.putNodesDown = true;
        dep.look.putNodesDown = true;
        assertTrue(lt.look.isGoingDown(node(lt, "mange")));
        // Fields, boxes and words with daughters never go down, even with putNodesDown set.
        assertFalse(lt.look.isGoingDown(node(lt, "v")));
        assertFalse(lt.look.isGoingDown(node(lt, "vd")));
        assertTrue(dep.look.isGoingDown(node(dep, "le")));
        assertFalse(dep.look.isGoingDown(node(dep, "chat")));

        // Drawing first is what sets lt.depth, which getNodeHash relies on below.
        lt.getSVG();
        assertEquals(5, lt.depth);
        // Called at level 3 with depth 5, the lists cover levels 3 to 5, which gives three
        // entries. bg at index 0 and bd at index 1 are zero, and only the last level has extent on
        // both sides; rd keeps a single entry for mange's own level.
        Hashtable h = lt.look.getNodeHash(node(lt, "mange"), 3, 0);
        List bg = (List) h.get("bg");
        List bd = (List) h.get("bd");
        assertEquals(3, bg.size());
        assertEquals(new Integer(0), bg.get(0));
        assertEquals(new Integer(0), bd.get(1));
        assertTrue(((Integer) bg.get(2)).intValue() < 0 && ((Integer) bd.get(2)).intValue() > 0);
        assertEquals(1, ((List) h.get("rd")).size());
    }

    /**
     * With forceSymmetry the daughters of a node stand at equal distances, without it the gaps
     * follow their widths.
     */
    @Test
    public void symmetrySpacesSistersEvenly() throws Exception {
        // livre carries two daughters, so it is wider than Pierre and hier, which makes uneven
        // gaps show when symmetry is off.
        String xml = "<lingtree type='dependency'><word name='donne' cat='V'>"
            + "<word name='Pierre' relation='subj'/>"
            + "<word name='livre' relation='obj'><word name='un'/><word name='rouge'/></word>"
            + "<word name='hier' relation='circumstantial'/></word></lingtree>";
        for (int sym = 0; sym < 2; sym++) {
            LingTree lt = tree(xml);
            lt.look.forceSymmetry = (sym == 1);
            lt.getSVG();
            int[] x = new int[3];
            String[] names = {"Pierre", "livre", "hier"};
            for (int i = 0; i < 3; i++) {
                Rectangle r = (Rectangle) lt.look.nodeElements[0].coordinateMap.get(node(lt, names[i]));
                // Each sister is located by the centre x of its name rectangle.
                x[i] = r.x + r.width / 2;
            }
            // The difference between the two gaps: centres at 100, 200 and 300 give 0, and without
            // symmetry the test demands more than 10.
            int diff = Math.abs((x[1] - x[0]) - (x[2] - x[1]));
            assertTrue(sym + " " + diff, sym == 1 ? diff <= 1 : diff > 10);
        }
    }

    /**
     * Hidden or empty elements take no room in the extensions, a category beside a hidden name
     * still does, and the root node has no label extensions.
     */
    @Test
    public void hiddenElementsTakeNoRoom() throws Exception {
        LingTree lt = sentence();
        Element chat = node(lt, "chat");
        TreeNodeElement[] ne = lt.look.nodeElements;
        Hashtable all = lt.look.getNodeHash(chat, 1, 0);
        int bd = ((Integer) ((List) all.get("bd")).get(0)).intValue();
        int rg = ((Integer) ((List) all.get("rg")).get(0)).intValue();
        // With every element shown, chat's label extension is symmetric: rg is negative and rd is
        // its opposite.
        assertTrue(rg < 0 && rg == -((Integer) ((List) all.get("rd")).get(0)).intValue());
        assertEquals(0, ((List) lt.look.getNodeHash(lt.rootNode, 0, 0).get("rg")).size());

        ne[1].show = false;
        ne[2].show = false;
        Hashtable hidden = lt.look.getNodeHash(chat, 1, 0);
        int nameRight = ((Integer) ((List) hidden.get("bd")).get(0)).intValue();
        // With category and relation hidden, the right extent shrinks to the name's own edge and
        // the label extensions drop to zero.
        assertTrue(nameRight > 0 && nameRight < bd);
        assertEquals(new Integer(0), ((List) hidden.get("rg")).get(0));
        assertEquals(new Integer(0), ((List) hidden.get("rd")).get(0));

        ne[0].show = false;
        ne[1].show = true;
        Hashtable catOnly = lt.look.getNodeHash(chat, 1, 0);
        // With only the category shown, the left extent is zero and the right extent stays as wide
        // as with everything shown, since the category keeps its place beside the name.
        assertEquals(new Integer(0), ((List) catOnly.get("bg")).get(0));
        assertEquals(new Integer(bd), ((List) catOnly.get("bd")).get(0));

        chat.removeAttribute("cat");
        // Removing the attribute leaves an empty text, and an empty text takes no room either.
        assertEquals(new Integer(0), ((List) lt.look.getNodeHash(chat, 1, 0).get("bd")).get(0));
    }

    /**
     * The look comes from the root's attributes, a new style brings its name element and keeps
     * the rest, and distance, level height and stroke width change the picture.
     */
    @Test
    public void lookIsReadFromTheRootAndChangesTheDrawing() throws Exception {
        LingTree lt = sentence();
        // The sample file's root sets the lucien style, whose name element is a
        // CentralNameElement.
        assertEquals("lucien", lt.look.style);
        assertTrue(lt.look.nodeElements[0] instanceof CentralNameElement);
        lt.getSVG();
        int width = lt.canvaswidth;
        int height = lt.canvasheight;

        lt.rootEle.setAttribute("style", "igor");
        lt.rootEle.setAttribute("minNodeDistance", "90");
        lt.rootEle.setAttribute("levelHeight", "150");
        lt.rootEle.setAttribute("strokeWidth", "3");
        // The look only changes once readOutInfoFromRootElement reads the root attributes again;
        // setting the attributes alone does nothing.
        lt.look.readOutInfoFromRootElement();
        assertTrue(lt.look.nodeElements[0] instanceof CircleNameElement);
        lt.look.nodeElements[0].show = false;
        lt.look.setStyle("lucien");
        assertTrue(lt.look.nodeElements[0] instanceof CentralNameElement);
        // setStyle swaps in the style's name element but carries over its show flag, writes the
        // style back to the root, and keeps the level height read from the root.
        assertFalse(lt.look.nodeElements[0].show);
        assertEquals("lucien", lt.rootEle.getAttributeValue("style"));
        assertEquals(150, lt.look.levelHeight);
        lt.look.nodeElements[0].show = true;

        SVGDocument d = lt.getSVG();
        assertTrue(lt.canvaswidth > width + 40);
        // Raising levelHeight to 150 must add exactly 100 to the picture's height.
        assertEquals(height + 2 * 50, lt.canvasheight);
        NodeList lines = d.getElementsByTagName("line");
        for (int i = 0; i < lines.getLength(); i++) {
            org.w3c.dom.Element g = (org.w3c.dom.Element) lines.item(i);
            // The stroke width may be set on an enclosing group, so this climbs to the nearest
            // element that carries it.
            while (g.getAttribute("stroke-width").equals(""))
                g = (org.w3c.dom.Element) g.getParentNode();
            assertEquals("3", g.getAttribute("stroke-width"));
        }
        // setMinNodeDistance narrows the picture and also writes the new value back to the root
        // attribute.
        lt.look.setMinNodeDistance(10);
        lt.getSVG();
        assertTrue(lt.canvaswidth < width);
        assertEquals("10", lt.rootEle.getAttributeValue("minNodeDistance"));
    }
}
