/*
 * Turns a marked-up sentence tree into spoken output. It reads a prosody rules file and flattens
 * the tree into parallel word and markup lists. It then maps each word to a sound file name by its
 * place in a prosodic group and opens one audio clip per file. The constructor does all of this
 * once, and speak shows the annotated words and plays the clips one after another. readRules sets
 * the markups table, the neutral and unmarked markups and the audio directory, and every later
 * step reads them.
 */
package fr.vallezo.linguist.depLin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DepLinLips {
    /**
     * Two parallel lists: index 0 holds the word names and index 1 holds the communicative markup
     * of the word at the same position.
     */
    ArrayList[] wordsAndComm;
    ArrayList fileNameList;
    /**
     * Open clips, one per entry of fileNameList in word order, or null when setup stopped early.
     */
    ArrayList clips;
    DepLinFrame motherFrame;
    Font wordFont;
    File rulesFile;
    SAXBuilder saxBuilder;
    Element lips;
    /**
     * Maps a prosodic group name joined with start, middle or end to the markup that goes into
     * sound file names.
     */
    Hashtable markups;
    String neutralMarkup;
    String unmarkedMarkup;
    String audioDirectory;
    
    /**
     * readRules must run first, because getWordsAndComm compares against the neutral and unmarked
     * markups it sets. If the rules file cannot be read or any word has no comm attribute, the
     * constructor stops early and clips stays null.
     */
    public DepLinLips(File rules, Element root, DepLinFrame mf, Font font) {
        motherFrame = mf;
        wordFont = font;
        rulesFile = rules;
        markups = new Hashtable();
        saxBuilder = new SAXBuilder();
        // no external entities in the rules file
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        readRules();
        if (lips==null) return;
        wordsAndComm = getWordsAndComm(root, "?"); // "?" means "nothing found yet"
        if (wordsAndComm==null) {
            warn("I can't speak without communicative information - I don't want to sound like a computer!");
            return;
        }
        // All file names are built before any clip is opened, so a missing sound file is reported
        // by getClipArray.
        fileNameList = getFileList(wordsAndComm);
        clips = getClipArray(fileNameList);
    }
    
    /**
     * Does nothing when clips is null, which happens if the rules could not be read, a word had
     * no comm or a sound file was missing or could not be played.
     */
    void speak() {
        if (clips==null) return;
        // show textually
        String text = "<i><b><font color='#7D007D' size=+1>What I'm trying to say is that </font></b></i><br>";
        String soundfiletext = "(files: ";
        text += "<font size=+2>";
        // Each word is wrapped in the configured font with its markup as an orange subscript, and
        // its sound file is listed with a number starting at 1.
        for (int i=0; i<wordsAndComm[0].size(); i++) {
            String word = wordsAndComm[0].get(i).toString();
            String comm = wordsAndComm[1].get(i).toString();
            text += "<font face='" + wordFont.getName() + "'>" + word + "</font>" +
                    "<sub><font color='#FF9900'> " + comm + "</font></sub> ";
            soundfiletext += " " + (i+1) + ". " + fileNameList.get(i) + " ";
        }
        text += "</font>";
        text += "<br>" + soundfiletext + " )";
        motherFrame.topPhonoPanel.linearTextPanel.showInBig(text);
        // play
        (new Thread() {
           public void run() {
               Clip thisclip = null;
               for (int i=0; i<clips.size(); i++) {
                   thisclip = (Clip)clips.get(i);
                   thisclip.start();
                   while (thisclip.isActive()) {}
               }
           }
        }).start();
    }
    
    /**
     * Returns one clip per name, in the same order. Returns null as soon as any file does not
     * exist or cannot be played, and the clips already opened are closed in that case.
     */
    ArrayList getClipArray(ArrayList nameList) {
        int numberWords = nameList.size();
        ArrayList clipar = new ArrayList(numberWords);
        for (int i=0; i<numberWords; i++) {
            Clip clip = null;
            File soundFile = new File(nameList.get(i).toString());
            if (!soundFile.exists()) {
                warn(soundFile.getName() + " does not exist! You gotta do something about it!");
                for (int j=0; j<clipar.size(); j++) ((Clip)clipar.get(j)).close();
                return null;
            }
            AudioInputStream ais = null;
            try {
                ais=AudioSystem.getAudioInputStream(soundFile);
                ais.read();
            }
            catch (javax.sound.sampled.UnsupportedAudioFileException ex) {
                warn(soundFile.getName() + " is not a sound file I can play!");
                for (int j=0; j<clipar.size(); j++) ((Clip)clipar.get(j)).close();
                return null;
            }
            catch(java.io.IOException ex)  { 
            }
            // The line is requested for the file's own audio format so that the clip can be opened
            // from this stream.
            DataLine.Info info=new DataLine.Info(Clip.class, 
            ais.getFormat()); 
            try { 
                clip=(Clip)AudioSystem.getLine(info); 
                clip.open(ais); 
            } catch(LineUnavailableException ee) {System.out.println("line unavailable");}
            catch(java.io.IOException eee) {}
            // A clip that was never obtained or did not open counts as a failure, just like a
            // missing file.
            if (clip==null || !clip.isOpen()) {
                warn(soundFile.getName() + " could not be opened for playing!");
                for (int j=0; j<clipar.size(); j++) ((Clip)clipar.get(j)).close();
                return null;
            }
            clipar.add(clip);
        }
        return clipar;
    }
    
    /**
     * Builds one sound file name per word, in word order. It walks each prosodicScheme's
     * prosodicGroup entries in document order. For each entry it takes the run of following words
     * marked with that group or unmarked. Unmarked words get directory/word.wav. A group word gets
     * directory/word.<markup>.wav, where the markup is the group's end markup when the next word
     * neither belongs to the group nor is unmarked (or there is no next word). Otherwise it is the
     * start markup for the first word taken for this entry, and the middle markup after that.
     */
    ArrayList getFileList(ArrayList[] wac) {
        int wordnumber = 0;
        int totalwords = wac[0].size();
        ArrayList list = new ArrayList(totalwords);
        Iterator i = lips.getChildren("prosodicScheme").iterator();
        while (i.hasNext()) {                               // looking at various prosodic rules
            Element prosdicScheme = (Element)i.next();
            motherFrame.statusBar.setText("prosodic scheme: " + prosdicScheme.getAttributeValue("name"));
            Iterator j = prosdicScheme.getChildren("prosodicGroup").iterator();
            while (j.hasNext()) {                           // looking at various prosodic groups
                String prosdicGroupName = ((Element)j.next()).getAttributeValue("name");
                // take the following words as long as they belong to this prosodic group or are unmarked
                int advancement = 0;
                // Example: markups Q, unmarked, Q under a group entry Q. Word 0 is followed by an
                // unmarked word, and nothing has been taken yet, so it gets Qstart. Word 1 gets
                // the plain .wav name. Word 2 is the last word, so it gets Qend. A word with a
                // different markup stops the run and waits for a later group entry.
                while ((wordnumber<totalwords) && 
                        (wac[1].get(wordnumber).equals(prosdicGroupName) || 
                        wac[1].get(wordnumber).equals(unmarkedMarkup))) {
                    String fileName = audioDirectory + "/";
                    // there are 3 options: 1) unmarked 2) single member of profdicGroup 3) first,middle,end members
                    if (wac[1].get(wordnumber).equals(unmarkedMarkup)) {
                        // 1) unmarked
                        fileName += wac[0].get(wordnumber) + ".wav";
                    } else if (wordnumber+1==totalwords || (!wac[1].get(wordnumber+1).equals(prosdicGroupName) &&
                                !wac[1].get(wordnumber+1).equals(unmarkedMarkup))) {
                        // 2) single member of prosdicGroup
                        fileName += wac[0].get(wordnumber) + "." + markups.get(wac[1].get(wordnumber) + "end") + ".wav";
                    } else {
                        // 3) first or middle member of prosdicGroup
                        if (advancement==0) {
                            fileName += wac[0].get(wordnumber) + "." + markups.get(wac[1].get(wordnumber) + "start") + ".wav";
                        } else {
                            fileName += wac[0].get(wordnumber) + "." + markups.get(wac[1].get(wordnumber) + "middle") + ".wav";
                        }
                    }
                    list.add(fileName);
                    advancement++;
                    wordnumber++;
                }
            }
            // Words left over after every group of a scheme each get the end markup of their own
            // markup. wordnumber is then set to the total, so later schemes add no names.
            if (wordnumber<totalwords) {
                motherFrame.statusBar.setText(prosdicScheme.getAttributeValue("name") + " could not be applied!");
                for (int wn=wordnumber; wn<totalwords; wn++) {
                    String fileName = audioDirectory + "/";
                    fileName += wac[0].get(wn) + "." + markups.get(wac[1].get(wn) + "end") + ".wav";
                    list.add(fileName);
                }
                wordnumber = totalwords;
            }
        }
        return list;
    }
    
    /**
     * Recursively flattens the tree in document order. A word marked neutral takes the nearest
     * ancestor markup that is neither neutral nor unmarked, or higherComm if there is none. Other
     * elements only pass such a markup down. Returns null as soon as any word lacks a comm
     * attribute. Example: a phrase with comm Q holding a neutral word x yields x paired with Q.
     */
    ArrayList[] getWordsAndComm(Element el, String higherComm) {
        ArrayList wordList = new ArrayList();
        ArrayList commList = new ArrayList();
        ArrayList[] wordComm = new ArrayList[] {wordList,commList};
        if (el.getName().equals("word")) {
            String thisName = el.getAttributeValue("name");
            String thisComm = el.getAttributeValue("comm");
            if (thisComm==null) return null;
            if (thisComm.equals(neutralMarkup)) thisComm = higherComm;
            wordList.add(thisName);
            commList.add(thisComm);
            wordComm = new ArrayList[] { wordList, commList };
        } else {
            String thisComm = el.getAttributeValue("comm");
            if (thisComm!=null && !thisComm.equals(neutralMarkup) && !thisComm.equals(unmarkedMarkup)) 
                higherComm = el.getAttributeValue("comm");
            Iterator iter = el.getChildren().iterator();
            while (iter.hasNext()) {
                Element nextEl = (Element)iter.next();
                ArrayList[] arrayKid = getWordsAndComm(nextEl, higherComm);
                if (arrayKid==null) return null;
                // Each child's lists are appended in turn, so list positions follow the document
                // order of the words.
                wordComm[0].addAll(arrayKid[0]);
                wordComm[1].addAll(arrayKid[1]);
            }
        }
        return wordComm;
    }
    
    /**
     * Shows a modal warning centred over the mother frame. Because the dialog is modal, show
     * blocks until the user closes it.
     */
    void warn(String text) {
        DepLinFrame_WarnBox warn = new DepLinFrame_WarnBox(motherFrame, text);
        Dimension dlgSize = warn.getPreferredSize();
        Dimension frmSize = motherFrame.getSize();
        Point loc = motherFrame.getLocation();
        // Example: an 800x600 frame at (100,50) and a 200x100 dialog give a position of (400,300).
        warn.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        warn.setModal(true);
        warn.show();
    }
    
    /**
     * Parses the rules file and then fills the markups table from each top-level prosodicGroup's
     * start, middle and end children. It then reads the neutral, unmarked and directory names. If
     * parsing fails, lips keeps its null value, which the constructor checks.
     */
    void readRules() {
        try {
            lips = saxBuilder.build(rulesFile).getRootElement();
        }
        catch(Exception eee) {eee.printStackTrace(); warn("I can't read " + rulesFile + "!"); return; }
        Iterator i = lips.getChildren("prosodicGroup").iterator();
        while (i.hasNext()) {
            Element nextEl = (Element)i.next();
            // Keys join the group name and the position; for example, group Q gives the keys
            // Qstart, Qmiddle and Qend.
            markups.put(nextEl.getAttributeValue("name") + "start", nextEl.getChild("start").getAttributeValue("markup"));
            markups.put(nextEl.getAttributeValue("name") + "middle", nextEl.getChild("middle").getAttributeValue("markup"));
            markups.put(nextEl.getAttributeValue("name") + "end", nextEl.getChild("end").getAttributeValue("markup"));
        }
        neutralMarkup = lips.getChild("neutral").getAttributeValue("name");
        unmarkedMarkup = lips.getChild("unmarked").getAttributeValue("name");
        audioDirectory = lips.getChild("directory").getAttributeValue("name");
    }
    
}
