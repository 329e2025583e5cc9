/*
 * Keeps four recently-used lists of file URIs, for dependency, topology and two grammar kinds.
 * They are loaded from and saved to the XML file DepLin.preferences in the working directory. The
 * constructor fills each list from the root's children with the matching element name. addFile
 * moves a file to the front of its list and trims the list to maxFileNumber. writePreferences
 * replaces those children with the current lists and writes the whole document. The remaining
 * methods pick a list by a type string and turn its entries into display names or File objects.
 */
package fr.vallezo.linguist.depLin;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DepLinPreferences {
    public SAXBuilder saxBuilder;
    public Document doc;
    public Element rootElement;
    public File prefFile;
    /**
     * Upper bound on the length of each list, enforced only by addFile; lists read from the file
     * are not trimmed.
     */
    public int maxFileNumber;
    
    public ArrayList depFileList, topFileList, depTopGrammFileList, topPhonoGrammFileList;
    
    public DepLinPreferences() {
        prefFile = new File("DepLin.preferences");
        depFileList = new ArrayList();
        topFileList = new ArrayList();
        depTopGrammFileList = new ArrayList();
        topPhonoGrammFileList = new ArrayList();
        maxFileNumber = 100;
        SAXBuilder saxBuilder = new SAXBuilder();
        // no external entities in the preferences file
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Without an existing file, or with one that cannot be read, an empty DepLinPreferences
        // root is created and all lists start empty.
        if (prefFile.exists()) {
            try {
                doc = saxBuilder.build(prefFile);
            } catch (Exception eee) {
                eee.printStackTrace();
                doc = new Document(new Element("DepLinPreferences"));
            }
            rootElement = doc.getRootElement();
            // Entries keep the file's element order, and since addFile inserts at the front and
            // writePreferences writes in list order, the first child is the most recent file.
            List depFiles = rootElement.getChildren("DepFile");
            for (int i=0; i<depFiles.size(); i++) 
                depFileList.add(((Element)depFiles.get(i)).getAttributeValue("uri"));
            List topFiles = rootElement.getChildren("TopFile");
            for (int i=0; i<topFiles.size(); i++) 
                topFileList.add(((Element)topFiles.get(i)).getAttributeValue("uri"));
            List depTopGrammFiles = rootElement.getChildren("DepTopGrammFile");
            for (int i=0; i<depTopGrammFiles.size(); i++) 
                depTopGrammFileList.add(((Element)depTopGrammFiles.get(i)).getAttributeValue("uri"));
            List topPhonoGrammFiles = rootElement.getChildren("TopPhonoGrammFile");
            for (int i=0; i<topPhonoGrammFiles.size(); i++) 
                topPhonoGrammFileList.add(((Element)topPhonoGrammFiles.get(i)).getAttributeValue("uri"));
        } else {
            rootElement = new Element("DepLinPreferences");
            doc = new Document(rootElement);
        }
    }
    
    /**
     * Returns the live list for the type, not a copy, so changes made through it change the
     * preferences. A null or unknown type gets a fresh empty list, and anything added to that list
     * is not kept.
     */
    synchronized ArrayList getCorrespondingFileList(String type) {
        ArrayList list = new ArrayList();
        if (type==null) return list;
        if (type.equals("dependency")) return depFileList;
        else if (type.equals("topology")) return topFileList;
        else if (type.equals("depTopGramm")) return depTopGrammFileList;
        else if (type.equals("topPhonoGramm")) return topPhonoGrammFileList;
        else return list;
    }
    
    /**
     * Reduces each stored URI to its last path component, in list order, for display.
     */
    synchronized ArrayList getFileList(String type) {
        ArrayList fileList = getCorrespondingFileList(type);
        ArrayList nameList = new ArrayList();
        Iterator i = fileList.iterator();
        while (i.hasNext()) nameList.add(new File(i.next().toString()).getName());
        return nameList;
    }
    
    /**
     * Converts the entry at the given index back from its URI. An index out of range, an unknown
     * type or a malformed URI all yield a File named *.
     */
    synchronized File getFileFromNumber(String type, int number) {
        ArrayList fileList = getCorrespondingFileList(type);
        File returnFile;
        try {
            returnFile = new File(new URI(fileList.get(number).toString()));
        }
        catch (Exception ex) {
            returnFile = new File("*");
        }
        return returnFile;
    }
    
    /**
     * Example: adding a to the list [b, a] gives [a, b]. Adding a new file to a full list of 100
     * drops the last, oldest entry.
     */
    synchronized void addFile(String type, File file) {
        ArrayList fileList = getCorrespondingFileList(type);
        String uri = file.toURI().toString();
        // Removing an existing copy first keeps each URI in a list at most once.
        if (fileList.contains(uri)) fileList.remove(uri);
        fileList.add(0, uri);
        while (fileList.size()>maxFileNumber) fileList.remove(fileList.size()-1);
    }
    
    /**
     * For each list, the old elements are removed before the current entries are appended, so
     * repeated saves do not duplicate them. Other children of the root are left in place. Any
     * failure is only printed.
     */
    synchronized void writePreferences() {
            try {
                FileOutputStream outStream = new FileOutputStream(prefFile);
                XMLOutputter out = new XMLOutputter();
                out.setNewlines(true);
                out.setTextNormalize(true);
                out.setIndent("  ");
                // write dependency list
                rootElement.removeChildren("DepFile");
                Iterator depIter = depFileList.iterator();
                while (depIter.hasNext()) {
                    String uri = depIter.next().toString();
                    Element ele = new Element("DepFile");
                    ele.setAttribute("uri",uri);
                    rootElement.addContent(ele);
                }
                // write topology list
                rootElement.removeChildren("TopFile");
                Iterator topIter = topFileList.iterator();
                while (topIter.hasNext()) {
                    String uri = topIter.next().toString();
                    Element ele = new Element("TopFile");
                    ele.setAttribute("uri",uri);
                    rootElement.addContent(ele);
                }
                // write depTopGramm list
                rootElement.removeChildren("DepTopGrammFile");
                Iterator depTopGrammIter = depTopGrammFileList.iterator();
                while (depTopGrammIter.hasNext()) {
                    String uri = depTopGrammIter.next().toString();
                    Element ele = new Element("DepTopGrammFile");
                    ele.setAttribute("uri",uri);
                    rootElement.addContent(ele);
                }
                // write topPhonoGramm list
                rootElement.removeChildren("TopPhonoGrammFile");
                Iterator topPhonoGrammIter = topPhonoGrammFileList.iterator();
                while (topPhonoGrammIter.hasNext()) {
                    String uri = topPhonoGrammIter.next().toString();
                    Element ele = new Element("TopPhonoGrammFile");
                    ele.setAttribute("uri",uri);
                    rootElement.addContent(ele);
                }
                // end write
                out.output(doc, outStream);
                outStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
    }
    
    public static void main(String[] args) throws Exception  {
    }
}
