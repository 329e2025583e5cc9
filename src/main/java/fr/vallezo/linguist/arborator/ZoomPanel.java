/*
 * Builds a small Swing strip of zoom controls for an ArboratorCanvas and sends button clicks to
 * the canvas: zoom out on the west, zoom in on the east, and a center group holding the real-size
 * button, a percentage label and the fit button. Zooming in and out pass factors 2 and 0.5 to
 * canvas.zoom, and real size passes the reciprocal of the current horizontal scale. The label
 * changes only through setZoom, so whoever sees the scale change has to call it.
 */
package fr.vallezo.linguist.arborator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZoomPanel extends JPanel {
    /**
     * Supplies the tooltip texts under the keys real_size, zoom_out, fit_to_canvas and zoom_in; a
     * missing key makes getString throw MissingResourceException.
     */
    static ResourceBundle res =
        ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");

    private ArboratorCanvas canvas;
    private ArboratorThumbnail thumbnail;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JButton zoominButton = new JButton();
    private JButton zoomfitButton = new JButton();
    private JButton zoomoutButton = new JButton();
    private BorderLayout borderLayout4 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JButton nozoomButton = new JButton();
    private JPanel jPanel5 = new JPanel();
    private JPanel jPanel4 = new JPanel();
    private JLabel zoomLabel = new JLabel();
    private JPanel jPanel3 = new JPanel();
    private JPanel jPanel2 = new JPanel();

    Icon zoominIcon = null;
    Icon zoomoutIcon = null;
    Icon nozoomIcon = null;
    Icon zoomfitIcon = null;

    public ZoomPanel(ArboratorThumbnail thumbnail, ArboratorCanvas canvas) {
        this.thumbnail = thumbnail;
        this.canvas = canvas;

        // All four images come from the package's classpath directory; if one is missing,
        // getResource returns null and the ImageIcon constructor throws before jbInit's try is
        // reached.
        zoominIcon =
            new ImageIcon(ArboratorFrame.class.getResource("zoomin.gif"));
        zoomoutIcon =
            new ImageIcon(ZoomPanel.class.getResource("zoomout.gif"));
        nozoomIcon =
            new ImageIcon(ZoomPanel.class.getResource("zoom.gif"));
        zoomfitIcon =
            new ImageIcon(ZoomPanel.class.getResource("zoomfit.gif"));
        // An exception in jbInit is only printed, leaving the panel partly assembled.
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        jPanel3.setLayout(borderLayout4);
        zoomLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at 100%, matching a scale of 1.0 until setZoom is first called.
        zoomLabel.setText("100%");
        jPanel4.setOpaque(false);
        jPanel5.setOpaque(false);
        nozoomButton.setFocusPainted(false);
        nozoomButton.setOpaque(false);
        nozoomButton.setToolTipText(res.getString("real_size"));
        nozoomButton.setBorderPainted(false);
        nozoomButton.setIcon(nozoomIcon);
        nozoomButton.setMargin(new Insets(0, 0, 0, 0));
        // mouseClicked fires for any mouse button but not for keyboard activation of the button,
        // so only a mouse click zooms.
        nozoomButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    noZoom();
                }
            });
        zoomoutButton.setMargin(new Insets(0, 0, 0, 0));
        zoomoutButton.setRolloverEnabled(true);
        zoomoutButton.setIcon(zoomoutIcon);
        zoomoutButton.setFocusPainted(false);
        zoomoutButton.setBorder(null);
        zoomoutButton.setOpaque(false);
        zoomoutButton.setToolTipText(res.getString("zoom_out"));
        zoomoutButton.setBorderPainted(false);
        zoomoutButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    zoomOut();
                }
            });
        zoomfitButton.setMargin(new Insets(0, 0, 0, 0));
        zoomfitButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    fitZoom();
                }
            });
        zoomfitButton.setIcon(zoomfitIcon);
        zoomfitButton.setFocusPainted(false);
        zoomfitButton.setBorder(null);
        zoomfitButton.setOpaque(false);
        zoomfitButton.setToolTipText(res.getString("fit_to_canvas"));
        zoomfitButton.setBorderPainted(false);
        zoominButton.setFocusPainted(false);
        zoominButton.setBorder(null);
        zoominButton.setOpaque(false);
        zoominButton.setToolTipText(res.getString("zoom_in"));
        zoominButton.setBorderPainted(false);
        zoominButton.setIcon(zoominIcon);
        zoominButton.setMargin(new Insets(0, 0, 0, 0));
        zoominButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    zoomIn();
                }
            });

        // jPanel4 and jPanel5 are empty transparent spacers placed on either side of the center
        // group.
        setLayout(borderLayout1);
        jPanel2.setLayout(borderLayout3);
        jPanel2.setOpaque(false);
        this.setBackground(Color.white);
        this.setOpaque(false);
        jPanel3.setOpaque(false);
        jPanel3.add(jPanel4, BorderLayout.WEST);
        jPanel3.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(nozoomButton, BorderLayout.WEST);
        jPanel2.add(zoomLabel, BorderLayout.CENTER);
        jPanel2.add(zoomfitButton, BorderLayout.EAST);
        jPanel3.add(jPanel5, BorderLayout.EAST);
        this.add(zoominButton, BorderLayout.EAST);
        this.add(zoomoutButton, BorderLayout.WEST);
        this.add(jPanel3, BorderLayout.CENTER);
    }

    /**
     * The scale argument is a factor where 1.0 means real size: 1.5 shows as "150%" and
     * 0.333 as "33%".
     */
    void setZoom(double scale) {
        // Math.round turns a scale of 0.125 into 13, shown as "13%".
        zoomLabel.setText(
                Math.round(scale*100) + "%");
        zoomLabel.repaint();
        zoomLabel.validate();
    }

    void fitZoom() {
        canvas.fitZoom();
    }

    void noZoom() {
        // Undo the current scale to get back to real size
        AffineTransform aff = canvas.getRenderingTransform();
        // A current X scale of 2.0 passes 0.5 and 0.25 passes 4.0; the Y scale is not consulted.
        canvas.zoom(1/aff.getScaleX());
    }

    void zoomIn() {
        // Factor 2 here and 0.5 in zoomOut are reciprocals, so one click of each returns to the
        // starting scale.
        canvas.zoom(2);
    }

    void zoomOut() {
        canvas.zoom(0.5);
    }
}
