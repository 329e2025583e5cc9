package fr.vallezo.linguist.arborator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.apache.batik.ext.awt.image.GraphicsUtil;
import org.apache.batik.gvt.GraphicsNode;

/**
 * The whole tree in small, with the part the canvas shows outlined, and below it the zoom panel.
 * The canvas tells it when it has rendered a new picture and when zoom, scroll or pan have moved
 * the picture.
 */
public class ArboratorThumbnail extends JComponent {
    private ArboratorCanvas canvas;

    ZoomPanel zoomPanel;
    BorderLayout borderLayout1 = new BorderLayout();
    Color areaColor = Color.red;

    GraphicsNode graphicsNode;          // the canvas's picture of the tree
    /**
     * maps the picture (the space the canvas's rendering transform starts from) into treeImage
     */
    AffineTransform thumbnailTransform;
    BufferedImage treeImage;            // the picture painted small, made again for a new picture or size

    public ArboratorThumbnail(ArboratorCanvas canvas) {
        this.canvas = canvas;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        zoomPanel = new ZoomPanel(this, canvas);
        this.setLayout(borderLayout1);
        this.setPreferredSize(new Dimension(200, 160));
        this.add(zoomPanel, BorderLayout.SOUTH);
    }

    /**
     * after each rendering: the new picture is taken from the canvas
     */
    public void updateThumbnailGraphicsNode() {
        graphicsNode = canvas.getGraphicsNode();
        // Cleared so that the next paint paints the new picture small.
        treeImage = null;
        updateThumbnailRenderingTransform();
    }

    /**
     * after zoom, scroll and pan: the zoom label and the outline follow the canvas
     */
    public void updateThumbnailRenderingTransform() {
        // The zoom shown is the rendering transform's horizontal scale, for example 2.0 when the
        // canvas shows the picture at twice its size.
        zoomPanel.setZoom(canvas.getRenderingTransform().getScaleX());
        repaint();
    }

    /**
     * the part of the component the tree is painted in, above the zoom panel
     */
    Rectangle treeArea() {
        Insets insets = getInsets();
        // This can be zero or negative before layout, or when the component is smaller than the
        // zoom panel; paintComponent checks for that.
        return new Rectangle(insets.left, insets.top,
                             getWidth() - insets.left - insets.right,
                             getHeight() - insets.top - insets.bottom - zoomPanel.getHeight());
    }

    /**
     * paints the picture scaled to fit the area, keeping its proportions, and centred
     */
    void makeTreeImage(Rectangle area, Rectangle2D bounds) {
        // For an area of 200 by 120 and bounds of 800 by 400, the scale is min(0.25, 0.3) = 0.25;
        // the image is 200 by 100, centred 10 down.
        double scale = Math.min(area.width / bounds.getWidth(), area.height / bounds.getHeight());
        thumbnailTransform = AffineTransform.getTranslateInstance(
            (area.width - bounds.getWidth() * scale) / 2,
            (area.height - bounds.getHeight() * scale) / 2);
        thumbnailTransform.scale(scale, scale);
        // Applied to points first: the picture's corner goes to 0,0, then it is scaled, then
        // centred.
        thumbnailTransform.translate(-bounds.getX(), -bounds.getY());
        // The image has the area's size, so it is drawn at 0,0 with no scaling.
        treeImage = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB);
        // Batik's painting wants the graphics of an image to say so
        Graphics2D ig = GraphicsUtil.createGraphics(treeImage);
        ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ig.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ig.transform(thumbnailTransform);
        graphicsNode.paint(ig);
        ig.dispose();
    }

    protected void paintComponent(Graphics g) {
        Rectangle area = treeArea();
        // Nothing is painted before the component has room for the tree.
        if (area.width <= 0 || area.height <= 0)
            return;
        // A translated and clipped copy, so painting starts at 0,0 of the area and stays above the
        // zoom panel.
        Graphics2D g2 = (Graphics2D) g.create(area.x, area.y, area.width, area.height);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, area.width, area.height);
        Rectangle2D bounds = (graphicsNode == null) ? null : graphicsNode.getBounds();
        // Without a picture, or with an empty one, only the white area is shown; this also keeps a
        // zero width or height out of the scale.
        if (bounds == null || bounds.isEmpty()) {
            g2.dispose();
            return;
        }
        // Made again only for a new picture or a new size; a scroll or zoom repaints only the
        // outline over the kept image.
        if (treeImage == null || treeImage.getWidth() != area.width
            || treeImage.getHeight() != area.height)
            makeTreeImage(area, bounds);
        g2.drawImage(treeImage, 0, 0, null);
        // the canvas shows its own rectangle through the rendering transform: back through its
        // inverse, it is the part of the picture that is shown
        try {
            // A rendering transform with a zero scale has no inverse; the outline is then left
            // out.
            Shape shown = canvas.getRenderingTransform().createInverse().createTransformedShape(
                new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()));
            g2.setColor(areaColor);
            // Through thumbnailTransform, the shown part lands on the same place as the small
            // picture.
            g2.draw(thumbnailTransform.createTransformedShape(shown));
        } catch (NoninvertibleTransformException ex) {
            ex.printStackTrace();
        }
        g2.dispose();
    }
}
