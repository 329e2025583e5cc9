package fr.vallezo.linguist.depLin;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import org.jdom.Element;

/**
 * Shows linearizations as HTML, writes them to a file and opens the clicked numbered output in
 * correspondencePanel.
 */
public class LinearTextPanel extends JPanel {
	private BorderLayout borderLayout1 = new BorderLayout();
	private JEditorPane sentencesEditorPane = new JEditorPane();
	public File saveFileDefault = new File("phrases.html");
	public Element linearTreeRoot;
	public int sortIndex = 2;//0 <=> order, 1 <=> text, 2<=> penalty
	public Font nodePolice;
	public Font wordPolice;
	public MenuSettings menuSettings = new MenuSettings();
	public DepLinFrame depLinFrame;
	public CorrespondencePanel correspondencePanel;
	File currentDir = new File(".");
	String currentParentNodeName;
	HTMLEditorKit kit = new HTMLEditorKit();
	private JScrollPane sentencesScrollPane = new JScrollPane();
    WortMouseListener wortMouseListener= new WortMouseListener(this);
	
	public LinearTextPanel() {
		try {
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		sentencesScrollPane.getViewport().add(sentencesEditorPane, null);
		setLayout(borderLayout1);
		this.add(sentencesScrollPane,BorderLayout.CENTER);
        sentencesEditorPane.setEditorKit(kit);
		sentencesEditorPane.setEditable(false);
		sentencesEditorPane.addMouseListener(wortMouseListener);
	}

	public void showInBig(String info) {
		sentencesEditorPane.setText("<i><b><font color='#7D007D' size=+2>"+
			info+"</font></b></i>");
		sentencesEditorPane.setCaretPosition(0);
	}

	public void showSentences() {
		// linearizeIntoArrayList construit les séquences linéaires et les ordonne.
		// ecrireFichier prépare l'affichage du texte linéaire et l'écriture du fichier correspondant
		ecrireFichier(linearizeIntoArrayList(), saveFileDefault);
	}

	/**
	 * Each entry is [1-based position, plain text, penalty, HTML], so index 0, 1 and 2 match the
	 * sortIndex codes.
	 */
	ArrayList linearizeIntoArrayList() {
		int nombreLinearTreesATraiter = linearTreeRoot.getChildren().size();
		ArrayList oneLinEl;
		Element linearElementActuelle;
		ArrayList tousLin = new ArrayList(nombreLinearTreesATraiter); //liste contenant toutes les structures linéaires
		for (int numberLinEl=0 ; numberLinEl < nombreLinearTreesATraiter ; numberLinEl++) {
			// Every child of linearTreeRoot must have at least one child, or get(0) throws.
			linearElementActuelle=(Element)((Element)linearTreeRoot.getChildren().get(numberLinEl)).getChildren().get(0);//par "linearTree", on désigne l'"élément linéaire", de balise LinearTree
			// parcours de l'arbre, stocké dans oneLinEls
			Integer numberLinElInt = new Integer(numberLinEl+1); //on a besoin de l'Integer à cause du tri
			oneLinEl = linearizeLinearTree(linearElementActuelle); //contient notamment la chaine linéarisée
			String penaltyValue = ((Element)linearTreeRoot.getChildren().get(numberLinEl)).getAttributeValue("penalty");
			Integer penalty = new Integer(0);
			if (penaltyValue != null) {
				// A missing penalty counts as 0, and a non-numeric one throws
				// NumberFormatException.
				penalty = new Integer(penaltyValue);
			}
			// Insert order matters: position at 0 shifts text to 1 and HTML to 2, then penalty at
			// 2 pushes HTML to 3.
			oneLinEl.add(0,numberLinElInt);
			oneLinEl.add(2,penalty);//2 sert au tri
			tousLin.add(oneLinEl);
		}
		System.out.println("Linearization done. topFin: "+nombreLinearTreesATraiter);
		ArrayComp monComp = new ArrayComp(sortIndex);//on peut trier par numero, texte, etc.
		// Collections.sort is stable, so entries with equal keys keep their tree order.
		Collections.sort(tousLin, monComp);
		System.out.println("triage fini");		
		return tousLin;
	} // méthode linearizeIntoArrayList

	/**
	 * Recursive. Returns [plain text, HTML]. A word adds its name plus a space, for example "le
	 * chat ". A box adds bracketed HTML only with linearizeWithDomains. Other nodes pass on their
	 * children's text alone.
	 */
	ArrayList linearizeLinearTree(Element el) {
		ArrayList oneLinEl = new ArrayList(4);
		String stringLocal = "";
		String chaineLocalGauche = "\n";
		String chaineLocalDroite = "";
		String chaineLocalMilieu = "";
		// The field is overwritten on each recursive call, so it is read only before recursing. el
		// must have a parent element.
		currentParentNodeName = el.getParent().getAttributeValue("name");
		if (el.getName().equals("word")) {
			if (menuSettings.linearizeWithFields) {
				// nodePolice must be set before linearizing with these options.
				chaineLocalGauche += "<sup><small><font color='#FF9900' face='"+nodePolice.getName()+"'>"+
				                            currentParentNodeName+
				                            "</font></small></sup>";
			}
			//le texte est stocké en nom des noeuds de l'arbre linéaire
			chaineLocalGauche += el.getAttributeValue("name");
			stringLocal = el.getAttributeValue("name")+ " ";
			if (menuSettings.showCommValue) {
				chaineLocalGauche += "<small><font color='#AAAAAA' face='"+nodePolice.getName()+"'><sub>"+
					 el.getAttributeValue("comm")+
					 "</sub></font></small> ";
			}
		} else if (el.getName().equals("box") && menuSettings.linearizeWithDomains) {
			if (menuSettings.linearizeWithFields) {
				chaineLocalGauche += "<sup><small><font color='#FF9900' face='"+nodePolice.getName()+"'>"+
				                            currentParentNodeName+
				                            "</font></small></sup>";
			}
			chaineLocalGauche += "<font color='#993366' face='"+nodePolice.getName()+"'>["+
								 "<small><i>"+
								 el.getAttributeValue("name")+
								 "</i></small></font>";
			chaineLocalDroite += "<font color='#993366' face='"+nodePolice.getName()+"'>]</font> ";
			if (menuSettings.showCommValue) {
				chaineLocalGauche += "<small><font color='#AAAAAA' face='"+nodePolice.getName()+"'><sub>"+
					 el.getAttributeValue("comm")+
					 "</sub></font></small> ";
			}
		}

		Iterator iter = el.getChildren().iterator();
		while(iter.hasNext()) {
			Element nextEl = (Element)iter.next();
			ArrayList arrayLocal = linearizeLinearTree(nextEl);
			chaineLocalMilieu += (String)arrayLocal.get(1);//milieu
			stringLocal += (String)arrayLocal.get(0);
		}
		oneLinEl.add(stringLocal);//texte contigu, servira au tri
		oneLinEl.add(chaineLocalGauche+chaineLocalMilieu+chaineLocalDroite);//texte lisible
		return oneLinEl;
	}// méthode linearizeLinearTree

	/**
	 * Entry 0 is always written, so an empty list is only reported in the status bar.
	 * nombreSansDouble starts at 1 to count that entry.
	 */
	void ecrireFichier(ArrayList tousLinEls, File fichierResultat) {
		int nombreStructuresATraiter = tousLinEls.size();
		int nombreSansDouble = 1;
		int nombreMemeOrdre = 1;
		if (nombreStructuresATraiter == 0) {
			depLinFrame.statusBar.setText("No structure to linearize.");
			return;
		}
		FileWriter out = null;
		try {String beginning = "<html><head><TITLE>Results</TITLE></head>\n"+
				     "<body bgcolor='#FFFFFF'>\n";
				beginning += "<font face='"+wordPolice.getName()+"'>";
					out = new FileWriter(fichierResultat);
					out.write(beginning);
					String number = "<font face='"+nodePolice.getName()+"'>"+
						 ((ArrayList)tousLinEls.get(0)).get(0)+
						 ". ";
					out.write(number);//ecrire le numero
					if (menuSettings.showPenalty) {
						out.write("<font color='#FF0080'>{"+
							 ((ArrayList)tousLinEls.get(0)).get(2)+//ecrire le penalty
							 "}</font> ");
					}
					out.write("</font>"+
						 ((ArrayList)tousLinEls.get(0)).get(3)+//ecrire la phrase
						 "<br>\n");
					for (int numberLinEls=1 ; numberLinEls < nombreStructuresATraiter ; numberLinEls++) {
						if (menuSettings.getRidOfDoubles) {
							// Duplicates are checked only against the previous entry, so they are
							// dropped only when equal texts are adjacent after sorting.
							if (!((ArrayList)tousLinEls.get(numberLinEls)).get(1).equals(((ArrayList)tousLinEls.get(numberLinEls-1)).get(1))) {
						      	number="<font face='"+nodePolice.getName()+"'>"+
								((ArrayList)tousLinEls.get(numberLinEls)).get(0)+
									       ". ";
				 		      	out.write(number);//ecrire le numero
							if (menuSettings.showPenalty) {
								out.write("<font color='#FF0080'>{"+
						((ArrayList)tousLinEls.get(numberLinEls)).get(2)+//ecrire le penalty
									       "}</font> ");
							}
   						 	out.write("</font>"+
						((ArrayList)tousLinEls.get(numberLinEls)).get(3)+//ecrire la phrase
									       "<br>\n");
								nombreSansDouble++;
							}
						} else {
							// Counts a run of equal texts and prints it before the first entry of
							// the next run. For example, texts A, A, B print "2" before B.
							if (sortIndex == 1) {//on va afficher le nombre de structures linéaires par ordre de mots
								if (((ArrayList)tousLinEls.get(numberLinEls)).get(1).equals(((ArrayList)tousLinEls.get(numberLinEls-1)).get(1))) {
									nombreMemeOrdre++;
								} else {
									String text = "<font color='#3366FF' size=-2 face='"+nodePolice.getName()+"'>";
									text += "Number of structures with the same word order: ";
									text += nombreMemeOrdre+"</font><br><hr WIDTH='100%'>";
									out.write(text);
									nombreMemeOrdre=1;
								}
							}
                  				number="<font face='"+nodePolice.getName()+"'>"+
						   ((ArrayList)tousLinEls.get(numberLinEls)).get(0)+
							       		". ";
			     		      	out.write(number);//ecrire le numero
							if (menuSettings.showPenalty) {
								out.write("<font color='#FF0080'>{"+
							((ArrayList)tousLinEls.get(numberLinEls)).get(2)+//ecrire le penalty
							       		"}</font> ");
							}
						 	out.write("</font><font face='"+wordPolice.getName()+"'>"+
						((ArrayList)tousLinEls.get(numberLinEls)).get(3)+//ecrire la phrase
							       		"</font><br>\n");
						}
					}
				
				// The last run never reaches a change of text inside the loop, so its count is
				// written here.
				if (!menuSettings.getRidOfDoubles && sortIndex == 1) {//afficher le nombre à la fin même si on n a pas parcouru les entrées
					String text = "<font color='#3366FF' size=-2 face='"+nodePolice.getName()+"'>";
					text += "Number of structures with the same word order: ";
					text += nombreMemeOrdre+"</font><br><hr WIDTH='100%'>";
					out.write(text);
				}
				out.write("</font></body></html>");
				out.close();
	   		}//try
	   		catch(IOException eeee) {
					depLinFrame.statusBar.setText("Error writing in "+fichierResultat);
					sentencesEditorPane.setText("Error writing in "+fichierResultat+". <br>");
					try { if (out != null) out.close(); } catch(IOException e) {}
					return;
	   		}
		System.out.println("sauvegarde finie.");
		sentencesEditorPane.setText("Saving done in file "+fichierResultat+". <br>");
		if (menuSettings.getRidOfDoubles) {
			sentencesEditorPane.setText(nombreSansDouble +" different sentences found. <br>");
		}
   		// At 1000 entries or more the file is not loaded unless showEvenIfLong is set. Each
   		// setText replaces the pane's previous text.
   		if (nombreStructuresATraiter >= 1000 && !menuSettings.showEvenIfLong) {
			sentencesEditorPane.setText("Too many sentences to show. Check the file "+fichierResultat+". <br>");
		} else {
			showFile(fichierResultat);
		}
   		String statusBarText;
		if (nombreStructuresATraiter == 1) {
			statusBarText= "Exactly one structure was found. ";
		} else {
			statusBarText = nombreStructuresATraiter+" structures";
			if (menuSettings.getRidOfDoubles) {
				statusBarText += " and "+nombreSansDouble +" different sentences";
			}
			statusBarText += " were found. ";
		}
   		statusBarText += "Results saved in "+fichierResultat+".";
				depLinFrame.statusBar.setText(statusBarText);;
	}//methode ecrireFichier

	void showFile(File fichierToShow) {
		try {
			// Reads back the file just written, so the pane shows exactly the saved HTML.
			URL testurl = new URL("file:"+fichierToShow);
			java.io.InputStream in = testurl.openStream();
			sentencesEditorPane.read(in,"file:"+fichierToShow);
			in.close();
		}
		catch(IOException eeee) {
			depLinFrame.statusBar.setText("Difficulties reading "+fichierToShow);
			System.out.println("Difficulties reading "+fichierToShow);
		}
	}
	//Méthode listener enregistrement
	void enregistrerFichierSousAutreNom(ActionEvent e) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("save as html file");
		fc.setCurrentDirectory(currentDir);
		fc.setSelectedFile(saveFileDefault);
		int returnVal = fc.showDialog(this,"Save HTML");
		if (returnVal==JFileChooser.APPROVE_OPTION) {
			// Linearizes again from linearTreeRoot rather than reusing the last result.
			ecrireFichier(linearizeIntoArrayList(), fc.getSelectedFile());
		}// le else ne rien faire du tout
	}
	
	/**
	 * Compares the entry element at sortIndex: Integers numerically, Strings ignoring case. Both
	 * entries must hold the same type there.
	 */
	public class ArrayComp implements Comparator {
		private int sortIndex;//0 = numero, 1 = texte, 2 = penalty
		public ArrayComp(int sortIndex) {
			this.sortIndex=sortIndex;
		}
		public int compare(Object a, Object b) {
			if ((((ArrayList)a).get(sortIndex)) instanceof Integer) {
				Integer aa = (Integer)(((ArrayList)a).get(sortIndex));
				Integer bb = (Integer)(((ArrayList)b).get(sortIndex));
				return aa.compareTo(bb);
			} else {
				String aa = (String)(((ArrayList)a).get(sortIndex));
				String bb = (String)(((ArrayList)b).get(sortIndex));
				return aa.compareToIgnoreCase(bb);
			}
		}
	}
	
	public static class WortMouseListener extends MouseAdapter {
			String from;
			String to;
			private final LinearTextPanel outerPanel;
						
	        public WortMouseListener(LinearTextPanel panel) {
	        	outerPanel = panel;
	        	from= " ";//les cracteres "from" et "to" ont toutes chance de ne servir à rien.
	        	to= ".";
			}
	
	        /**
	         * Takes the number before the last "." ahead of the caret. For example, clicking in
	         * "... 12. le chat" gives "12", so output index 11.
	         */
	        public void mouseClicked(MouseEvent e) {
	        	int caretpos = outerPanel.sentencesEditorPane.getCaretPosition();
	        	// selectAll is done only to read the whole document text. The caret offset then
	        	// indexes into it, and the next select restores an empty selection.
	        	outerPanel.sentencesEditorPane.selectAll();//on est au bout du texte
	        	String untilCaret = outerPanel.sentencesEditorPane.getSelectedText().substring(0,caretpos);
	        	//attention, avec le mot et son numero i, on peut déjà avoir changé de ligne apres le i.
	        	outerPanel.sentencesEditorPane.select(caretpos,caretpos);;//on revient a rien et le caret est bien en place
	        	int pointpos = untilCaret.lastIndexOf(to);//lastIndexOf(".") marche parce que l'on n'a pas encore utilisé de "."
	        	if (pointpos == -1) {
		        	return;//avec en particulier les textes introductifs les "." ne sont pas toujours là
	        	}
	        	String untilPoint = untilCaret.substring(0,pointpos);
	        	int spacepos = untilPoint.lastIndexOf(from);
	        	if (spacepos == -1) {
		        	return;//score de sécurité
	        	}
	        	if (spacepos == 1) {
		        	spacepos++;//si il n'y a qu'un chiffre...
	        	}//ces ifs ne sont pas élégants mais marchent.
	        	// Any parse failure, such as an empty or non-digit string, is caught below and
	        	// only printed.
	        	String numberString = untilPoint.substring(spacepos+1,pointpos);
	        	if (numberString != null) {
	        		try {
						// Displayed numbers are 1-based while currentOutputNumber is 0-based.
						outerPanel.correspondencePanel.currentOutputNumber=Integer.parseInt(numberString)-1;
						outerPanel.correspondencePanel.showOutputTree();
						} catch(Exception ex) { System.out.println("numberproblem");}
					
	        	}
	        }
	        
			/**
			 * Replaces the delimiters searched for: "from" before the number and "to" after it.
			 */
			public void setSearchStrings(String f, String t) {
				from = f;
				to = t;
			}
	};	
}// classe LinearTextPanel
