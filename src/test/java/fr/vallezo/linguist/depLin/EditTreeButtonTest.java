/*
 * Opens the main window on the event thread, loads the sample dependency tree into the
 * syntax-to-topology panel and clicks its edit button. It then checks that a tree editor window
 * appears holding the very same lingTree object as the panel's input canvas, not an equal copy,
 * and disposes both windows.
 */
package fr.vallezo.linguist.depLin;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import fr.vallezo.linguist.arborator.ArboratorFrame;

public class EditTreeButtonTest {

    @Test
    public void editButtonOpensTheInputTreeInATreeEditor() throws Exception {
        final File input = new File(getClass().getResource("/samples/sentence.dep.xml").toURI());
        final DepLinFrame[] main = new DepLinFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new DepLinFrame();
            main[0].setVisible(true);
            main[0].synTopPanel.inputFile = input;
            main[0].synTopPanel.loadInputFile();
            main[0].synTopPanel.editTreeButton.doClick();
        });
        final ArboratorFrame[] editor = new ArboratorFrame[1];
        // Up to 200 tries, 50 ms apart (about ten seconds), each run on the event thread; a frame
        // counts only once its canvas returns a graphics node.
        for (int i = 0; i < 200 && editor[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                Frame[] frames = Frame.getFrames();
                for (int j = 0; j < frames.length; j++)
                    if (frames[j] instanceof ArboratorFrame && frames[j].isShowing()
                        && ((ArboratorFrame) frames[j]).canvas.getGraphicsNode() != null)
                        editor[0] = (ArboratorFrame) frames[j];
            });
        }
        assertTrue(editor[0] != null);
        // == compares identity, so an editor working on a copy of the tree fails here.
        assertTrue(editor[0].canvas.lingTree == main[0].synTopPanel.inputCanvas.lingTree);
        SwingUtilities.invokeAndWait(() -> { editor[0].dispose(); main[0].dispose(); });
    }
}
