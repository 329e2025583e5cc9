/*
 * Runs the topology grammar on the dependency tree shown in the input view and hands the resulting
 * topologies to the inherited output views. The grammar runs in a background thread while a modal
 * progress dialog is shown. The grammar comes from the rules editor when that window is showing,
 * and otherwise from the file picked in the grammar box. editGrammar and newGrammar keep at most
 * one editor in dre, asking about unsaved changes before they replace it, and applyGrammar reads
 * that same field.
 */
package fr.vallezo.linguist.depLin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdom.Element;

public class SynTopPanel extends CorrespondencePanel {
	
	/**
	 * Three labels in the same order as the linear panel's sort indices 0, 1 and 2.
	 */
	String[] sortChoices = {"topological order", "alphabetical order", "quality order"};

	/**
	 * The single rules editor, null until one is opened; editGrammar and newGrammar dispose it and
	 * replace it.
	 */
	DepLinRulesEditor dre;

	public SynTopPanel(DepLinFrame frame) {
		depLinFrame = frame;
		inputType = "dependency";
		outputType = "topology";
		grammarType = "depTopGramm";
		// specialInit runs after jbInit; an exception from either is only printed, so the panel
		// can be left partly set up.
		try {
			jbInit();
			specialInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	void specialInit() {
		// An empty root named topologies stands until applyGrammar replaces it with real results.
		outputRoot = new Element("topologies");
		linearTextPanel.showInBig("Please choose a dependency tree.");
		sortBox.setToolTipText("Select the ordering of the linearizations");
		jButtonLinearize.setText("Linearize");
		jButtonLinearize.setToolTipText("Linearize and save");
		numberLabel.setText("topology n°");
		jButtonLoadDefInput.setToolTipText("show this dependency tree");
		jButtonLoadInput.setText("other dependency");
		jButtonLoadInput.setToolTipText("Load dependency tree");
		jButtonPlay.setEnabled(false);
	}
	
	void applyGrammar() throws ApplyGrammar.ApplyGrammarException {
		// With no dependency tree loaded there is nothing to apply, so nothing changes.
		if (inputCanvas.lingTree == null) {
			return;
		}
		// An editor that is showing takes precedence over the grammar box, so the grammar it holds
		// is used instead of reloading the file.
		if (dre != null && dre.isShowing()) {
			grammar = dre.grammar;
			gramFile = dre.grammarFile;
		} else {
			gramFile = depLinFrame.dpl.getFileFromNumber(grammarType, grammarBox.getSelectedIndex());
			loadGrammarFile(gramFile);
		}

		grammarRoot = grammar.getRootElement();
		// Elapsed time starts here, so it includes the whole time the progress dialog is open.
		long start = new Date().getTime();
		
		final DepLinProgress progress = new DepLinProgress();
		progress.pack();
		Dimension progSize = new Dimension(400, 100);
		progress.setSize(progSize);
		Dimension frmSize = getSize();
		Point loc = getLocation();
		// Centres the dialog on the panel: a panel 800 wide at x 100 and a dialog 400 wide give x
		// = (800-400)/2+100 = 300.
		progress.setLocation((frmSize.width - progSize.width) / 2 + loc.x, 
                     (frmSize.height - progSize.height) / 2 + loc.y);
		              
		final ApplyGrammar applyGrammar = new ApplyGrammar(grammarRoot, menuSettings.applyWellFormedness, menuSettings.tracing, inputCanvas.lingTree.rootEle);
		progress.progressBar.setIndeterminate(true);
		timer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The bar shows 2 to the power placedNumber, so a placedNumber of 3 sets it to
					// 8.
					progress.progressBar.setValue((int)Math.pow(2, applyGrammar.placedNumber));
					progress.numberLabel.setText("we found "+applyGrammar.numberTop+" topologies.");
					// When the thread ends or the user stops the dialog, the grammar thread's stop
					// flag is set, the timer ends and the dialog closes, which releases the modal
					// show below.
					if ((!applyGrammar.isAlive()) || progress.stopped) {
						applyGrammar.stopped = true;
						timer.stop();
						progress.dispose();  // Close progress frame
					}
				}
			});
		applyGrammar.start();
		timer.start();
		// Being modal, show blocks until the timer disposes the dialog, and the loop after it
		// spins until the thread has ended, so getTopologies reads a finished result.
		progress.setModal(true);
		progress.show();  // Display the frame
		while(applyGrammar.isAlive()) {}
		outputRoot = applyGrammar.getTopologies();

		long stop = new Date().getTime();
		long time = stop-start;
		outputDoc.setRootElement(outputRoot);
		String htmlText;
		int numberOutputs = outputRoot.getChildren().size();
		String resultText;
		if (numberOutputs == 1) {
			resultText = "Exactly 1 topology was found ";
		} else {
			resultText = numberOutputs + " topologies were found ";
		}
		resultText += "in "+time+" milliseconds.";
		if (menuSettings.tracing) {
			if (numberOutputs == 1 || numberOutputs == 0) {
				htmlText = "<b><font size=+1>The topological story<br></font></b><br>";
			} else {
				htmlText = "<b><font size=+1>The "+numberOutputs+" topological stories</font></b><br>";
			}
			htmlText += applyGrammar.story;
		} else {
			htmlText = "<b><font size=+1>Grammar "+gramFile+" applied.<br>";
			htmlText += resultText+"<br>";
			htmlText += "<i><font color='#7D007D'>Please choose the desired linearization mode.</font></i></font></b>";
		};
		linearTextPanel.showInBig(htmlText);
		depLinFrame.statusBar.setText(resultText);
		// With no topology the output views are greyed and the output toolbars stay disabled.
		if (numberOutputs == 0) {
			outputJTree.setBackground(Color.lightGray);
			outputCanvas.setBackground(Color.lightGray);
			return;
		}
		// The topPhonoPanel's input canvas becomes the secondary output before topology number 0
		// is shown.
		secondaryOutputCanvas = depLinFrame.topPhonoPanel.inputCanvas;
		showOutput();
		currentOutputNumber = 0;
		showOutputTree();
		enableOutputToolBars(true);	// les boutons de CorrespondencePanel
	}

	void editGrammar(ActionEvent e) {
		// The grammar to edit is the one picked in the grammar box, even when another editor is
		// open.
		gramFile = depLinFrame.dpl.getFileFromNumber(grammarType, grammarBox.getSelectedIndex());
		if (dre != null) {
			if (dre.isShowing() && dre.grammarChanged) {
				// A Cancel, or a Yes whose save failed, keeps the current editor and reselects
				// its grammar, and no new editor opens.
				int choice = dre.saveQuestion();
				if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.YES_OPTION && dre.grammarChanged) {
					gramFile = dre.grammarFile;
					grammarBox.setSelectedItem(gramFile.getName());
					return;
				}
			}
			// Reached only when the save question did not stop the switch, so the old editor
			// closes before the new one opens.
			dre.dispose();
		}
		try {
			dre = new DepLinRulesEditor(getDocFromFile(gramFile), gramFile, depLinFrame.dpl);
			dre.pack();
			Dimension dreDim = dre.getSize();
			Dimension thisDim = getSize();
			Point loc = getLocation();
			// Aligns the editor's bottom-right corner with the panel's: a panel at x 100 that is
			// 800 wide and an editor 300 wide give x = 600.
			dre.setLocation(loc.x + thisDim.width - dreDim.width, loc.y + thisDim.height - dreDim.height);
			dre.show();
			// Save As saves and then refreshes the grammar names in the box right away.
			dre.saveAsbutton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {dre.saveAs();updateGramNameBox(depLinFrame.dpl);};});
			// A Save also puts the grammar first in the list: the list is refreshed once the
			// editor's own listener has saved.
			dre.savebutton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {SwingUtilities.invokeLater(new Runnable() {public void run() {updateGramNameBox(depLinFrame.dpl);}});};});
		} catch (Exception eee) {
			eee.printStackTrace();
		}
	}
	
	void newGrammar(ActionEvent e) {
		// A new grammar starts with no document and this file name, which stays in gramFile unless
		// the save question returns early.
		gramFile = new File("qqqq.xml");
		if (dre != null) {
			if (dre.isShowing() && dre.grammarChanged) {
				int choice = dre.saveQuestion();
				// Because && binds tighter than ||, this means Cancel, or Yes with changes still
				// unsaved, as in editGrammar.
				if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.YES_OPTION && dre.grammarChanged) {
					gramFile = dre.grammarFile;
					grammarBox.setSelectedItem(gramFile.getName());
					return;
				}
			}
			dre.dispose();
		}
		try {
			dre = new DepLinRulesEditor(null, gramFile, depLinFrame.dpl);
			dre.pack();
			Dimension dreDim = dre.getSize();
			Dimension thisDim = getSize();
			Point loc = getLocation();
			dre.setLocation(loc.x + thisDim.width - dreDim.width, loc.y + thisDim.height - dreDim.height);
			dre.show();
			dre.saveAsbutton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {dre.saveAs();updateGramNameBox(depLinFrame.dpl);};});
		} catch (Exception eee) {
			eee.printStackTrace();
		}
	}
}//classe
