/*
 * Starts the application through DepLinFrame.main and checks that a shown main window appears with
 * exactly two tabs, named as asserted, then disposes it on the Swing event thread.
 */
package fr.vallezo.linguist.depLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DepLinStartTest {

    @Test
    public void mainOpensTheMainWindowWithBothTabs() throws Exception {
        DepLinFrame.main(new String[0]);
        DepLinFrame frame = null;
        // Polls all frames up to 100 times, 50 ms apart (about five seconds), so a window that
        // appears only after main returns is still found.
        for (int i = 0; i < 100 && frame == null; i++) {
            Frame[] frames = Frame.getFrames();
            for (int j = 0; j < frames.length; j++)
                if (frames[j] instanceof DepLinFrame && frames[j].isShowing())
                    frame = (DepLinFrame) frames[j];
            Thread.sleep(50);
        }
        assertTrue(frame != null);
        assertEquals(2, frame.allTabbedPane.getTabCount());
        assertEquals("Syntax to Topology", frame.allTabbedPane.getTitleAt(0));
        assertEquals("Topology to Phonology", frame.allTabbedPane.getTitleAt(1));
        final DepLinFrame shown = frame;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { shown.dispose(); }
        });
    }
}
