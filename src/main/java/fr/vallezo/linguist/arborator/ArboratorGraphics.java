package fr.vallezo.linguist.arborator;

import java.awt.Color;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.svg.SVGDocument;

// SKELETON - to be written
public class ArboratorGraphics extends SVGGraphics2D {
    public ArboratorGraphics(SVGDocument doc, ArboratorWmf wmf, int width, int height, Color foreground, Color background) {
        super(doc);
    }

    public void setPenWidth(int w) {}
}
