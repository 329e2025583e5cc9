/*
 * Configures the central, bold name label of each node, taking its text from "name" and keeping
 * word nodes apart from other nodes. readOutInformation loads font, word font, size and colour
 * from the document root and switches the text source for "topology" and "TAG" trees;
 * writeInformation stores the same four settings back. The label is centred on the node, and
 * getCompleteText adds the TAG markers for substitution, anchor and foot nodes.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import org.jdom.Element;

public class CentralNameElement extends TreeNodeElement {
	
	  static ResourceBundle res      = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");
	
	public CentralNameElement(LingTree lt) {
		super(lt);
		textAttribute = "name";

		tabName = "word";
		textValue = "word";
		fontStyle = Font.BOLD;
		nodeWordDistinction = true;
		makeFonts();
	}
	
	public void readOutInformation(org.jdom.Element rootElement) {
		// The names are kept in fields so that writeInformation writes back exactly what was read.
		fontName = rootElement.getAttributeValue("font");
		wordFontName = rootElement.getAttributeValue("wordFont");
		setFont(fontName);		
		setWordFont(wordFontName);		
		setFontsize(rootElement.getAttributeValue("fontsize"));
		setColor(rootElement.getAttributeValue(colorAttribute));
		String treeType = rootElement.getAttributeValue("type");
		
		// Topology trees show the "box" value; TAG trees take the node text from the "cat"
		// attribute.
		if ("topology".equals(treeType)) {
			textValue = "box";
		}
		if ("TAG".equals(treeType)) {
			textAttribute = "cat";
			textValue = "cat";
		}
		// The attribute read here is "showword", since tabName is "word".
		String showme = rootElement.getAttributeValue("show" + tabName);
		if (showme != null) {
			show = "true".equals(showme);
		}
	}
	
	public void writeInformation(org.jdom.Element rootElement) {
		rootElement.setAttribute("fontsize",String.valueOf(fontsize));
		rootElement.setAttribute("font",fontName);
		rootElement.setAttribute("wordFont",wordFontName);
		// The colour is stored as the signed ARGB int from Color.getRGB, so opaque black is
		// written as -16777216.
		rootElement.setAttribute(colorAttribute, String.valueOf(color.getRGB()));
	}
	
	public boolean isWord(org.jdom.Element element) {
		return element.getName() == "word";
	}
	
	public Point offsetPos(org.jdom.Element node, int x, int y,  
			Rectangle stringSize, Rectangle relRect) {
		// The cast applies before the division, so a width of 61 gives -61/2 = -30, centring the
		// text on x.
		return new Point((int) -stringSize.getWidth() / 2, 
				0);
	}

	public String getCompleteText(org.jdom.Element element) {
		String nodeName = getMyText(element);
		String specialType = element.getAttributeValue("type");
		if (specialType == "") {
			return nodeName;
		} else {
		    // Substitution nodes get a down arrow, anchors are wrapped in double underscores, foot
		    // nodes get an asterisk; other types keep the plain name.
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

}
