package fr.vallezo.linguist.depLin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Panel that turns a topological tree into phonologies with TopPhonoGrammar.
 */
public class TopPhonoPanel extends CorrespondencePanel
{

  String sortChoices[] =
  { "topological order", "alphabetical order", "quality order" };

  TopPhonoRulesEditor tphre;

  public TopPhonoPanel(DepLinFrame frame)
  {
    depLinFrame = frame;
    inputType = "topology";
    outputType = "phonology";
    // Passed to getFileFromNumber to pick this panel's grammar files.
    grammarType = "topPhonoGramm";
    try
    {
      jbInit();
      specialInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void specialInit()
  {
    outputRoot = new Element("phonoStructures");
    linearTextPanel.showInBig("Please choose a topological tree.");
    sortBox.setToolTipText("Select the ordering of the linearizations");
    jButtonLinearize.setText("Linearize");
    jButtonLinearize.setToolTipText("Linearize and save");
    numberLabel.setText("phonology n°");
    jButtonLoadDefInput.setToolTipText("show this topological tree");
    jButtonLoadInput.setText("other topology");
    jButtonLoadInput.setToolTipText("Load topological tree");
  }

  void applyGrammar() throws ApplyGrammar.ApplyGrammarException
  {
    if (inputCanvas.lingTree == null)
      return;

    gramFile = depLinFrame.dpl.getFileFromNumber(grammarType,
        grammarBox.getSelectedIndex());
    // just in case, checking the existence of the grammar file:
    if (!gramFile.exists())
    {
      depLinFrame.warn("can't find " + gramFile.toString());
      return;
    }
    // if everything's fine, then we can start the grammar
    TopPhonoGrammar topPhonoGrammar = new TopPhonoGrammar(gramFile,
        depLinFrame);
    // Timing covers applyGrammarTo only, not the rule file reading done in the constructor.
    long start = new Date().getTime();
    topPhonoGrammar.applyGrammarTo(inputCanvas.lingTree.rootEle);
    outputRoot = topPhonoGrammar.phonologiesRoot;
    long stop = new Date().getTime();
    long time = stop - start;
    String resultText, htmlText;
    int numberOutputs = outputRoot.getChildren().size();
    // result message
    if (numberOutputs == 1)
    {
      resultText = "Exactly 1 phonology was found ";
    }
    else
    {
      resultText = numberOutputs + " phonologies were found ";
    }
    resultText += "in " + time + " milliseconds.";
    if (menuSettings.tracing)
    {
      // Zero outputs also use the singular heading.
      if (numberOutputs == 1 || numberOutputs == 0)
      {
        htmlText = "<b><font size=+1>The phonological story"
            + "<br></font></b><br>";
      }
      else
      {
        htmlText = "<b><font size=+1>The " + numberOutputs + " "
            + "phonological stories"
            + "</font></b><br>";
      }
    }
    else
    {
      htmlText = "<b><font size=+1>Grammar " + gramFile + " applied." + "<br>";
      htmlText += resultText + "<br>";
      htmlText += "<i><font color='#7D007D'>" + "Please "
          + "choose the desired linearization mode." + "</font></i></font></b>";
    }

    // ** SHOW THE FINISHED PRODUCT OR NOT **
    linearTextPanel.showInBig(htmlText);
    depLinFrame.statusBar.setText(resultText);
    // With no phonology, the output views are greyed and the toolbars are not enabled.
    if (numberOutputs == 0)
    {
      outputJTree.setBackground(Color.lightGray);
      outputCanvas.setBackground(Color.lightGray);
    }
    else
    {
      outputDoc.setRootElement(outputRoot);
      // let's show the first phonological story, no matter what:
      showOutput();
      currentOutputNumber = 0;
      showOutputTree();
      enableOutputToolBars(true);
    }
  } // end of applyGrammar()

  void editGrammar(ActionEvent e)
  {
    // just to be sure:
    gramFile = depLinFrame.dpl.getFileFromNumber(grammarType,
        grammarBox.getSelectedIndex());
    openRulesEditor(getDocFromFile(gramFile));
  } // end of editGrammar

  void newGrammar(ActionEvent e)
  {
    // Opens an editor with no document under the file name qqqq.xml, to be saved with Save as.
    gramFile = new File("qqqq.xml");
    openRulesEditor(null);
  }

  /**
   * Opens the rule editor on the grammar g of gramFile (an empty grammar for a null g).
   */
  void openRulesEditor(Document g)
  {
    // if this is not the first time, then we should get rid of the
    // previous rule editor first!
    if (tphre != null)
    {
      // Only one rule editor is kept open.
      tphre.dispose();
    }
    // create the rule editor for the selected grammar file
    try
    {
      tphre = new TopPhonoRulesEditor(g, gramFile, depLinFrame.dpl);
      tphre.pack();
      Dimension dreDim = tphre.getSize();
      Dimension thisDim = this.getSize();
      Point loc = this.getLocation();
      // Aligns the editor's bottom-right corner with the panel's. A panel at (100, 50) sized
      // 800x600 and an editor of 300x200 give (600, 450).
      tphre.setLocation(loc.x + thisDim.width - dreDim.width, loc.y
          + thisDim.height - dreDim.height);
      tphre.show();
      tphre.saveAsbutton.addActionListener(new java.awt.event.ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              tphre.saveAsFile();
              // Refreshes the grammar list so a file saved under a new name can be chosen.
              updateGramNameBox(depLinFrame.dpl);
            }
          });
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  } // end of openRulesEditor
}
