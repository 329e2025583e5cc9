package fr.vallezo.linguist.depLin;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.jdom.Document;

// SKELETON - to be written
public class TopPhonoRulesEditor extends JFrame {
    public JButton saveAsbutton = new JButton();
    public TopPhonoRulesEditor(Document grammar, File file, DepLinPreferences prefs) {}
    void saveAsFile() {}
}
