package fr.vallezo.linguist.arborator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

// Class used to make it easier to check for file extensions
public class ArboratorFilenameFilter implements FilenameFilter {

  static ResourceBundle res = ResourceBundle.getBundle( "fr.vallezo.linguist.arborator.Res");

  public String[] extensions = {"tag", "xml"}; // Extensions that are accepted

  /**
   * The directory is ignored, and the extension is lower-cased, so "A.TAG" is accepted.
   */
  public boolean accept(File dir, String name) {
    String extension = getExtension(name);
    for(int i=0; i<extensions.length;i++)
      if(extension.equals(extensions[i]))
        return true;
    return false;
  }

  /*
   * Get the extension of a file.
   */
  public String getExtension(String name) {
    int lastDot = name.lastIndexOf('.');

    // No dot, a leading dot (".xml") or a trailing dot yields ""; "a.b.XML" gives "xml".
    if (lastDot > 0 && lastDot<name.length()-1) {
      return name.substring(lastDot+1).toLowerCase();
    }
    return "";
  }

    /*

     * lists the other acceptable files in the directory of the current one
     * and returns the next or the one before, according to the +1 or -1 parameter
     */

    public File getNextPrevFile(File currentFile, int plusOrMinus) {
        int newindex = 0;

        String currentFileName = currentFile.getName();

        File parent = currentFile.getParentFile();
        // A file with no parent folder is returned as its own neighbour.
        if (parent == null) {
            return currentFile;
        }
        Arrays.asList(parent.listFiles(this));

        // "result12.tag" with +1 tries "result13.tag" in the same folder, because substring(6)
        // drops "result". If that file is absent, the folder listing is used.
        if (currentFileName.matches("result[0-9]+?.tag")){
            int fileNumber = Integer.parseInt(currentFileName.substring(6,currentFileName.lastIndexOf("."))) + plusOrMinus;
            String path = new File(currentFile.getParent()).getAbsolutePath() + File.separator;
            File nextFile = new File(path+"result"+fileNumber+".tag");
            if (nextFile.isFile()) {return nextFile;}
        }
        List goodSisterFiles = Arrays.asList(currentFile.getParentFile().listFiles(this));
        // the listing comes in no fixed order: next and previous follow the names
        Collections.sort(goodSisterFiles);

        // indexOf gives -1 when the current file is not listed, so +1 picks the first file.
        newindex =  goodSisterFiles.indexOf(currentFile)+plusOrMinus;

        // Moving past the end wraps to the first file, and moving before the start wraps to the
        // last.
        if (goodSisterFiles.size()>newindex){
            if (newindex>=0){
                File nextFile = (File)goodSisterFiles.get(newindex);
                if (nextFile.isFile()) {return nextFile;}
            } else {
                File nextFile = (File)goodSisterFiles.get(goodSisterFiles.size()-1);
                if (nextFile.isFile()) {return nextFile;}
            }
            System.out.println("findarico");
            return currentFile;
        }
        return (File)goodSisterFiles.get(0);
    }

}
