/*
 * Configures the category label of a tree node: its text comes from the "cat" attribute, it is
 * drawn gray in plain Helvetica with a size relative to the tree's base size, and it sits to the
 * right of the node's main text. readOutInformation loads its font, colour and visibility from the
 * document root.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import org.jdom.Element;

public class CatElement extends TreeNodeElement {

  static ResourceBundle res      = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");

	public CatElement(LingTree lt) {
		super(lt);
		
		textAttribute = "cat";
		nodeWordDistinction = false;
		color = Color.gray;
		textValue = "noun";
		tabName = "cat";
		colorAttribute = "catColor";
		fontAttribute = "catFont";
	      fontsizeFactor = 80;
	      fontSizeRelative = true;
	      fontStyle = Font.PLAIN;
	      fontName = "Helvetica";

	      // Must come after the font fields above, which it builds the fonts from.
	      makeFonts();

	}

	public void readOutInformation(org.jdom.Element rootElement) {
		setFont(rootElement.getAttributeValue(fontAttribute));
		setColor(rootElement.getAttributeValue(colorAttribute));
		if ("tree".equals(rootElement.getName())) {
			show = false; //hidden in trees unless the document asks for it
		}
		// A "showcat" attribute overrides the default in either direction; any value other than
		// "true" hides it.
		String showme = rootElement.getAttributeValue("show" + tabName);
		if (showme != null) {
			show = "true".equals(showme); 
		}
	}

	public Point offsetPos(org.jdom.Element node, int x, int y,  
			Rectangle stringSize, Rectangle relRect) {
		// x lands just past the right edge of relRect, padded by a quarter of the font size; y is
		// its vertical middle, both relative to (x, y). Example: relRect at (100,50) sized 40x16,
		// x=100, y=50, fontsize 12 gives 40+2+3 = 45 and 8.
		return new Point((int)(relRect.getX() - x + relRect.getWidth() + relRect.getHeight() / 8 + (fontsize / 4)), 
				(int)(relRect.getY() - y + relRect.getHeight() / 2));
	}
	
}
