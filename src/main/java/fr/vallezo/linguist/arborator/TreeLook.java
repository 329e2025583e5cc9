package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.util.Hashtable;

import org.jdom.Element;

// SKELETON - to be written
public class TreeLook {
    public LingTree lingTree;
    public String style;
    public String treeType;
    public TreeNodeElement[] nodeElements;
    public int minNodeDistance = 40;
    public int levelHeight = 100;
    public int strokeWidth = 1;
    public Color strokeColor = Color.black;
    public boolean forceSymmetry;
    public boolean putNodesDown;

    public TreeLook(LingTree lingTree, String style) {
        this.lingTree = lingTree;
        this.style = style;
    }

    public int getFontsize() { return 12; }
    public void drawNode(Element node, int x, int y) {}
    public Hashtable getNodeHash(Element node, int level, int numEl) { return new Hashtable(); }
    public boolean isGoingDown(Element node) { return false; }
    public String getNodeText(Element node) { return ""; }
    public void setStyle(String style) { this.style = style; }
    public void readOutInfoFromRootElement() {}
    public void setStrokeWidth(int w) { strokeWidth = w; }
    public void setLevelHeight(int h) { levelHeight = h; }
    public void setMinNodeDistance(int d) { minNodeDistance = d; }
}
