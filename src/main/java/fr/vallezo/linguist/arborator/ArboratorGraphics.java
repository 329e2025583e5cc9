package fr.vallezo.linguist.arborator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.svg.SVGDocument;

/**
 * Draws into an SVG document and records the same lines, ovals, texts and filled rectangles,
 * with the current colour and pen, in a Windows metafile.
 */
public class ArboratorGraphics extends SVGGraphics2D {

    ArboratorWmf wmf;

    /**
     * The size is not set on the SVG canvas: getRoot would then write it over the width and
     * height that LingTree gives the document.
     */
    public ArboratorGraphics(SVGDocument doc, ArboratorWmf wmf, int width, int height,
                             Color foreground, Color background) {
        // The document is the one LingTree sizes; see the constructor's note.
        super(doc);
        this.wmf = wmf;
        setColor(foreground);
        setBackground(background);
    }

    /**
     * Sets a solid stroke of this width, in the SVG and for the metafile.
     */
    public void setPenWidth(int width) {
        // recordPen reads this stroke back for each line or oval, so the metafile pen follows it.
        setStroke(new BasicStroke(width));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        super.drawLine(x1, y1, x2, y2);
        // The pen is recorded for each shape, so a colour or stroke changed in between reaches the
        // metafile.
        recordPen();
        wmf.line(x1, y1, x2, y2);
    }

    public void drawOval(int x, int y, int width, int height) {
        super.drawOval(x, y, width, height);
        recordPen();
        wmf.oval(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        super.fillRect(x, y, width, height);
        // A fill uses only the colour, so no pen is recorded.
        wmf.filledRect(x, y, width, height, getColor());
    }

    public void drawString(String s, int x, int y) {
        super.drawString(s, x, y);
        // The metafile places each character by these advances, taken with the current font, so
        // the text spans the width it has in the SVG; an empty string gives an empty array.
        int[] dx = new int[s.length()];
        for (int i = 0; i < dx.length; i++)
            dx[i] = getFontMetrics().charWidth(s.charAt(i));
        wmf.text(s, x, y, dx, getFont(), getColor());
    }

    /**
     * The metafile pen follows the stroke: its width, and dashes when the stroke has any.
     */
    void recordPen() {
        Stroke stroke = getStroke();
        // Strokes that are not a BasicStroke get a solid pen one unit wide.
        int width = 1;
        boolean dashed = false;
        if (stroke instanceof BasicStroke) {
            // Rounded to whole units: 1.4 gives 1 and 2.5 gives 3.
            width = Math.round(((BasicStroke) stroke).getLineWidth());
            // No dash array means a solid line.
            dashed = ((BasicStroke) stroke).getDashArray() != null;
        }
        wmf.usePen(width, dashed, getColor());
    }
}
