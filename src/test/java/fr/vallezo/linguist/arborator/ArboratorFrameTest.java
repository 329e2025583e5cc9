/*
 * Runs the whole tree editor window on a display and drives it as a user would: Robot clicks and
 * key presses, button clicks, and answers to modal dialogs. It checks the SVG that Batik renders
 * and the look values stored on the tree's root element. A listener counts the finished
 * renderings. render, chooseColor and zoomTo read that count, act, then poll until it has risen
 * and the canvas has cleared updating, so each check sees the drawing its own step caused. Dialogs
 * are opened with later and closed with answer, and every ArboratorFrame is disposed after each
 * test.
 */
package fr.vallezo.linguist.arborator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Test;

/**
 * The tree editor's window under Xvfb, driven as a user would: start, look panel, node element
 * tabs, features of a clicked node, thumbnail and zoom, exit.
 */
public class ArboratorFrameTest {
    /**
     * Job and Check are like Runnable and a boolean supplier, except that they may throw checked
     * exceptions.
     */
    interface Job { void run() throws Exception; }
    interface Check { boolean ok() throws Exception; }

    ArboratorFrame frame;
    /**
     * Volatile, since the test thread reads it while the listener raises it.
     */
    volatile int renderings;    // completed renderings of frame.canvas

    static File sample() throws Exception {
        // The sample is read in place from the class path, not copied.
        return new File(ArboratorFrameTest.class.getResource("/samples/sentence.dep.xml").toURI());
    }

    static void edt(final Job job) throws Exception {
        // invokeAndWait cannot carry a checked exception out of the lambda, so it is caught on the
        // event thread and rethrown on the test thread, where it fails the test.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { job.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** for what opens a modal dialog: it returns only when the dialog is closed */
    static void later(final Job job) {
        // Returns at once; an exception is wrapped and thrown on the event thread, so it never
        // reaches the test.
        SwingUtilities.invokeLater(() -> {
            try { job.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    static void waitFor(final Check check) throws Exception {
        final boolean[] ok = new boolean[1];
        // Runs the check on the event thread every 50 ms, up to 200 times (about ten seconds), and
        // fails with "timed out" if it never holds.
        for (int i = 0; i < 200 && !ok[0]; i++) {
            Thread.sleep(50);
            edt(() -> ok[0] = check.ok());
        }
        assertTrue("timed out", ok[0]);
    }

    void watch() {
        // The listener goes on the current frame's canvas, so a frame found rather than opened
        // needs its own call.
        frame.canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) { renderings++; }
        });
    }

    void open() throws Exception {
        final LingTree tree = new LingTree(new SAXBuilder().build(sample()));
        renderings = 0;
        // The frame is built, watched and shown on the event thread, then the test waits for its
        // first rendering to finish.
        edt(() -> { frame = new ArboratorFrame(tree); watch(); frame.setVisible(true); });
        waitFor(() -> renderings > 0 && !frame.canvas.updating);
    }

    /** the job on the event thread, then the rendering it causes; gives the SVG drawn */
    String render(Job job) throws Exception {
        // The count is taken before the job runs, so only a rendering that comes after the job
        // satisfies the wait.
        final int before = renderings;
        edt(job);
        waitFor(() -> renderings > before && !frame.canvas.updating);
        return svg();
    }

    String svg() throws Exception {
        final String[] s = new String[1];
        // Serialises the root element of the SVG document the canvas currently shows.
        edt(() -> s[0] = DOMUtilities.getXML(frame.canvas.getSVGDocument().getDocumentElement()));
        return s[0];
    }

    static JDialog dialog() {
        Window[] windows = Window.getWindows();
        // Returns the first showing JDialog, or null when none shows.
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof JDialog && windows[i].isShowing()) return (JDialog) windows[i];
        return null;
    }

    /** the first component of the type whose text or tool tip is the given one (any, for null) */
    static Component find(Container c, Class type, String text) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            // A null text matches any component of the type. A given text is compared with the
            // button's text or its tool tip, so a text may only be given for button types, because
            // of the cast.
            if (type.isInstance(kids[i]) && (text == null
                || text.equals(((AbstractButton) kids[i]).getText())
                || text.equals(((AbstractButton) kids[i]).getToolTipText())))
                return kids[i];
            if (kids[i] instanceof Container) {
                Component found = find((Container) kids[i], type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** clicks the button of the modal dialog showing */
    static void answer(final String button) throws Exception {
        waitFor(() -> dialog() != null);
        // Blocks until a dialog shows, clicks its named button on the event thread, then waits
        // until no dialog shows.
        edt(() -> ((JButton) find(dialog(), JButton.class, button)).doClick());
        waitFor(() -> dialog() == null);
    }

    /** the colour chosen in the dialog the button opens; gives the SVG drawn after it */
    String chooseColor(final JButton button, final Color color) throws Exception {
        final int before = renderings;
        // later is used because the click opens a modal colour dialog and returns only when that
        // dialog closes.
        later(() -> button.doClick());
        waitFor(() -> dialog() != null);
        // The colour is set in the dialog's JColorChooser and confirmed with OK; then the test
        // waits for the rendering the new colour causes.
        edt(() -> ((JColorChooser) find(dialog(), JColorChooser.class, null)).setColor(color));
        answer("OK");
        waitFor(() -> renderings > before && !frame.canvas.updating);
        return svg();
    }

    /** a click of the mouse at the point of the canvas's picture (before the rendering transform) */
    void click(Robot robot, Component c, double x, double y, int count) throws Exception {
        final Point[] on = new Point[1];
        // The screen location is read on the event thread; x and y are pixel offsets inside the
        // component, cut to whole pixels.
        edt(() -> on[0] = c.getLocationOnScreen());
        robot.mouseMove(on[0].x + (int) x, on[0].y + (int) y);
        for (int i = 0; i < count; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
    }

    @After
    public void closeWindows() throws Exception {
        // Every ArboratorFrame is disposed, including one that main opened.
        edt(() -> {
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++)
                if (frames[i] instanceof ArboratorFrame) frames[i].dispose();
        });
    }

    @Test
    public void startOpensAnEmptyEditorThatShowsALoadedTree() throws Exception {
        // main opens its own frame, so the test finds it by polling the showing frames.
        ArboratorFrame.main(new String[0]);
        waitFor(() -> {
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++)
                if (frames[i] instanceof ArboratorFrame && frames[i].isShowing()) frame = (ArboratorFrame) frames[i];
            return frame != null;
        });
        assertNull(frame.canvas.lingTree);
        assertTrue(frame.startedAlone);
        frame.startedAlone = false;     // so that no closing ends the tests
        // With overrides on before the load, the panel's look is written onto the loaded tree's
        // root, as the style check shows.
        frame.toolBar.lookPanel.lookOverridesButton.setSelected(true);
        // watch runs inside the job because this frame was found, not opened, and has no listener
        // yet.
        String drawn = render(() -> { watch(); frame.canvas.fileKeeper.loadFile(sample()); });
        assertTrue(drawn.contains(">souris<"));
        assertEquals("lucien", frame.canvas.lingTree.getRootElement().getAttributeValue("style"));
        // The thumbnail draws the canvas's own graphics node, not a copy.
        assertSame(frame.canvas.getGraphicsNode(), frame.toolBar.lookPanel.thumbnail.graphicsNode);
    }

    @Test
    public void lookPanelChangesTheDrawing() throws Exception {
        open();
        final LookPanel lp = frame.toolBar.lookPanel;
        final TreeLook look = frame.canvas.lingTree.look;
        // In assertNotEquals(s, s = t), the old s is read before the assignment, so each step is
        // compared with the drawing just before it and then becomes the new reference.
        String s = svg(), t;
        t = render(() -> lp.styleCombo.setSelectedItem("igor"));
        assertEquals("igor", look.style);
        assertNotEquals(s, s = t);
        t = render(() -> lp.nodeDisSlider.setValue(90));
        assertEquals(90, look.minNodeDistance);
        assertNotEquals(s, s = t);
        t = render(() -> lp.levelHeightSlider.setValue(200));
        assertEquals(200, look.levelHeight);
        assertNotEquals(s, s = t);
        t = render(() -> lp.strokeWidthSlider.setValue(4));
        assertEquals(4, look.strokeWidth);
        assertNotEquals(s, s = t);
        t = chooseColor(lp.strokeColorButton, Color.red);
        assertEquals(Color.red, look.strokeColor);
        assertNotEquals(s, s = t);
        // These two toggles are checked only on the look's flags; the tree type change below is
        // compared with the drawing from before them.
        render(() -> lp.forceSymmetryButton.doClick());
        assertTrue(look.forceSymmetry);
        render(() -> lp.projectWordsButton.doClick());
        assertTrue(look.putNodesDown);
        t = render(() -> frame.toolBar.treeTypeCombo.setSelectedItem("topology"));
        assertEquals("topology", frame.canvas.lingTree.rootEle.getAttributeValue("type"));
        assertEquals("topology", look.treeType);
        assertNotEquals(s, t);
        // with "override tree" the panel's look is laid onto the next tree loaded
        edt(() -> lp.lookOverridesButton.doClick());
        render(() -> frame.canvas.fileKeeper.loadFile(sample()));
        Element root = frame.canvas.lingTree.rootEle;
        assertEquals("igor", root.getAttributeValue("style"));
        assertEquals("90", root.getAttributeValue("minNodeDistance"));
        assertEquals("200", root.getAttributeValue("levelHeight"));
        assertEquals("topology", root.getAttributeValue("type"));
        assertTrue(frame.canvas.lingTree.look.putNodesDown);
    }

    @Test
    public void nodeElementTabsHideShowAndRestyleTheirLabels() throws Exception {
        open();
        JTabbedPane tabs = frame.toolBar.lookPanel.nodeElementsLookTabbedPane;
        // One tab per node element of the look: four.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            final NodeElementLookPanel p = (NodeElementLookPanel) tabs.getComponentAt(i);
            // The tab's show flag is flipped; if the label was shown, it is flipped back, so the
            // size, font and colour changes below stay visible.
            final boolean shown = p.tne.show;
            String s = svg(), t;
            t = render(() -> p.showCheckBox.doClick());
            assertEquals(!shown, p.tne.show);
            assertEquals(String.valueOf(!shown),
                         frame.canvas.lingTree.rootEle.getAttributeValue("show" + p.tne.tabName));
            assertNotEquals(s, t);
            if (shown)
                t = render(() -> p.showCheckBox.doClick());
            s = t;
            // Each tab gets its own size, 14 for the first, then 16, 18 and 20, so i = 2 gives 18.
            final String size = String.valueOf(14 + 2 * i);
            t = render(() -> p.sizeCombo.setSelectedItem(size));
            assertEquals(14 + 2 * i, p.tne.fontsize);
            assertNotEquals(s, s = t);
            t = render(() -> p.fontCombo.setSelectedItem("Monospaced"));
            if (p.tne.nodeWordDistinction)      // the sample's nodes are all words
                t = render(() -> p.wordFontCombo.setSelectedItem("Monospaced"));
            assertEquals("Monospaced", p.tne.fontName);
            assertNotEquals(s, s = t);
            // When nodes and words are styled apart, the word colour is set as well, and the
            // drawing is compared with the one from before both colours.
            t = chooseColor(p.colorButton, new Color(0x336699));
            if (p.tne.nodeWordDistinction) {
                t = chooseColor(p.wordColorButton, new Color(0x993366));
                assertEquals(new Color(0x993366), p.tne.wordColor);
            }
            assertEquals(new Color(0x336699), p.tne.color);
            assertNotEquals(s, t);
        }
    }

    @Test
    public void clickedNodeShowsItsFeaturesAndAnEditedOneChangesTheTree() throws Exception {
        open();
        Robot robot = new Robot();
        final Element chat = (Element) frame.canvas.lingTree.rootNode.getChildren().get(0);
        final JTable table = frame.toolBar.featureTable;
        // chat's box from the name element's coordinate map is in picture coordinates; the points
        // inside it are mapped through the rendering transform to canvas pixels.
        Rectangle r = (Rectangle) frame.canvas.lingTree.look.nodeElements[0].coordinateMap.get(chat);
        // along the name until a glyph is hit
        for (double f = 0.2; f < 0.9 && frame.toolBar.featureNode != chat; f += 0.15) {
            Point2D p = frame.canvas.getRenderingTransform().transform(
                new Point2D.Double(r.x + f * r.width, r.y + r.height / 2.0), null);
            click(robot, frame.canvas, p.getX(), p.getY(), 1);
            Thread.sleep(400);
        }
        waitFor(() -> frame.toolBar.featureNode == chat && table.isEnabled());
        // Row 0 is the name feature; its key column cannot be edited, while its value column is
        // edited below.
        assertEquals("name", table.getValueAt(0, 0));
        assertEquals("chat", table.getValueAt(0, 1));
        assertFalse(table.isCellEditable(0, 0));
        // Editing the value renames the node, redraws it and marks the tree unsaved.
        String drawn = render(() -> table.setValueAt("chien", 0, 1));
        assertEquals("chien", chat.getAttributeValue("name"));
        assertTrue(drawn.contains(">chien<"));
        assertFalse(frame.canvas.lingTree.saved);
        // a click beside the tree ends the editing
        click(robot, frame.canvas, frame.canvas.getWidth() - 20, frame.canvas.getHeight() - 20, 1);
        waitFor(() -> !table.isEnabled());
    }

    @Test
    public void thumbnailShowsTheTreeAndTheZoomLabelFollowsTheCanvas() throws Exception {
        open();
        final ArboratorThumbnail th = frame.toolBar.lookPanel.thumbnail;
        final BufferedImage image = new BufferedImage(th.getWidth(), th.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The thumbnail is painted into an off-screen image on the event thread.
        edt(() -> { Graphics g = image.getGraphics(); th.paint(g); g.dispose(); });
        int dark = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < th.treeArea().height; y++)
                if ((image.getRGB(x, y) & 0xe0e0e0) == 0) dark++;      // black: the tree, not the red outline
        assertTrue(dark > 30);

        Robot robot = new Robot();
        final JLabel label = (JLabel) find(th.zoomPanel, JLabel.class, null);
        final double[] fit = {frame.canvas.getRenderingTransform().getScaleX()};
        // opening fits the tree to the canvas, and a zoom stays through a redraw
        assertNotEquals(1, fit[0], 0.01);
        assertEquals(Math.round(fit[0] * 100) + "%", label.getText());
        // Zoom in doubles the scale, and a redraw caused by a look change keeps the doubled scale.
        zoomTo(robot, find(th.zoomPanel, JButton.class, ZoomPanel.res.getString("zoom_in")), 1, 2 * fit[0], label);
        render(() -> frame.toolBar.lookPanel.forceSymmetryButton.doClick());
        assertEquals(2 * fit[0], frame.canvas.getRenderingTransform().getScaleX(), 1e-6);
        zoomTo(robot, find(th.zoomPanel, JButton.class, ZoomPanel.res.getString("zoom_out")), 1, fit[0], label);
        zoomTo(robot, find(th.zoomPanel, JButton.class, ZoomPanel.res.getString("real_size")), 1, 1, label);
        // With Ctrl held, one wheel step over the canvas, starting from real size, is expected to
        // give 1.2 and the label 120%.
        robot.mouseMove(frame.canvas.getLocationOnScreen().x + 200, frame.canvas.getLocationOnScreen().y + 200);
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.mouseWheel(1);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        waitFor(() -> Math.abs(frame.canvas.getRenderingTransform().getScaleX() - 1.2) < 1e-6
                && label.getText().equals("120%"));
        // A double click on the canvas brings back the fitted scale.
        zoomTo(robot, frame.canvas, 2, fit[0], label);
        zoomTo(robot, find(th.zoomPanel, JButton.class, ZoomPanel.res.getString("zoom_in")), 1, 2 * fit[0], label);
        zoomTo(robot, find(th.zoomPanel, JButton.class, ZoomPanel.res.getString("fit_to_canvas")), 1, fit[0], label);
    }

    /** clicks the component (count times, in its middle) until the canvas's scale and the label show the zoom */
    void zoomTo(Robot robot, Component c, int count, final double scale, final JLabel label) throws Exception {
        // Clicks the middle of the component, then waits until the scale is within 1e-6 of the
        // wanted one and the label shows it rounded, so 0.734 shows as 73%.
        click(robot, c, c.getWidth() / 2, c.getHeight() / 2, count);
        waitFor(() -> Math.abs(frame.canvas.getRenderingTransform().getScaleX() - scale) < 1e-6
                && label.getText().equals(Math.round(scale * 100) + "%") && !frame.canvas.updating);
    }

    @Test
    public void exitAsksFirstAboutAnUnsavedTree() throws Exception {
        open();
        edt(() -> frame.canvas.lingTree.saved = false);
        // The closing event is sent with later because, for an unsaved tree, it opens a modal
        // question; Cancel keeps the frame open.
        later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        answer("Cancel");
        assertTrue(frame.isDisplayable());
        final JMenu file = (JMenu) find(frame.fileBar, JMenu.class, "File");
        // The Exit item of the File menu is found by its text; it asks the same question, and No
        // closes the frame without saving.
        later(() -> {
            Component[] items = file.getMenuComponents();
            for (int i = 0; i < items.length; i++)
                if (items[i] instanceof AbstractButton && "Exit".equals(((AbstractButton) items[i]).getText()))
                    ((AbstractButton) items[i]).doClick();
        });
        answer("No");
        waitFor(() -> !frame.isDisplayable());
        // a saved tree closes at once
        open();
        // For a saved tree, exit closes the frame with no dialog.
        later(() -> frame.exit());
        waitFor(() -> !frame.isDisplayable());
        assertNull(dialog());
    }

    @Test
    public void lookSettingsAreWrittenToTheRootAndReadBackFromIt() throws Exception {
        open();
        JTabbedPane tabs = frame.toolBar.lookPanel.nodeElementsLookTabbedPane;
        // Tab 0 holds the name element and tab 1 the category element.
        final NodeElementLookPanel name = (NodeElementLookPanel) tabs.getComponentAt(0);
        final NodeElementLookPanel cat = (NodeElementLookPanel) tabs.getComponentAt(1);
        render(() -> cat.showCheckBox.doClick());
        render(() -> name.sizeCombo.setSelectedItem("20"));
        render(() -> frame.toolBar.treeTypeCombo.setSelectedItem("phonology"));
        Element root = frame.canvas.lingTree.rootEle;
        // Each setting is stored as an attribute of the root element, such as showcat for the
        // category tab's show flag.
        assertEquals("false", root.getAttributeValue("showcat"));
        assertEquals("20", root.getAttributeValue("fontsize"));
        assertEquals("phonology", root.getAttributeValue("type"));
        // the relative sizes followed the names', and their tab shows it
        assertEquals(20, cat.tne.fontsize);
        assertEquals("20", cat.sizeCombo.getSelectedItem());
        // a tree read from that root has the look, and the tool bar shows it for the new tree
        final LingTree copy = new LingTree(new Document((Element) root.clone()));
        assertFalse(copy.look.nodeElements[1].show);
        assertEquals(20, copy.look.getFontsize());
        assertEquals("phonology", copy.look.treeType);
        // The combo is first set to another type, so the check after showNewTree proves that the
        // tool bar took its type from the new tree.
        render(() -> frame.toolBar.treeTypeCombo.setSelectedItem("dependency"));
        render(() -> { frame.canvas.lingTree = copy; frame.canvas.showNewTree(); });
        assertEquals("phonology", frame.toolBar.treeTypeCombo.getSelectedItem());
        NodeElementLookPanel copyCat = (NodeElementLookPanel) tabs.getComponentAt(1);
        // The tabs are rebuilt around the shown tree's own node elements.
        assertSame(copy.look.nodeElements[1], copyCat.tne);
        assertFalse(copyCat.showCheckBox.isSelected());
        // a new style brings a new name element: its tab follows
        render(() -> frame.toolBar.lookPanel.styleCombo.setSelectedItem("igor"));
        assertSame(copy.look.nodeElements[0], ((NodeElementLookPanel) tabs.getComponentAt(0)).tne);
        assertEquals(20, new LingTree(new Document((Element) copy.rootEle.clone())).look.getFontsize());
    }
}
