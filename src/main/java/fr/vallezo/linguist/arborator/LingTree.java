/*
 * Holds a linguistic tree as a JDOM document whose root element wraps one node element, draws it
 * as an SVG picture, and edits it around a selected node. A child element counts as a tree node
 * only when its name is in nodeTypeChoices, as filtered by goodChildren. getSVG does the layout in
 * order: computeDepth, then makeLevelList builds per-level node lists and a per-node Hashtable in
 * nodeExtensions, then addDistanceOfKids and addExtensionSubtree run bottom-up to place each
 * node's children and merge their extents, and drawTree sizes the canvas and hands the root to the
 * TreeLook. The editing methods act on selected, which lookupElement can set from an SVG element.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import net.arnx.wmf2svg.gdi.GdiPen;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMElement;
import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.svg.SVGDocument;

public class LingTree extends org.jdom.Document {

    static ResourceBundle res = ResourceBundle
            .getBundle("fr.vallezo.linguist.arborator." + "Res");

    DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();

    String svgNS = "http://www.w3.org/2000/svg";

    /**
     * Element names that goodChildren accepts as tree nodes; any other child element is ignored by
     * layout and editing.
     */
    public static String[] nodeTypeChoices = { "word", "box", "field", "node",
            "prosodicSentence", "prosodicGroup", "prosodicWord" };

    public static String[] treeTypeChoices = { "dependency", "topology",
            "phonology", "TAG" };

    public static String[] styleChoices = { "lucien", "igor" };

    /**
     * Size passed to ArboratorGraphics; the SVG root's width and height attributes come from
     * canvaswidth and canvasheight instead.
     */
    int width = 300;
    
    int height = 300;
    
    ArboratorWmf wmf = new ArboratorWmf();
    
    SVGDocument doc = (SVGDocument) impl
            .createDocument(svgNS, "svg", null);
    
    ArboratorGraphics g;

    /**
     * Maps each tree Element to a Hashtable holding Integer lists under bg, bd, rg and rd, indexed
     * by level, plus Integers pos and widthOfKids; drawTree takes the minimum of bg and rg as the
     * left edge and the maximum of bd and rd as the right edge.
     */
    Hashtable nodeExtensions;

    /**
     * Read by lookupElement and replaced by an empty table on each full relayout in getSVG.
     */
    Hashtable SVGToElementMap;

    public Element selected;

    public Element clipboard;

    public Element rootEle;

    public Element rootNode;

    public TreeLook look;

    /**
     * One ArrayList of nodes per level, index 0 holding the root node, rebuilt by each
     * computeTree.
     */
    ArrayList levelList = new ArrayList();

    public boolean saved = true;

    /**
     * When true getSVG recomputes the whole layout; when false it redraws from the extents already
     * stored in nodeExtensions.
     */
    public boolean importantChanges = true;

    // array containing the tree features

    public Attribute[] treeFeatures;

    /**
     * Set by drawTree and written to the SVG root as its width and height.
     */
    public int canvaswidth = 0;

    public int canvasheight = 0;

    /**
     * The height of the tree (number of levels of nodes from the root to the
     * leaf(ves) node furthest from it)
     */
    int depth;

    /**
     * the depth except if leaf nodes are also on the last level: if they're not,
     * the depth will be depth - 1 otherwise they will be depth
     */
    int depthWithoutLeaves;

    /**
     * Works on a clone of the given root, so edits leave the passed document unchanged. With more
     * than one node child only a warning is printed and the first child is used; with none, get(0)
     * throws IndexOutOfBoundsException.
     */
    public LingTree(org.jdom.Document document) {
        super();
        setRootElement(((Element) document.getRootElement().clone()).detach());

        rootEle = getRootElement();
        saved = true;

        if (goodChildren(rootEle).size() != 1) {
            System.out.println(res.getString("_wrong_file_format_"));
        }
        rootNode = (Element) goodChildren(rootEle).get(0);

        look = new TreeLook(this, rootEle.getAttributeValue("style"));

        nodeExtensions = new Hashtable();
        SVGToElementMap = new Hashtable();
    }

    /**
     * Takes the element itself as root; unlike the other constructor it prints no warning about
     * the number of node children.
     */
    public LingTree(Element element) {
        super(element);
        rootEle = getRootElement();
        rootNode = (Element) goodChildren(rootEle).get(0);

        saved = true;

        look = new TreeLook(this, rootEle.getAttributeValue("style"));

        nodeExtensions = new Hashtable();
        SVGToElementMap = new Hashtable();
    }

    /**
     * Each call builds a fresh SVG document, metafile and graphics object, so nothing drawn
     * earlier is carried over.
     */
    public SVGDocument getSVG() {

        doc = (SVGDocument) impl.createDocument(svgNS, "svg", null);
        wmf = new ArboratorWmf();
        g = new ArboratorGraphics(doc, wmf, width, height,
                 Color.black, Color.white);

        // The else branch reuses nodeExtensions from an earlier relayout, so the first call needs
        // importantChanges true for drawTree to find the root's table.
        if (this.importantChanges) {
            nodeExtensions = new Hashtable();
            SVGToElementMap = new Hashtable();
            computeTree();
            this.saved = false;
        }
        else  drawTree();

        org.w3c.dom.Element root = doc.getDocumentElement();
        root.setAttributeNS(null, "width", String
                .valueOf(canvaswidth));
        root.setAttributeNS(null, "height", String
                .valueOf(canvasheight));
        g.getRoot(root);
        return doc;
    }

    /**
     * Uses the graphics object created by getSVG, so getSVG must have run first or g is still
     * null.
     */
    public ArboratorWmf getWMF() {
    	g.dispose();
    	
    	// select and release a pen before the metafile is returned
    	int pen = wmf.createPenIndirect(GdiPen.PS_SOLID, 2, Color.black); 
    	wmf.selectObject(pen);
    	wmf.deleteObject(pen);
    	
    	return wmf;
    }

    /**
     * Retrieves the Tree element (or node) coresponding to a SVG Element of the
     * picture.
     * 
     * @param svgnode
     *            - the SVG node inside the picture
     * @return the tree element
     */
    public Element lookupElement(SVGOMElement svgnode) {

        // SVG elements not in the map give null and leave selected unchanged; a hit also becomes
        // the current selection.
        Object o = SVGToElementMap.get(svgnode);
        if (o == null)
            return null;

        selected = (Element) o;
        return selected;
    }

    /**
     * Levels are processed from the deepest up because each node reads its children's extents,
     * which must already include their own subtrees. Within a node addDistanceOfKids must run
     * first, since it sets the pos and widthOfKids values that addExtensionSubtree reads.
     */
    void computeTree() {
        computeDepth();
        levelList = new ArrayList();
        makeLevelList(rootNode, 0);
        for (int n = depth - 1; n >= 0; n--) { // from last level up
            for (int i = 0; i < ((ArrayList) levelList.get(n)).size(); i++) {
                // put each node in its right position
                Element currentNode = (Element) ((ArrayList) levelList.get(n))
                        .get(i);
                if (goodChildren(currentNode).size() != 0) {
                    addDistanceOfKids(currentNode, n);
                    // Iterate through all the daughters and
                    // compute the minimal distance between
                    // them
                    // in order the add it to the node
                    addExtensionSubtree(currentNode, n);
                }
            }
        }
        drawTree();
    }

    /**
     * For each child and each level below, finds the nearest later sister reaching that level,
     * requires the child's bd to clear the sister's bg by minNodeDistance, and spreads that
     * requirement evenly over the gaps between them, each gap keeping its largest share. Example:
     * bd 10, sister bg -10, minNodeDistance 20 need 40; with the sister two places away each of
     * the two gaps needs 20.
     */
    void addDistanceOfKids(Element node, int level) {
        // Adds up the necessary distance between the nodes

        Hashtable thisNodesHashtable = (Hashtable) nodeExtensions.get(node);

        ArrayList thisNodesDaughters = goodChildren(node);
        int numberKids = thisNodesDaughters.size();
        if (numberKids == 0)
            return;

        int width = 0;
        int maxdis = 0;
        int[] maxkd = new int[numberKids];

        for (int kidsCount = 0; kidsCount < numberKids - 1; kidsCount++) {
            Element currentKid = (Element) thisNodesDaughters.get(kidsCount);
            Hashtable currentKidsHashtable = (Hashtable) nodeExtensions
                    .get(currentKid);
            for (int n = 0; n <= depth - level - 1; n++) {
                if (hasExtensionOnLevel(currentKid, "bd", n)) {
                    for (int sisterCount = kidsCount + 1; sisterCount < numberKids; sisterCount++) {
                        Element currentSister = (Element) thisNodesDaughters
                                .get(sisterCount);
                        if (hasExtensionOnLevel(currentSister, "bg", n)) {
                            Hashtable currentSistersHashtable = (Hashtable) nodeExtensions
                                    .get(currentSister);
                            int bgSis = ((Integer) (((ArrayList) currentSistersHashtable
                                    .get("bg")).get(n))).intValue();
                            int bdKid = ((Integer) (((ArrayList) currentKidsHashtable
                                    .get("bd")).get(n))).intValue();
                            int distance = bdKid - bgSis
                                    + look.minNodeDistance;
                            // When rd and rg also exist on this level they impose their own gap
                            // with half the minimum distance, doubled on level 0, and the larger
                            // requirement wins.
                            if (hasExtensionOnLevel(currentKid, "rd", n)
                                    && hasExtensionOnLevel(currentSister, "rg",
                                            n)) {
                                int rgSis = ((Integer) (((ArrayList) currentSistersHashtable
                                        .get("rg")).get(n))).intValue();
                                int rdKid = ((Integer) (((ArrayList) currentKidsHashtable
                                        .get("rd")).get(n))).intValue();
                                int reldistance = rdKid - rgSis
                                        + look.minNodeDistance / 2;
                                int factor = 1;
                                if (n == 0) {
                                    factor = 2;
                                }
                                distance = (distance > factor * reldistance ? distance
                                        : factor * reldistance);
                            }
                            // Integer division, so any remainder of the distance is dropped.
                            int distributedDis = (distance / (sisterCount - kidsCount));

                            for (int i = kidsCount; i < sisterCount; i++) {
                                maxkd[i] = (distributedDis > maxkd[i] ? distributedDis
                                        : maxkd[i]);
                            }
                            // Stops the sister scan, so only the nearest sister reaching level n
                            // is compared.
                            sisterCount = numberKids; // break
                        }
                    }
                }
            }
            // Positions accumulate: a kid's pos is the sum of the gaps before it, so the first kid
            // sits at 0.
            maxdis = (maxkd[kidsCount] > maxdis ? maxkd[kidsCount] : maxdis);
            currentKidsHashtable.put("pos", new Integer(width));
            width += maxkd[kidsCount];
        }
        // The last kid has no sister to its right and just takes the total width as its pos; with
        // a single kid both pos and widthOfKids are 0.
        Hashtable hash = (Hashtable) nodeExtensions.get(thisNodesDaughters
                .get(numberKids - 1));
        hash.put("pos", new Integer(width));
        thisNodesHashtable.put("widthOfKids", new Integer(width));

        // Symmetric mode spaces all kids by the largest gap: gaps 30 and 50 with three kids give
        // positions 0, 50 and 100.
        if (look.forceSymmetry) {
            thisNodesHashtable.put("widthOfKids", new Integer(maxdis
                    * (numberKids - 1)));
            for (int kidsCount = 0; kidsCount < numberKids; kidsCount++) {
                ((Hashtable) nodeExtensions.get(thisNodesDaughters
                        .get(kidsCount))).put("pos", new Integer(kidsCount
                        * maxdis));
            }
        }
    }

    int lookUp(Element node, String b, int number) {
        // number is the number of the list item
        return ((Integer) ((ArrayList) (((Hashtable) nodeExtensions.get(node))
                .get(b))).get(number)).intValue();
    }

    /**
     * True when the named list has more than level entries.
     */
    boolean hasExtensionOnLevel(Element node, String ListName, int level) {
        return ((ArrayList) ((Hashtable) nodeExtensions.get(node))
                .get(ListName)).size() > level;
    }

    /**
     * Needs the root's table in nodeExtensions and the graphics object created by getSVG.
     */
    void drawTree() {

        g.setPenWidth(look.strokeWidth);

        // find the extreme extensions of bg bd rg rd
        int gmin = 0;
        int dmax = 0;
        Hashtable rootsHashtable = (Hashtable) nodeExtensions.get(rootNode);
        ArrayList bg = (ArrayList) rootsHashtable.get("bg");
        ArrayList bd = (ArrayList) rootsHashtable.get("bd");
        ArrayList rg = (ArrayList) rootsHashtable.get("rg");
        ArrayList rd = (ArrayList) rootsHashtable.get("rd");
        // Both extremes start at 0, so the canvas always spans the root's own x origin even when
        // every extent lies on one side.
        for (int n = 0; n <= depth; n++) {
            if (bg.size() > n) {
                int bgn = ((Integer) bg.get(n)).intValue();
                gmin = (bgn < gmin ? bgn : gmin);
            }
            if (rg.size() > n) {
                int rgn = ((Integer) rg.get(n)).intValue();
                gmin = (rgn < gmin ? rgn : gmin);
            }
            if (bd.size() > n) {
                int bdn = ((Integer) bd.get(n)).intValue();
                dmax = (bdn > dmax ? bdn : dmax);
            }
            if (rd.size() > n) {
                int rdn = ((Integer) rd.get(n)).intValue();
                dmax = (rdn > dmax ? rdn : dmax);
            }
        }
        // add a margin of 3 * fontsize
        canvaswidth = dmax - gmin + look.getFontsize() * 3;
        // One font-size row per level plus levelHeight between levels: depth 2, fontsize 10,
        // levelHeight 40 give 110.
        canvasheight = look.getFontsize() * (depth + 1) + look.levelHeight
                * depth;

        // Set before drawNode so the look works with this tree.
        look.lingTree = this;

        // The root is placed at x = 2 * fontsize - gmin, so the 3 * fontsize margin splits two on
        // the left and one on the right; gmin -50, dmax 70, fontsize 10 give canvas width 150 and
        // root x 70.
        look
                .drawNode(rootNode, (look.getFontsize() * 2) - gmin, look
                        .getFontsize());
    }

    void makeLevelList(Element node, int level) {
        // constructs a sorted list of the nodes by level each element of the
        // arraylist levelList is an array of elements
        if (levelList.size() <= level) {
            // Recursion descends one level at a time, so a missing level list is always the next
            // one and this add appends.
            levelList.add(level, new ArrayList());
        }
        // numEl is the node's index within its level, passed on to getNodeHash.
        int numEl = ((ArrayList) (levelList.get(level))).size();
        ((ArrayList) (levelList.get(level))).add(node);
        Hashtable nodeHash = look.getNodeHash(node, level, numEl);
        // Children of a node for which isGoingDown is true get no level entry and no table.
        if (!look.isGoingDown(node)) {
            int numberOfKids = goodChildren(node).size();

            for (int kidNumber = 0; kidNumber < numberOfKids; kidNumber++) {
                makeLevelList(((Element) goodChildren(node).get(kidNumber)),
                        level + 1);
            }
        }
        // The table is stored only after the whole subtree has been visited.
        nodeExtensions.put(node, nodeHash);
    }

    /**
     * Appends to the node's extent lists one entry per level below it, taken from the outermost
     * kid reaching that level and shifted by the kid's offset from the kids' centre, pos minus
     * half widthOfKids. Example: widthOfKids 40 and pos 0 give offset -20, so a bg of -10 adds
     * -30; rg and rd entries get only half the offset.
     */
    void addExtensionSubtree(Element node, int level) {
        ArrayList thisNodesDaughters = goodChildren(node);
        int numberKids = thisNodesDaughters.size();
        if (numberKids == 0)
            return;

        Hashtable thisNodesHashtable = (Hashtable) nodeExtensions.get(node);

        for (int n = 0; n <= depth - level - 1; n++) {
            // Left to right for the bg and rg entries, using the first kid with a bd entry on
            // level n.
            for (int kidsCount = 0; kidsCount < numberKids; kidsCount++) {
                Element currentKid = (Element) thisNodesDaughters
                        .get(kidsCount);
                Hashtable currentKidsHashtable = (Hashtable) nodeExtensions
                        .get(currentKid);
                if (hasExtensionOnLevel(currentKid, "bd", n)) {
                    int bg = ((Integer) (((ArrayList) currentKidsHashtable
                            .get("bg")).get(n))).intValue();
                    int kidPos = ((Integer) (currentKidsHashtable.get("pos")))
                            .intValue()
                            - (((Integer) (thisNodesHashtable
                                    .get("widthOfKids"))).intValue() / 2);
                    ArrayList bgal = (ArrayList) (thisNodesHashtable.get("bg"));
                    bgal.add(new Integer(kidPos + bg));
                    thisNodesHashtable.put("bg", bgal);
                    if (hasExtensionOnLevel(currentKid, "rg", n)) {
                        int rg = ((Integer) (((ArrayList) currentKidsHashtable
                                .get("rg")).get(n))).intValue();
                        ArrayList rgal = (ArrayList) (thisNodesHashtable
                                .get("rg"));
                        rgal.add(new Integer(kidPos / 2 + rg));
                        thisNodesHashtable.put("rg", rgal);
                    }
                    kidsCount = numberKids; // break
                }
            }
            // Right to left for the bd and rd entries, using the last kid with a bd entry on level
            // n.
            for (int kidsCount = numberKids - 1; kidsCount >= 0; kidsCount--) {
                Element currentKid = (Element) thisNodesDaughters
                        .get(kidsCount);
                Hashtable currentKidsHashtable = (Hashtable) nodeExtensions
                        .get(currentKid);
                if (hasExtensionOnLevel(currentKid, "bd", n)) {
                    int bd = ((Integer) (((ArrayList) currentKidsHashtable
                            .get("bd")).get(n))).intValue();
                    int kidPos = ((Integer) (currentKidsHashtable.get("pos")))
                            .intValue()
                            - ((Integer) (thisNodesHashtable
                                    .get("widthOfKids"))).intValue() / 2;
                    ArrayList bdal = (ArrayList) (thisNodesHashtable.get("bd"));
                    bdal.add(new Integer(kidPos + bd));
                    thisNodesHashtable.put("bd", bdal);
                    if (hasExtensionOnLevel(currentKid, "rd", n)) {
                        int rd = ((Integer) (((ArrayList) currentKidsHashtable
                                .get("rd")).get(n))).intValue();
                        ArrayList rdal = (ArrayList) (thisNodesHashtable
                                .get("rd"));
                        rdal.add(new Integer(kidPos / 2 + rd));
                        thisNodesHashtable.put("rd", rdal);
                    }
                    kidsCount = -1; // break
                }
            }
        }
    }

    /**
     * depthWithoutLeaves never exceeds depth, so an extra level is added only when putNodesDown is
     * set and a deepest node is not going down: with such a node at level 3, depth becomes 4.
     */
    void computeDepth() {
        depth = 0;
        depthWithoutLeaves = 0;
        depth(rootNode, 0);
        // depth is going to be depth or depth + 1
        depth = (depthWithoutLeaves < depth || !look.putNodesDown) ? depth
                : depth + 1;
    }

    /**
     * Visits every node, including children of going-down nodes, which makeLevelList skips.
     */
    private void depth(Element node, int level) {
        if (!look.isGoingDown(node)) {
            depthWithoutLeaves = ((level > depthWithoutLeaves) ? level
                    : depthWithoutLeaves);
        } 
        depth = (level > depth ? level : depth);

        int numberOfKids = goodChildren(node).size();
        for (int kidNumber = 0; kidNumber < numberOfKids; kidNumber++) {
            depth(((Element) goodChildren(node).get(kidNumber)), level + 1);
        }
    }

    /**
     * Remove the currently selected node and all nodes beneath it.
     * 
     * @return <code>true</code> if the selected node could be removed,
     *         <code>false</code> otherwise
     */
    public boolean removeSubtree() {
        // The root node cannot be removed; afterwards the parent becomes the selection.
        if (selected == null || selected == rootNode) {
            return false;
        }
        Element parent = selected.getParent();
        selected.detach();
        selected = parent;
        return true;
    }

    /**
     * Remove the currently selected node a move the daughters to the mother
     * node.
     * 
     * @return <code>true</code> if the selected node could be removed,
     *         <code>false</code> if the currently selected node is not defined
     *         or if it is the root node
     */
    public boolean removeNode() {
        if (selected == null || selected == rootNode) {
            return false;
        }
        // Sisters and position are captured before detaching; then every node child of the parent
        // is removed and re-added in order with the selected node's children in its slot, so A, S,
        // B where S holds X, Y becomes A, X, Y, B. Re-added nodes follow any non-node content of
        // the parent.
        Element parent = selected.getParent();
        List sisters = goodChildren(parent);
        int nbSisters = sisters.size();
        int nbSelected = sisters.indexOf(selected);
        selected.detach();
        List children = goodChildren(selected);
        int nbChildren = children.size();
        removeGoodChildren(parent);
        for (int i = 0; i < nbSisters; i++) {
            if (i == nbSelected) {
                for (int j = 0; j < nbChildren; j++)
                    parent.addContent(((Element) children.get(j)).detach());
            } else {
                parent.addContent(((Element) sisters.get(i)).detach());
            }
        }
        return true;
    }

    public boolean moveLeft() {
        if (selected == null || selected == rootNode) {
            return false;
        }
        Element parent = selected.getParent();
        List sisters = goodChildren(parent);
        int nbSisters = sisters.size();
        int nbSelected = sisters.indexOf(selected);
        // Fails when the node is alone or already first.
        if (nbSisters <= 1 || nbSelected <= 0) {
            return false;
        }
        removeGoodChildren(parent);
        selected.detach();
        // The selected node is inserted just before its left neighbour: A, B, S becomes A, S, B.
        for (int i = 0; i < nbSisters; i++) {
            if (i == nbSelected - 1) {
                parent.addContent(selected);
            }
            if (i != nbSelected) {
                parent.addContent((Element) sisters.get(i));
            }
        }
        return true;
    }

    public boolean moveRight() {
        if (selected == null || selected == rootNode) {
            return false;
        }
        Element parent = selected.getParent();
        List children = goodChildren(parent);
        int nbChildren = children.size();
        int nbSelected = children.indexOf(selected);
        // Fails when the node is alone or already last.
        if (nbChildren <= 1 || nbSelected + 1 >= nbChildren) {
            return false;
        }
        removeGoodChildren(parent);
        selected.detach();
        // The selected node is re-added just after its right neighbour: A, S, B becomes A, B, S.
        for (int i = 0; i < nbChildren; i++) {
            if (i != nbSelected) {
                parent.addContent((Element) children.get(i));
            }
            if (i == nbSelected + 1) {
                parent.addContent(selected);
            }
        }
        return true;
    }

    public void copyToClipboard() {
        // Stores a reference, not a copy, so later edits to that node still show when it is
        // pasted.
        this.clipboard = this.selected;
    }

    public boolean copyFromClipboard() {
        if (selected != null && clipboard != null) {
            // A clone is pasted, so the same clipboard can be pasted again; the copy becomes the
            // last child of selected and the new selection.
            Element node = (Element) clipboard.clone();
            node.detach();
            selected.addContent(node);
            selected = node;
            return true;
        } else {
            return false;
        }
    }

    public boolean addNewNode() {
        if (selected == null)
            return false;
        // The new child keeps the selected node's name and attributes but drops its children, is
        // appended last and becomes the selection.
        Element node = (Element) selected.clone();
        node.detach();
        node.removeChildren();
        selected.addContent(node);
        selected = node;
        return true;
    }

    /**
     * Returns a new list in document order on each call, so callers may keep it while the parent's
     * content changes.
     */
    ArrayList goodChildren(Element mother) {
        ArrayList children = new ArrayList();
        Iterator i = mother.getChildren().iterator();
        while (i.hasNext()) {
            Element child = (Element) i.next();
            if (Arrays.asList(nodeTypeChoices).contains(child.getName())) {
                children.add(child);
            }
        }
        return children;
    }

    void removeGoodChildren(Element mother) {
        // Only node-type children are removed; other child elements stay in place.
        mother.getChildren().removeAll(goodChildren(mother));
    }

    /**
     * Get the text shown for a node in the tree, as given by the tree look.
     * 
     * @param node -
     *            the node
     */
    public String getNodeName(Element node) {
        return look.getNodeText(node);
    }
}
