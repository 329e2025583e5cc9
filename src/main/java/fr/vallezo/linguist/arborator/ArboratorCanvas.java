package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import fr.vallezo.linguist.depLin.DepLinFrame_WarnBox;

import org.apache.batik.dom.svg.SVGOMElement;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.apache.batik.swing.svg.SVGLoadEventDispatcherAdapter;
import org.apache.batik.swing.svg.SVGLoadEventDispatcherEvent;
import org.apache.batik.swing.svg.SVGUserAgent;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;

/**
 * the SVG-Canvas where the tree is drawn, rendering it in SVG
 * also handles mouse-wheel zooming and most of the event-handling,
 * it also gets updated as soon as the lingTree changes (analog to MVC model)
 * it is also owner of the ArboratorActions
 */
public class ArboratorCanvas extends JSVGCanvas {
    static ResourceBundle res = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");

    public EditFloat editFloat;
    public ArboratorFrame frame; //the frame the Canvas resides in
    public JFrame jframe;        // the frame the canvas resides in, also if not in ArboratorFrame
    public LingTree lingTree;    //the lingTree that is represented by this canvas
    public AffineTransform aff;  //the actual affine transform
    CanvasPopupMenu popupMenu;
    boolean sizeMayHaveChanged = false;       // set to make the next build fit the zoom to the canvas
    boolean inFrame;

    public String treeType;

    public boolean updating;      // false normally, set true if the canvas is being repainted

    ArboratorActions actions;   //new ArboratorActions of this Canvas

    public ArboratorFileKeeper fileKeeper;

    Clipboard systemClipboard = getToolkit().getSystemClipboard();

    /**
     * constructor for an ArboratorCanvas that lies in an ArboratorFrame
     * most of the nice interface has to handled from there
     * @param ua SVGUserAgent
     * @param eventsEnabled boolean
     * @param selectableText boolean
     * @param frame the frame that the canvas lies in
     */
    public ArboratorCanvas(SVGUserAgent ua, boolean eventsEnabled, boolean selectableText, ArboratorFrame frame) {
        super(ua, eventsEnabled, selectableText);
        this.frame = frame;
        this.jframe = frame;
        this.inFrame = true;
        // lingTree is still null at this point; showNewTree creates the actions again once a tree
        // is set.
        this.actions = new ArboratorActions(this, this.lingTree, null);
        this.fileKeeper = new ArboratorFileKeeper(frame, frame.fileBar, this);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * constructor that can be used in a plain java.swing frame, which lacks most ways to interact
     * with the canvas: no toolBars asking to show this or that, no updates
     * @param ua SVGUserAgent
     * @param eventsEnabled boolean
     * @param selectableText boolean
     * @param frame the frame that the canvas lies in
     */
    public ArboratorCanvas(SVGUserAgent ua, boolean eventsEnabled, boolean selectableText, JFrame frame) {
        super(ua, eventsEnabled, selectableText);
        this.frame = null;
        this.inFrame = false;
        this.jframe = frame;
        this.actions = new ArboratorActions(this, this.lingTree, null);
        // this.frame is null here, so the file keeper has no ArboratorFrame and no file bar.
        this.fileKeeper = new ArboratorFileKeeper(this.frame, null, this);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //sets up the interactors, the edit float and all listeners of the canvas
    private void jbInit() throws Exception {
        setDoubleBufferedRendering(true);
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                editFloat.adaptSizeToCanvas();
            }
        });

        // Rotation is removed both here and through setEnableRotateInteractor below, so the
        // transform only ever holds scaling and translation.
        getInteractors().remove(rotateInteractor);

        popupMenu = new CanvasPopupMenu(this);

        editFloat = new EditFloat(this);

        setEnableRotateInteractor(false);
        setDoubleBufferedRendering(true);

        // The document must stay dynamic for the DOM click listeners from registerListeners to
        // receive events.
        setDocumentState(ALWAYS_DYNAMIC); //really enable javascript and stuff!

        this.add(editFloat, null);

        addKeyListener(new ArboratorKeyListener(this));

        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                svgCanvas_mouseClicked(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (inFrame) {
                    // Releasing the mouse ends a pan or zoom drag, and the thumbnail follows the
                    // new transform.
                    frame.toolBar.lookPanel.thumbnail.updateThumbnailRenderingTransform();
                }
            }
        });

        addMouseWheelListener(new ArboratorCanvas.WheelListener());

        if (inFrame) {
            this.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
                public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
                    updating = true;
                    frame.label.setText(res.getString("Document_Loading_"));
                }

                public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
                    frame.label.setText(res.getString("Document_Loaded_"));
                }
            });
        }

        this.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                updating = true;
                if (inFrame) {
                    frame.label.setText(res.getString("Build_Started_"));
                }
            }

            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                if (inFrame) {
                    frame.label.setText(res.getString("Build_Done_"));
                }
            }
        });
        // The document is dynamic, so the canvas takes the new drawing, and sets its rendering
        // transform back to identity, only once the load event is dispatched: the fit or the kept
        // transform is applied after that.
        this.addSVGLoadEventDispatcherListener(new SVGLoadEventDispatcherAdapter() {
            public void svgLoadEventDispatchCompleted(SVGLoadEventDispatcherEvent e) {
                if (sizeMayHaveChanged) {
                    // The flag is cleared before the size check, so a build without known sizes
                    // does not retry the fit later.
                    sizeMayHaveChanged = false;
                    Dimension dim = getSize();
                    Dimension2D docSize = ArboratorCanvas.this.getSVGDocumentSize();
                    if ((dim == null) || (docSize == null)) {
                        return;
                    }
                    // Using the smaller of the two ratios fits the whole document and keeps its
                    // aspect ratio. For a canvas of 800x600 and a document of 1600x800, sx = 0.5
                    // and sy = 0.75, so s = 0.5.
                    double sx = dim.width / docSize.getWidth();
                    double sy = dim.height / docSize.getHeight();

                    double s = Math.min(sx, sy);

                    aff = AffineTransform.getScaleInstance(s, s);
                    setRenderingTransform(aff);
                } else if (aff != null) {
                    setRenderingTransform(aff);
                }

            }
        });
        this.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
                if (inFrame) {
                    frame.label.setText(res.getString("Rendering_Started_"));
                }
            }

            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                // Every new document brings new elements, so the click listeners must be attached
                // again after each rendering.
                registerListeners();
                // This is the only place that clears updating after a load or build, which lets
                // updateView and clicks run again.
                updating = false;
                if (inFrame) {
                    frame.label.setText(res.getString("Look_"));
                    frame.toolBar.updateNodeSpecifics();

                    frame.toolBar.lookPanel.thumbnail.updateThumbnailGraphicsNode();
                }
                editFloat.turnOff();
            }
        });

    }

    void svgCanvas_mouseClicked(MouseEvent e) {
        if (this.lingTree == null) {
            //there can be no actions when there is no tree even if there is a canvas
            return;
        }
        if (e.getClickCount() == 2) { //double-klick zooms back
            fitZoom();
        } else if (e.getModifiers() == InputEvent.BUTTON3_MASK) { //right button: popup menu
            popupMenu.prepareToPopup();
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        } else {
            // This commits the text of the edit float into the tree before it disappears.
            this.editFloat.updateLingTree();
            //the useful disappearing of the EditFloat
            if (inFrame) {
                frame.toolBar.nodeEditingEnabled(false);
            }
        }
    }


    /**
     * updating the view-content by rerendering out of the lingTree and updating the
     * affine transformation
     */
    public synchronized void updateView() { //resynchronize the view with the data from lingTree
        // This blocks re-entry while a document is still being loaded, built or rendered.
        if (updating) {
            return;
        }
        this.updating = true;
        aff = getRenderingTransform();
        SVGDocument svgdoc;
        if (this.lingTree == null) {
            svgdoc = getSVGDocument();
        } else {
            svgdoc = this.lingTree.getSVG();
        }
        try {
            if (svgdoc == null) {
                return;
            }
            setSVGDocument(svgdoc);
        } catch (Exception ex) {
            System.out.println(res.getString("what_the_heck_"));
            stopProcessing();
            this.suspendProcessing();
            this.setBackground(Color.pink);
            this.flushImageCache();
            this.updating = false;
            this.updateView();
            ex.printStackTrace();
        }
    }

    /**
     * registering the click listeners on all "g" elements of the displayed document
     */
    public void registerListeners() {
        NodeList nodeList = this.getSVGDocument().getElementsByTagName("g");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            EventTarget target = (EventTarget) element;
            // Every "g" gets a listener, and nested groups receive the same click as it bubbles
            // up. OnClickAction stops propagation once a group maps to a tree node, so the
            // innermost such group wins.
            target.addEventListener("click", new ArboratorCanvas.OnClickAction(), false);
        }
    }

    /**
     * puts the SVG of the lingTree on the system clipboard as text
     */

    public void copyToSystemClipboard() {
        // The document shown is written out as text, as the SVG export does: building a new one
        // would drop the node map of the clickable drawing and mark the tree unsaved.
        String svgText = DOMUtilities.getXML(getSVGDocument().getDocumentElement());
        StringSelection contents = new StringSelection(svgText);
        //  the selection is also the clipboard owner
        systemClipboard.setContents(contents, contents);

    }

    /**
     * a new lingTree is put into place, all old treatments are forgotten,
     * the actions and the style are adapted to the new needs / recomendations
     */
    public void showNewTree() {
        if (this.inFrame) {
            frame.toolBar.updateCompleteToolBar();
        }
        // The tree must be non-null here, so callers set lingTree before calling this method.
        this.lingTree.importantChanges = true;
        this.setStyle(this.lingTree.look.style);
        this.editFloat.initializeNewLingTree();
        this.actions = new ArboratorActions(this, lingTree, null);
        // Showing a new tree counts as unchanged, and this is set after setStyle has re-rendered
        // it.
        this.lingTree.saved = true;
    }


    /**
     * fitZoom fits the zoom to the maximal size
     */
    public void fitZoom() {
        // Pending edits are written to the tree first so the re-rendering includes them.
        this.editFloat.updateLingTree();
        sizeMayHaveChanged = true;
        updateView();
    }

    /**
     * change the style of the actual tree and refresh the view
     * @param st java.lang.String
     */
    public void setStyle(String st) {
        this.lingTree.look.setStyle(st);
        this.editFloat.removeAll();
        this.editFloat.makeTextFields();
        this.popupMenu.selectStyle(st);
        // While this flag is set, any updateView reached through the combo selection returns at
        // once. The flag is cleared before the explicit updateView below so that call goes
        // through.
        this.updating = true;
        if (this.inFrame) {
            frame.toolBar.lookPanel.styleCombo.setSelectedItem(st);
        }
        this.updating = false;
        sizeMayHaveChanged = true;
        this.updateView();
    }


    /**
     * checking the LookOverridesButton to see if the look of the tree has to be eraased
     * and replaced be the look settings in LookPanel
     */
    void checkIfLookHasToBeApplied() {
        if (inFrame) {
            if (frame.toolBar.lookPanel.lookOverridesButton.isSelected()) {
                this.applyCurrentLookToTree();
            }
        }
    }

    void applyCurrentLookToTree() {
        System.out.println("applyCurrentLookToTree ");
        org.jdom.Element treeRoot = lingTree.getRootElement();
        if (inFrame) {
            treeRoot.setAttribute("style",
                                  frame.toolBar.lookPanel.styleCombo.
                                      getSelectedItem().toString());
            treeRoot.setAttribute("minNodeDistance",
                                  String.valueOf(frame.toolBar.lookPanel.
                                                 nodeDisSlider.getValue()));
            treeRoot.setAttribute("levelHeight",
                                  String.valueOf(frame.toolBar.lookPanel.
                                                 levelHeightSlider.getValue()));
            treeRoot.setAttribute("strokeWidth",
                                  String.valueOf(frame.toolBar.lookPanel.
                                                 strokeWidthSlider.getValue()));
            if (frame.toolBar.treeTypeCombo.getSelectedItem() != null) {
                treeRoot.setAttribute("type",
                                      frame.toolBar.treeTypeCombo.
                                      getSelectedItem().toString());
            }
            lingTree.look.putNodesDown = frame.toolBar.lookPanel.
                                         projectWordsButton.isSelected();
        }
        // The look is always re-read from the root attributes. Outside a frame it only reloads
        // what is already there.
        lingTree.look.readOutInfoFromRootElement();

    }


    public void warn(String warnMessage) {
        if (jframe == null) {
            return;
        }
        DepLinFrame_WarnBox warnBox = new DepLinFrame_WarnBox(jframe,
            warnMessage);
        Dimension di = warnBox.getPreferredSize();
        Dimension di2 = jframe.getSize();
        Point p = jframe.getLocation();
        // This centres the box over the frame.
        warnBox.setLocation( (di2.width - di.width) / 2 + p.x,
                            (di2.height - di.height) / 2 + p.y);
        warnBox.setModal(true);
        // The box is modal, so this call blocks until it is closed.
        warnBox.show();
    }

    /********************* INNER LISTENER CLASSES *********************/

    /**
     * inner class that pays attention to the click-events onto the canvas
     */
    public class OnClickAction implements EventListener {

        public void handleEvent(Event evt) {

            // Clicks during a rebuild are ignored because the elements may not match the tree yet.
            if (lingTree == null || updating ) {
                return;
            }
            SVGOMElement clickedElement = (SVGOMElement) evt.getTarget();

            org.jdom.Element node = lingTree.lookupElement(clickedElement);
            if (node == null) {
                return;
            }

            if (inFrame) {
                frame.toolBar.setFeatures(node);
            }

            aff = getRenderingTransform();
            editFloat.turnOn(lingTree, aff);

            // Propagation is stopped only here, so a click on a group with no tree node still
            // reaches the enclosing groups.
            evt.stopPropagation();
        }
    }
    /**
     * inner class that pays attention to mouse wheels
     */
    public class WheelListener implements MouseWheelListener {
        public void mouseWheelMoved(MouseWheelEvent e) {
            int n = e.getUnitsToScroll();
            // Only the Ctrl mask alone zooms; Ctrl with any other key held scrolls instead of
            // zooming.
            if (e.getModifiers() == InputEvent.CTRL_MASK) { //ctrl, to zoom
                // Scrolling down (n > 0) zooms in by 1.2, and anything else zooms out by 0.83.
                // Since 1.2 * 0.83 = 0.996, equal steps in and out do not return exactly to the
                // start.
                double s = (n > 0) ? 1.2 : 0.83;

                zoom(s);
            } else {
                // Each scroll unit becomes a 10 pixel vertical shift, so n = 3 moves the view by
                // 30 pixels.
                scrollUpDown(n * 10);
            }
        }
    }

    public void zoom(double scaleFactor) {
        // A zero factor would divide by zero in coeff and collapse the view to a point.
        if (scaleFactor == 0) {
            return;
        }
        double width = this.getWidth();
        double height = this.getHeight();
        AffineTransform transform = getRenderingTransform();
        // The shift keeps the canvas centre fixed: a point x ends at s*(x + w*coeff) = s*x +
        // w*(1-s)/2, so x = w/2 stays at w/2. For s = 1.2 and w = 1000, coeff is about -0.083, and
        // 500 goes to (500 - 83.3) * 1.2 = 500.
        double coeff = (1 - scaleFactor) / (2 * scaleFactor);
        // scaling around the middle of the canvas: translate first, then scale
        AffineTransform med = AffineTransform.getTranslateInstance(width *
                coeff, height * coeff);
        med.preConcatenate(AffineTransform.getScaleInstance(scaleFactor,
                scaleFactor));

        transform.preConcatenate(med);

        setRenderingTransform(transform);
        if (this.editFloat.showing) {
            this.editFloat.transform();
        }
        if (inFrame) {
            frame.toolBar.lookPanel.thumbnail.updateThumbnailRenderingTransform();
        }
    }

    public void scrollUpDown(int distance) {
        AffineTransform transform = getRenderingTransform();
        transform.preConcatenate(AffineTransform.getTranslateInstance(0,
                distance));
        setRenderingTransform(transform);
        if (this.editFloat.showing) {
            this.editFloat.transform();
        }
        if (inFrame) {
            frame.toolBar.lookPanel.thumbnail.updateThumbnailRenderingTransform();
        }
    }

}
