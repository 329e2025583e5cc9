/*
 * Holds the display settings for one kind of tree node (colors, fonts, size, visibility, the
 * attribute that carries the node text) and draws a node's text into an ArboratorGraphics. Each
 * setter updates its field and then writes the value as an attribute on lingTree.rootEle, so the
 * settings live in the tree's root element. makeFonts builds both fonts from the names, fontStyle
 * and fontsize scaled by fontsizeFactor percent. draw measures the text with stringSize, positions
 * it through offsetPos, and records the resulting box in coordinateMap. isWord, offsetPos and
 * addShape here return false, the origin and nothing, so all nodes use the node font and color at
 * the anchor point.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.w3c.dom.NodeList;


/*
 * Class that contains information about the type of node
 * (non terminal, word, category, ...)
 */
public abstract class TreeNodeElement {

    static ResourceBundle res =
        ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");

    public Color color;
    public Color wordColor;
    Font font;
    public Font wordFont; // separate font for words

    public int fontsize, wordFontsize;
    public int fontsizeFactor;
    public int fontStyle;
    public boolean show = true;
    public boolean needsBackRect;
    public boolean nodeWordDistinction = false;
    public boolean fontSizeRelative = false;

    /**
     * Maps each drawn Element to the Rectangle that draw returned for it; drawing a node again
     * replaces its entry.
     */
    public Hashtable coordinateMap;
    public String fontName, wordFontName;
    public String tabName, textValue;
    public String colorAttribute,  wordColorAttribute;
    public String fontAttribute;

    public String textAttribute;
    
    // Reference to the LingTree for logical and graphical purposes
    LingTree lingTree;
    
    // Rendering context needed to build text bounds
    private FontRenderContext frc =
        new FontRenderContext(new AffineTransform(), false, false);

    /**
     * Only fields are set here: font and wordFont stay null until makeFonts or remakeFonts runs,
     * so until then getFont returns null and stringSize gives an empty Rectangle.
     */
    public TreeNodeElement(LingTree lt) {
        lingTree = lt;
        textAttribute = "name";

        coordinateMap = new Hashtable();
        fontsize = 12;
        wordFontsize = 12;
        fontName = "Arial";
        wordFontName = "Arial";
        color = Color.black;
        wordColor = Color.black;
        fontsizeFactor = 100;
        fontStyle = Font.PLAIN;
        needsBackRect = false;
        nodeWordDistinction = false;
        textValue = "value";
        colorAttribute = "nodeColor";
        wordColorAttribute = "wordColor";
        fontAttribute = "font";

        // fix node/word distinction for all arbo trees
        nodeWordDistinction = true;
    }

    public Color getColor() {
        return color;
    }

    /**
     * The code is parsed as a decimal int and handed to Color.decode, which drops the alpha byte:
     * "-16777216" (what getRGB gives for opaque black) decodes back to black. Non-numeric text
     * throws NumberFormatException.
     */
    public void setColor(String colorCode) {
        Color newColor = null;

        if (colorCode != null)
            newColor = Color.decode(String.valueOf(Integer.parseInt(colorCode)));

        setColor(newColor);
    }

    /**
     * A null color keeps the current one, but the attribute is written either way, as the decimal
     * getRGB value that setColor(String) reads back.
     */
    public void setColor(Color newColor) {
        if (newColor != null)
            color = newColor;

        // Change the node color
        lingTree.rootEle.setAttribute(
                    colorAttribute, String.valueOf(color.getRGB()));
    }

    public void setWordColor(String colorCode) {
        Color newColor = null;

        if (colorCode != null)
            newColor = Color.decode(String.valueOf(Integer.parseInt(colorCode)));

        setWordColor(newColor);
    }

    /**
     * Same as setColor, for words, using wordColorAttribute.
     */
    public void setWordColor(Color newColor) {
        if (newColor != null)
            wordColor = newColor;

        // Change the word color
        lingTree.rootEle.setAttribute(
                    wordColorAttribute, String.valueOf(wordColor.getRGB()));
    }

    /**
     * Only records the flag as the attribute "show" followed by tabName; the show field that draw
     * and getTextWidth read is not changed here.
     */
    public void setShowOrHide(boolean show) {
        lingTree.rootEle.setAttribute("show" + tabName,
                                      Boolean.toString(show));
    }

    public Hashtable getCoordinateMap() {
        return coordinateMap;
    }

    public int getFontsize() {  // TODO: mot ou individu
        return fontsize;
    }

    public void setFontsize(int size) {  // TODO: mot ou individu
        fontsize = size;
        remakeFonts();
    }

    /**
     * A null or "0" size leaves the font unchanged; any other integer, negative included, goes to
     * setFontsize(int).
     */
    public void setFontsize(String size) {  // TODO: mot ou individu
        int newFontsize = 0;

        if (size != null)
            newFontsize = Integer.parseInt(size);

        if (newFontsize != 0)
            setFontsize(newFontsize);
    }

    public int getFontsizeFactor() {
        return fontsizeFactor;
    }

    public void setFontsizeFactor(int size) {
        fontsizeFactor = size;
        remakeFonts();
    }

    /**
     * Same rule as setFontsize(String): null or "0" is ignored.
     */
    public void setFontsizeFactor(String size) {
        int newFontsizeFactor = 0;

        if (size != null)
            newFontsizeFactor = Integer.parseInt(size);

        if (newFontsizeFactor != 0)
            setFontsizeFactor(newFontsizeFactor);
    }

    public void setFont(String newFontName) {
        if (newFontName != null) {
            fontName = newFontName;
            remakeFonts();
        }
    }

    public void setWordFont(String newFontName) {
        if (newFontName != null)  {
            wordFontName = newFontName;
            remakeFonts();
        }
    }

    public Font getFont() {
        return font;
    }

    public Font getFont(Element node) {
        return isWord(node) ? wordFont : font;
    }

    public Font getWordFont() {
        return wordFont;
    }

    /**
     * The name attributes are written only while show is true, and wordFont only when
     * nodeWordDistinction is set; the fonts themselves are rebuilt in every case.
     */
    public void remakeFonts() {
        makeFonts();

        // Change font in the digital representation
        if (show && fontAttribute != null && fontName != null) {
            lingTree.rootEle.setAttribute(
                fontAttribute, fontName);
            if (nodeWordDistinction && wordFontName != null) {
                lingTree.rootEle.setAttribute(
                    "wordFont", wordFontName);
            }
        }
    }

    /**
     * Both fonts take their size from fontsize, not wordFontsize, using integer math: 12 at factor
     * 150 gives 18, and 12 at factor 33 gives 3.
     */
    public void makeFonts() {
        font = new Font(fontName, fontStyle,
                        fontsize * fontsizeFactor / 100);
        wordFont = new Font(wordFontName, fontStyle,
                        fontsize * fontsizeFactor / 100);
    }

    public boolean isWord(Element element) { // Check that the element is a word
        return false;
    }

    public void writeInformation(Element rootElement){
    }

    public void readOutInformation(Element rootElement){
    }

    public String getCompleteText(Element element) {
        if (element == null)
            return "";

        return getMyText(element);
    }

    /**
     * Reading has a side effect: an attribute that is present but empty is removed from the
     * element, and "" is returned as for a missing one.
     */
    public String getMyText(Element element) {
        String t = element.getAttributeValue(textAttribute);
        
        if (t == null)
            return "";
        else if (t.isEmpty()) {
            element.removeAttribute(textAttribute);
            return "";
        }
        else
            return t;
    }

    public void setDefaultText(Element element) {
        element.setAttribute(textAttribute, textValue);
    }
    
    public void setMyText(Element element, String text) {
        element.setAttribute(textAttribute, text);
    }
    
    /**
     * The font and color are picked by isWord, and the point is the text baseline at (xzero,
     * yzero) shifted by offsetPos.
     */
    public Rectangle draw(Element node, int xzero, int yzero, Rectangle relRect, ArboratorGraphics graph) {
        Font currentFont = isWord(node) ? wordFont : font;
	Color currentColor = isWord(node) ? wordColor : color;

        String nodeName = getCompleteText(node);

        boolean draw = true;

        // An empty node is measured with the placeholder textValue so it still takes space, and
        // its shape is added whatever show says; a non-empty hidden node gets neither text nor
        // shape.
        if (nodeName.compareTo("") == 0) {
            draw = false; // doesn't draw empty nodes
            nodeName = textValue;
            addShape(node, xzero, yzero, graph);
        }

        Rectangle strisi = stringSize(nodeName, currentFont);
        Point offsetPos = offsetPos(node, xzero, yzero, strisi, relRect);

        // Draw the text
        if (show && draw) {

	    // The background box starts two thirds of the text height above the baseline; for a height
	    // of 16 at baseline 100 it starts at 90.
	    if (needsBackRect) {            
                drawBackRect(
                    xzero+(int)offsetPos.getX(),
                    yzero+(int)offsetPos.getY()-(int)strisi.getHeight()*2/3,
                    (int)strisi.getWidth(),
                    (int)strisi.getHeight(),
                    graph);
	    }

            graph.setColor(currentColor);
            graph.setFont(currentFont);
            graph.drawString(nodeName,
                             xzero+(int)offsetPos.getX(),
                             yzero+(int)offsetPos.getY());
	    
	    // Get the text element just created
            org.w3c.dom.Element root = lingTree.doc.getDocumentElement();

            // The last "text" element in the list is taken to be the one drawString just added, so
            // this lookup has to stay after drawString.
            lingTree.g.getRoot(root);
	    NodeList nl = lingTree.g.getDOMFactory()
		.getElementsByTagName("text");

            // Map from text in SVG to element (to retrieve the LingNode)
	    lingTree.SVGToElementMap.put(nl.item(nl.getLength()-1), node);

            addShape(node, xzero, yzero, graph);
        }

        // Used to register the mapping between XML elements and
        // bounding boxes in the SVG representation
        Rectangle rnode = new Rectangle(
            xzero+(int)offsetPos.getX(),
            (int)(yzero+offsetPos.getY()-strisi.getHeight()*3.0/4.0),
            (int)strisi.getWidth(),
            (int)strisi.getHeight());
        // Recorded even when nothing was drawn. The box top is three quarters of the height above
        // the baseline, so height 16 at baseline 100 gives top 88.
        coordinateMap.put(node, rnode);
        return rnode;
    }

    public void drawBackRect(int x, int y, int w, int h,
                             ArboratorGraphics graph) {
	// Leaves the graphics color white; draw sets its own color right after.
	graph.setColor(Color.white);
        graph.fillRect(x, y, w, h);
    }

    void addShape(Element node, int x, int y, ArboratorGraphics graph) {}

    /**
     * Returns (0, 0), so text starts exactly at the anchor point.
     */
    public Point offsetPos(Element node, int x,
                           int y, Rectangle stringSize, Rectangle relRect) {
        // Default case
        return new Point(0, 0);
    }

    /**
     * Half the text width on each side, truncated toward zero: width 31 gives -15 here and 15 in
     * rightExtension.
     */
    public int leftExtension(Element element) {
        return -getTextWidth(element)/2;
    }

    public int rightExtension(Element element) {
        return getTextWidth(element)/2;
    }

    /**
     * Measured with the fixed identity-transform context, so bounds do not depend on the screen;
     * null or empty text, or a null font, gives an empty Rectangle.
     */
    Rectangle stringSize(String s, Font f) {
        if (s != null && !s.isEmpty() && f != null)
            return f.getStringBounds(s, frc).getBounds();
        else
            return new Rectangle();
    }

    /**
     * Unlike getCompleteText there is no null check, and getMyText may remove an empty text
     * attribute from the element.
     */
    public Rectangle getTextSize(Element element) {
        return stringSize(getMyText(element), isWord(element) ? wordFont : font);
    }

    /**
     * A hidden kind reports width 0, so both extensions become 0 and take no horizontal space.
     */
    int getTextWidth(Element element) {
        if (show)
            return (int)getTextSize(element).getWidth();
        else
            return 0;
    }
}
