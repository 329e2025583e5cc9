package fr.vallezo.linguist.arborator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * The look of a tree: its style, sizes, stroke and type, read from the attributes of the root
 * element, and the node elements that draw each node. It tells LingTree how far each node
 * reaches on every level, and draws the nodes at the places LingTree computed.
 */
public class TreeLook {

    public LingTree lingTree;

    public String style;

    /**
     * The root attribute "type", one of LingTree.treeTypeChoices, or null when there is none.
     */
    public String treeType;

    /**
     * [0] the name of the node (CentralNameElement for "lucien", CircleNameElement for "igor"),
     * [1] its category, right of the name, [2] its relation and [3] its comm, both written at the
     * middle of the edge from its mother.
     */
    public TreeNodeElement[] nodeElements;

    public int minNodeDistance = 40;

    public int levelHeight = 100;

    public int strokeWidth = 1;

    public Color strokeColor = Color.black;

    public boolean forceSymmetry = false;

    /**
     * Words without daughters are then drawn on the last level, below their place in the tree.
     */
    public boolean putNodesDown = false;

    // the y of the root node in the drawing under way: levels are counted from it
    int rootY;

    /**
     * Runs inside LingTree's constructor: lingTree.rootEle is set, but lingTree.look is not yet.
     */
    public TreeLook(LingTree lingTree, String style) {
        this.lingTree = lingTree;
        // A null style falls back to the first of LingTree.styleChoices, so style is never null.
        this.style = (style == null) ? LingTree.styleChoices[0] : style;
        nodeElements = new TreeNodeElement[4];
        // This is made before the root is read, and is replaced there when the root names another
        // style.
        nodeElements[0] = makeNameElement(this.style);
        nodeElements[1] = new CatElement(lingTree);
        nodeElements[2] = new EdgeLabelElement(lingTree, "relation", new Color(0, 0, 160));
        nodeElements[3] = new EdgeLabelElement(lingTree, "comm", new Color(0, 120, 0));
        readOutInfoFromRootElement();
    }

    TreeNodeElement makeNameElement(String st) {
        if ("igor".equals(st))
            return new CircleNameElement(lingTree);
        else
            return new CentralNameElement(lingTree);
    }

    /**
     * The font size of the names, which sets the height of a level with levelHeight.
     */
    public int getFontsize() {
        return nodeElements[0].getFontsize();
    }

    /**
     * Reads the look from the root element's attributes style, minNodeDistance, levelHeight,
     * strokeWidth and type, and each node element its own settings. A missing attribute leaves
     * the value as it was.
     */
    public void readOutInfoFromRootElement() {
        Element root = lingTree.rootEle;
        String st = root.getAttributeValue("style");
        // Only a different style replaces the name element, so an element the look panel's tab
        // holds survives a reread of the same style.
        if (st != null && !st.equals(style)) {
            style = st;
            nodeElements[0] = makeNameElement(style);
        }
        minNodeDistance = readInt(root, "minNodeDistance", minNodeDistance);
        levelHeight = readInt(root, "levelHeight", levelHeight);
        strokeWidth = readInt(root, "strokeWidth", strokeWidth);
        treeType = root.getAttributeValue("type");
        // This runs after the name element is settled, so a replaced name element also reads its
        // settings.
        for (int i = 0; i < nodeElements.length; i++) {
            nodeElements[i].readOutInformation(root);
        }
        // This comes last, so the relative elements follow the name font size just read from the
        // root.
        sizeRelativeElements();
    }

    int readInt(Element root, String attribute, int value) {
        String s = root.getAttributeValue(attribute);
        // A value that is not a whole number throws NumberFormatException.
        return (s == null) ? value : Integer.parseInt(s);
    }

    /**
     * Elements with fontSizeRelative take the font size of the names, scaled by their own factor.
     */
    void sizeRelativeElements() {
        // This starts at 1 because the name element is the reference size and never rescales
        // itself.
        for (int i = 1; i < nodeElements.length; i++) {
            if (nodeElements[i].fontSizeRelative)
                nodeElements[i].setFontsize(getFontsize());
        }
    }

    /**
     * Puts a name element of the new style in place. It reads its settings from the root element,
     * where the old one wrote them, and keeps the old one's font size and visibility; the other
     * elements and sizes stay as they are. The same style keeps its element, which the look
     * panel's tab may hold. The style is written to the root element.
     */
    public void setStyle(String st) {
        if (st == null)
            st = LingTree.styleChoices[0];
        if (!st.equals(style)) {
            TreeNodeElement old = nodeElements[0];
            style = st;
            nodeElements[0] = makeNameElement(st);
            nodeElements[0].readOutInformation(lingTree.rootEle);
            nodeElements[0].show = old.show;
            if (nodeElements[0].getFontsize() != old.getFontsize())
                nodeElements[0].setFontsize(old.getFontsize());
        }
        // This is written even when the style is unchanged, so the root always records it.
        lingTree.rootEle.setAttribute("style", st);
        lingTree.importantChanges = true;
    }

    public void setStrokeWidth(int w) {
        strokeWidth = w;
        lingTree.rootEle.setAttribute("strokeWidth", String.valueOf(w));
    }

    public void setLevelHeight(int h) {
        levelHeight = h;
        lingTree.rootEle.setAttribute("levelHeight", String.valueOf(h));
    }

    /**
     * The distance changes the placing of the daughters, so the layout is computed again.
     */
    public void setMinNodeDistance(int d) {
        minNodeDistance = d;
        lingTree.rootEle.setAttribute("minNodeDistance", String.valueOf(d));
        lingTree.importantChanges = true;
    }

    public String getNodeText(Element node) {
        return nodeElements[0].getCompleteText(node);
    }

    /**
     * With putNodesDown, a word without daughters goes down to the last level.
     */
    public boolean isGoingDown(Element node) {
        return putNodesDown && "word".equals(node.getName())
            && lingTree.goodChildren(node).isEmpty();
    }

    /**
     * The extensions of the node for LingTree's layout: "bg" and "bd", the left and right ends of
     * its drawing relative to its x, with the node's own level at index 0; a node going down gets
     * one entry per level down to the last, where its word stands, of no width above it, where
     * only its projection line passes. "rg" and "rd" hold the ends of the labels written at the
     * middle of the edge from its mother, relative to that middle. They are empty for the root
     * node, which has no mother; any other node has its entry, 0 when no label shows, so that
     * LingTree finds the labels of each level at the same index. numEl is not needed.
     */
    public Hashtable getNodeHash(Element node, int level, int numEl) {
        Hashtable hash = new Hashtable();
        ArrayList bg = new ArrayList();
        ArrayList bd = new ArrayList();
        ArrayList rg = new ArrayList();
        ArrayList rd = new ArrayList();
        // The node's own level and every level below it down to the last get a zero entry, then
        // its word's extension is added. For example, at level 2 with depth 4 the entries are 0, 0
        // and the word's extension.
        if (isGoingDown(node)) {
            for (int n = level; n < lingTree.depth; n++) {
                bg.add(new Integer(0));
                bd.add(new Integer(0));
            }
        }
        int[] ext = nodeExtension(node);
        bg.add(new Integer(ext[0]));
        bd.add(new Integer(ext[1]));
        // The root has no edge above it, so rg and rd stay empty and LingTree finds no label for
        // it.
        if (node != lingTree.rootNode) {
            // Both labels are centred on the same point, so the outer ends of the two bound the
            // room they need.
            rg.add(new Integer(Math.min(nodeElements[2].leftExtension(node),
                                        nodeElements[3].leftExtension(node))));
            rd.add(new Integer(Math.max(nodeElements[2].rightExtension(node),
                                        nodeElements[3].rightExtension(node))));
        }
        hash.put("bg", bg);
        hash.put("bd", bd);
        hash.put("rg", rg);
        hash.put("rd", rd);
        return hash;
    }

    /**
     * The left and right ends of the name and category as drawn at the node, relative to its x,
     * reaching at least to x itself. Hidden and empty elements take no room.
     */
    int[] nodeExtension(Element node) {
        // Both ends start at 0, so the range always holds x even when nothing shows.
        int[] ext = new int[2];
        Rectangle nameRect = nameRect(node);
        if (shows(nodeElements[0], node)) {
            ext[0] = Math.min(ext[0], nameRect.x);
            ext[1] = Math.max(ext[1], nameRect.x + nameRect.width);
        }
        TreeNodeElement cat = nodeElements[1];
        if (shows(cat, node)) {
            Rectangle catSize = cat.stringSize(cat.getCompleteText(node), cat.getFont(node));
            Point p = cat.offsetPos(node, 0, 0, catSize, nameRect);
            ext[0] = Math.min(ext[0], p.x);
            ext[1] = Math.max(ext[1], p.x + catSize.width);
        }
        return ext;
    }

    /**
     * The rectangle that the name element's draw returns for the node drawn at (0, 0): an empty
     * name is measured as its default text.
     */
    Rectangle nameRect(Element node) {
        TreeNodeElement name = nodeElements[0];
        String text = name.getCompleteText(node);
        // The category is placed beside this rectangle even when the name itself is hidden or
        // empty.
        if (text.equals(""))
            text = name.textValue;
        Rectangle size = name.stringSize(text, name.getFont(node));
        Point p = name.offsetPos(node, 0, 0, size, null);
        // The top lies three quarters of the height above the baseline: with height 16 it is 12
        // above it.
        return new Rectangle(p.x, (int) (p.y - size.getHeight() * 3.0 / 4.0),
                             size.width, size.height);
    }

    boolean shows(TreeNodeElement element, Element node) {
        return element.show && !element.getCompleteText(node).equals("");
    }

    boolean circles() {
        return nodeElements[0] instanceof CircleNameElement;
    }

    /**
     * LingTree gives every level a band one font size high above its y (the root's y is the font
     * size, the last level's y the height of the picture). The names are drawn with their
     * baseline a quarter of the font size above y, so that descenders stay in the band; a leaf
     * with a circle has its name dropped below the circle (CircleNameElement.offsetPos), so its
     * circle goes up by half the font size instead.
     */
    int drawY(Element node, int y) {
        int fs = getFontsize();
        if (circles() && lingTree.goodChildren(node).isEmpty())
            return y - fs / 4 - fs / 2;
        return y - fs / 4;
    }

    /**
     * Where the edge from the mother ends at the node on the level at y: above the name, or at
     * the top of the circle.
     */
    int edgeTop(Element node, int y) {
        int fs = getFontsize();
        // With font size 24, the edge ends 24 above drawY, or 16 above it for a circle. Integer
        // division rounds fs / 6 down.
        return circles() ? drawY(node, y) - fs / 2 - fs / 6 : drawY(node, y) - fs;
    }

    /**
     * Where the edges to the daughters start at the node on the level at y: below the name, or at
     * the bottom of the circle.
     */
    int edgeBottom(Element node, int y) {
        int fs = getFontsize();
        // With font size 24, the edge starts 8 below drawY, or 8 above it at a circle's bottom.
        return circles() ? drawY(node, y) - fs / 2 + fs / 6 : drawY(node, y) + fs / 3;
    }

    /**
     * Draws the node on the level at y, then the edges to its daughters with their labels, then
     * the daughters, one level lower each, at the positions LingTree gave them. A node going down
     * has its word drawn on the last level, joined to its place by a dashed projection line.
     */
    public void drawNode(Element node, int x, int y) {
        ArboratorGraphics g = lingTree.g;
        // One level is a font-size band plus the gap between levels: font size 20 and levelHeight
        // 100 give 120.
        int levelStep = getFontsize() + levelHeight;
        if (node == lingTree.rootNode)
            rootY = y;

        if (isGoingDown(node)) {
            // With rootY 20, depth 3 and a step of 120, the word stands at y 380.
            int wordY = rootY + lingTree.depth * levelStep;
            // A word already on the last level needs no projection line.
            if (wordY > y) {
                g.setColor(strokeColor);
                // The dashes and the gaps are each three stroke widths long: width 2 gives 6 on
                // and 6 off.
                g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10f,
                    new float[] {3 * strokeWidth, 3 * strokeWidth}, 0f));
                g.drawLine(x, edgeTop(node, y), x, edgeTop(node, wordY));
                g.setPenWidth(strokeWidth);
            }
            drawElements(node, x, drawY(node, wordY));
            // A going-down node has no daughters, so nothing is drawn below it.
            return;
        }
        drawElements(node, x, drawY(node, y));

        ArrayList kids = lingTree.goodChildren(node);
        if (kids.size() == 0)
            return;
        // LingTree's layout must already hold entries for this node and for each daughter, with
        // "widthOfKids" and "pos".
        Hashtable hash = (Hashtable) lingTree.nodeExtensions.get(node);
        int widthOfKids = ((Integer) hash.get("widthOfKids")).intValue();
        int[] kx = new int[kids.size()];
        int ky = y + levelStep;
        g.setColor(strokeColor);
        g.setPenWidth(strokeWidth);
        for (int i = 0; i < kids.size(); i++) {
            Element kid = (Element) kids.get(i);
            Hashtable kidHash = (Hashtable) lingTree.nodeExtensions.get(kid);
            // "pos" is measured from the left end of the daughters' span, which is centred on x.
            // For example, x 300, widthOfKids 200 and pos 40 give 240.
            kx[i] = x + ((Integer) kidHash.get("pos")).intValue() - widthOfKids / 2;
            g.drawLine(x, edgeBottom(node, y), kx[i], edgeTop(kid, ky));
        }
        // the labels after all the edges, so that no edge crosses a label
        for (int i = 0; i < kids.size(); i++) {
            Element kid = (Element) kids.get(i);
            // Each label sits at the midpoint of its edge.
            drawLabels(kid, (x + kx[i]) / 2, (edgeBottom(node, y) + edgeTop(kid, ky)) / 2);
        }
        for (int i = 0; i < kids.size(); i++) {
            drawNode((Element) kids.get(i), kx[i], ky);
        }
    }

    /**
     * The name at (x, y), and the category beside the rectangle of the name.
     */
    void drawElements(Element node, int x, int y) {
        Rectangle nameRect = nodeElements[0].draw(node, x, y, null, lingTree.g);
        nodeElements[1].draw(node, x, y, nameRect, lingTree.g);
    }

    /**
     * The relation and comm of the node centred on (x, y), one above the other when both show.
     */
    void drawLabels(Element node, int x, int y) {
        TreeNodeElement relation = nodeElements[2];
        TreeNodeElement comm = nodeElements[3];
        boolean showRelation = shows(relation, node);
        boolean showComm = shows(comm, node);
        if (showRelation && showComm) {
            // The relation is moved up by half its height and the comm down by half its height, so
            // the pair stays centred on the midpoint.
            relation.draw(node, x, y - relation.getTextSize(node).height / 2, null, lingTree.g);
            comm.draw(node, x, y + comm.getTextSize(node).height / 2, null, lingTree.g);
        } else if (showRelation) {
            relation.draw(node, x, y, null, lingTree.g);
        } else if (showComm) {
            comm.draw(node, x, y, null, lingTree.g);
        }
    }

    /**
     * A label written on the edge from a node's mother, on a white back that covers the edge:
     * the node's relation or its comm. Shown by default, the relation in all trees but
     * topologies, the comm in topologies only; the root attribute "show" + tabName overrides.
     */
    static class EdgeLabelElement extends TreeNodeElement {

        EdgeLabelElement(LingTree lt, String attribute, Color labelColor) {
            super(lt);
            textAttribute = attribute;
            tabName = attribute;
            textValue = attribute;
            colorAttribute = attribute + "Color";
            fontAttribute = attribute + "Font";
            color = labelColor;
            nodeWordDistinction = false;
            needsBackRect = true;
            fontsizeFactor = 80;
            fontSizeRelative = true;
            fontStyle = Font.ITALIC;
            fontName = "Helvetica";
            // This comes after the font fields above are set, so the fonts are built from them.
            makeFonts();
        }

        public void readOutInformation(Element rootElement) {
            setFont(rootElement.getAttributeValue(fontAttribute));
            setColor(rootElement.getAttributeValue(colorAttribute));
            boolean topology = "topology".equals(rootElement.getAttributeValue("type"));
            // The comm shows by default in topologies, the relation in all other trees.
            show = "comm".equals(textAttribute) ? topology : !topology;
            String showme = rootElement.getAttributeValue("show" + tabName);
            if (showme != null) {
                // Any value other than "true" hides the label.
                show = "true".equals(showme);
            }
        }

        /**
         * Centred on (x, y): half the width to the left, the baseline a quarter of the height
         * below.
         */
        public Point offsetPos(Element node, int x, int y, Rectangle stringSize,
                               Rectangle relRect) {
            // With width 60 and height 16 the offset is (-30, 4).
            return new Point(-stringSize.width / 2, stringSize.height / 4);
        }
    }
}
