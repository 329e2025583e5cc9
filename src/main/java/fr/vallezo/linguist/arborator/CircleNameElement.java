/*
 * Draws each node as a small circle and places its name label to the left or right of it,
 * depending on its position among its siblings. offsetPos decides the side and also writes
 * "direction" attributes into the tree, so that a left-placed node with a single child passes the
 * left side on to that child. addShape draws the circle and records the resulting SVG element in
 * SVGToElementMap against its tree node. leftExtension and rightExtension report how far a label
 * reaches on each side.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.w3c.dom.NodeList;

public class CircleNameElement extends TreeNodeElement {
	
	
  static ResourceBundle res      = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");
  
	public CircleNameElement(LingTree lt) {
		super(lt);
		textAttribute = "name";
		this.setFont("Times New Roman");
		this.setWordFont("Times New Roman");
		tabName = "word";
		textValue = "word";
		fontStyle = Font.BOLD;
		nodeWordDistinction = true;
	}
	
	public void readOutInformation(org.jdom.Element rootElement) {
		fontName = rootElement.getAttributeValue("font");
		wordFontName = rootElement.getAttributeValue("wordFont");
		this.setFont(fontName);		
		this.setWordFont(wordFontName);		
		this.setWordFont(rootElement.getAttributeValue("wordFont"));
		setFontsize(rootElement.getAttributeValue("fontsize"));
		setColor(rootElement.getAttributeValue(colorAttribute));
		String treeType = rootElement.getAttributeValue("type");
		
		if ("topology".equals(treeType)) {
			textValue = "box";
		}
		if ("TAG".equals(treeType)) {
			textAttribute = "cat";
			textValue = "cat";
		}
		String showme = rootElement.getAttributeValue("show" + tabName);
		if (showme != null) {
			show = "true".equals(showme);
		}
	}
	
	public void writeInformation(org.jdom.Element rootElement) {
		rootElement.setAttribute("fontsize",String.valueOf(fontsize));
		rootElement.setAttribute("font",fontName);
		rootElement.setAttribute("wordFont",wordFontName);
		rootElement.setAttribute(colorAttribute, String.valueOf(color.getRGB()));
	}
	
	public boolean isWord(org.jdom.Element element) {
		return element.getName() == "word";
	}
	
	public Point offsetPos(org.jdom.Element node, int x, int y,  
			Rectangle stringSize, Rectangle relRect) {
		// A leaf's label is centred under the circle: width 40 and fontsize 12 give (-20, 6).
		List children = lingTree.goodChildren(node);
		int nbChildren = numberchildren(node);
		if (nbChildren == 0) {
			return new Point((int) -stringSize.getWidth() / 2, 
				fontsize / 2);
		}
		if (this.textleft(node)) {
			// The node's own mark is removed only after textleft has already read it.
			node.removeAttribute("direction");
			if (nbChildren == 1) {
				((org.jdom.Element) children.get(0)).setAttribute("direction", "lefty");
			}
			// The left label must also clear the wider of nodeElements[2] and [3]. Example: text
			// width 30, fontsize 12, extra width 20 give x = -30 - 6 - 20 = -56.
			int extraWidth = Math.max(lingTree.look.nodeElements[2].getTextWidth(node),
					lingTree.look.nodeElements[3].getTextWidth(node));
			return new Point((int) -stringSize.getWidth() - (fontsize / 2) - extraWidth, 
				0);
		} else {
			// A label on the right starts half a font size past x, so 6 for fontsize 12.
			return new Point(fontsize / 2, 
				0);
		}
	}
	
	/**
	 * Left for the first of two or more siblings or for a node marked "lefty". With sisters a, b,
	 * c, only a goes left unless b or c is marked; an only child goes right unless it is marked.
	 */
	public boolean textleft(org.jdom.Element node) {
		org.jdom.Element parent = node.getParent();
		List sisters = lingTree.goodChildren(parent);
		int nbSisters = sisters.size();
		int nbSelected = sisters.indexOf(node);
		return (((nbSelected == 0) && (nbSisters>1)) || "lefty".equals(node.getAttributeValue("direction")));
	}

	public int numberchildren(org.jdom.Element node) {
		List children = lingTree.goodChildren(node);
		int nbChildren = children.size();
		return nbChildren;
	}	
	
	public String getCompleteText(org.jdom.Element element) {
		String nodeName = getMyText(element);
		String specialType = element.getAttributeValue("type");
		if (specialType == "") {
			return nodeName;
		} else {
		    if ("subst".equals(specialType)) {
		        nodeName += "\u2193";
		    } else if ("anchor".equals(specialType)) {
		        nodeName = "__"+nodeName+"__";
		    } else if ("foot".equals(specialType)) {
		        nodeName += "*";
		    }
		}
		return nodeName;
	}

	
	void addShape(org.jdom.Element node, int x, int y, ArboratorGraphics graph) {

		// The circle's diameter is twice f, so fontsize 12 gives f = 2 and a 4-pixel circle whose
		// box starts at (x - 2, y - 8).
		int f = fontsize / 6;
		int circled = 2 * f;
		
		Color currentColor = (isWord(node) ? wordColor : color);
		graph.setColor(currentColor);
		graph.drawOval(x - f, y - (2 * fontsize / 3), circled, circled);

		// map the circle just drawn back to its tree node
		org.w3c.dom.Element root = lingTree.doc.getDocumentElement();
		lingTree.g.getRoot(root);
		// The last "circle" element is taken to be the one drawOval just added.
		NodeList nl = lingTree.g.getDOMFactory().getElementsByTagName("circle");
		lingTree.SVGToElementMap.put(nl.item(nl.getLength() - 1), node);

	}

	public int leftExtension(org.jdom.Element element) {
		// Reuses offsetPos at the origin; that offsetPos never reads relRect, so null is accepted,
		// but it still rewrites the same "direction" attributes.
		return offsetPos(element, 0, 0, getTextSize(element), null).x;
	}
	
	public int rightExtension(org.jdom.Element element) {
		org.jdom.Element parent = element.getParent();
		List sisters = lingTree.goodChildren(parent);
		int nbSisters = sisters.size();
		int nbSelected = sisters.indexOf(element);
		// The first of several sisters has its label on the left, so only half a font size reaches
		// right; otherwise the text width plus a quarter font size does.
		if ((nbSelected == 0) && (nbSisters>1)) {
			return (fontsize / 2);
		}
		else {
			return getTextWidth(element) + (fontsize / 4);		
		}
	}

}
