/*
 * A Swing panel that loads a dependency tree from an XML file into an input canvas, lets the user
 * pick a grammar, and shows the output structures in a JTree, an output canvas and a text panel
 * that linearizes them. jbInit builds and wires every widget, then creates both canvases. Input
 * flows from loadInput or loadDefaultInput into loadInputFile, and the input canvas calls
 * inputLoaded when rendering completes, which enables the apply button. Outputs are the children
 * of outputRoot. showOutput mirrors them into the JTree, and showOutputTree renders the one at
 * currentOutputNumber, an index set by the prev/next buttons, the number field and the tree
 * selection listener. The updating flag is shared between the load, render and display paths and
 * blocks re-entry while a render is in progress.
 */
package fr.vallezo.linguist.depLin;

import fr.vallezo.linguist.arborator.ArboratorCanvas;
import fr.vallezo.linguist.arborator.ArboratorFileFilter;
import fr.vallezo.linguist.arborator.ArboratorFrame;
import fr.vallezo.linguist.arborator.LingTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.svg.SVGDocument;

public class CorrespondencePanel extends JPanel {

	//display
	public String inputType;
	/**
	 * Written as the "type" attribute of the root element when an output tree is saved by
	 * writeXMLFile.
	 */
	public String outputType;
	/**
	 * Key under which recent grammar files are stored in and read from depLinFrame.dpl.
	 */
	public String grammarType;
	/**
	 * showOutput reads its showEvenIfLong flag, and startLinearization hands the whole object to
	 * linearTextPanel.
	 */
	public MenuSettings menuSettings = new MenuSettings();
	/**
	 * Both canvases receive whatever value this holds when jbInit runs setupInputCanvas and
	 * setupOutputCanvas. It is also the source of warnings, the status bar, the info bar and the
	 * recent-file preferences (dpl).
	 */
	DepLinFrame depLinFrame;
	public LinearTextPanel linearTextPanel = new LinearTextPanel();
	/**
	 * showOutput rebuilds this node from outputDoc. Its first child's children are relabelled
	 * "output n° k", and Tsl parses those labels back.
	 */
	public DefaultMutableTreeNode outputJTreeRoot;  //Output tree for JTree to display
	boolean updating = false;  //true while updating display
	/**
	 * Set by the apply button before applyGrammar runs, so it stays true even when applying
	 * throws. loadInputFile resets it to false.
	 */
	boolean grammarApplied = false; //true after an input has been transformed
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JSplitPane allTreePane = new JSplitPane();
	JScrollPane outputJTreePane = new JScrollPane();
	JSplitPane outputTreeSplitPane = new JSplitPane();
	ArboratorCanvas inputCanvas ;
	JTree outputJTree ;  //browse outputs
	ArboratorCanvas outputCanvas ;
	/**
	 * Stays null unless assigned from outside. When set, showOutputTree renders each shown output
	 * into it as well.
	 */
	ArboratorCanvas secondaryOutputCanvas = null; 
	JSplitPane centralPane = new JSplitPane();																						   
    JButton exptreeButton = new JButton();
    JButton exptreeButton1 = new JButton();
    JButton exptreeButton2 = new JButton();
	BorderLayout borderLayout2 = new BorderLayout();
	File currentDir = new File("."); //directory currently used by FileChoosers (input, grammar)
	ImageIcon image1 ;
	ImageIcon image2 ;
	ImageIcon image3 ;

	
	BorderLayout borderLayout3 = new BorderLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	BorderLayout borderLayout10 = new BorderLayout();
	BorderLayout borderLayout8 = new BorderLayout();
	BorderLayout borderLayout7 = new BorderLayout();
	BorderLayout borderLayout11 = new BorderLayout();
	BorderLayout borderLayout14 = new BorderLayout();
	BorderLayout borderLayout99 = new BorderLayout();
	
	/**
	 * Filled by loadGrammarFile. It holds null when the grammar file is missing or fails to parse.
	 */
	public Document grammar ;
	public Element grammarRoot;
	public File gramFile;
	/**
	 * outputRoot is the root of outputDoc. Each child element is one output structure, counted by
	 * showOutput, cloned by showOutputTree and read directly by jButtonPlay_actionPerformed.
	 */
	public Document outputDoc;
	public Element outputRoot;

	//linearizer
	LingTree currentOutputTree;
	/**
	 * Zero-based index into outputRoot's children. The number field and info bar show it plus one.
	 */
	int currentOutputNumber;
	/**
	 * The last chosen input file. It appears in the status messages and in the title written by
	 * writeXMLFile.
	 */
	File inputFile;
	/**
	 * Kept in a field so updateTreeNameBox can detach it while refilling fileBox and attach it
	 * again afterwards.
	 */
	ActionListener fileBoxActionListener;

	/**
	 * Created in jbInit with external entities turned off. getDocFromFile parses all grammar files
	 * through it.
	 */
	public SAXBuilder saxBuilder;
	public Element initialField;
    public ArrayList champsObligatoires= new ArrayList();
	public String resultat;

	String currentOutput;
	/**
	 * Converts outputDoc into DefaultMutableTreeNode children under outputJTreeRoot inside
	 * showOutput.
	 */
	public JTreeOutputter outputter ;
	Timer timer;

    JPanel outputTreePanel = new JPanel();
    JToolBar buttonAndCheckPanel= new JToolBar();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel99 = new JPanel(); 

    JToolBar LinearizeToolBar1 = new JToolBar();
    JToolBar GraphicToolBar = new JToolBar();
    JToolBar GrammarToolBar = new JToolBar();

    JPanel jPanel6= new JPanel();
    JPanel jPanel4 = new JPanel();  //the grammar button is here
    JPanel jPanel7= new JPanel();
    JToolBar loadInputToolBar= new JToolBar();
    /**
     * The selected index is copied into linearTextPanel.sortIndex on each linearization. jbInit
     * selects index 2 by default.
     */
    String[] sortChoices ={
        "output order", "alphabetical order", "quality order"};
    JComboBox sortBox= new JComboBox(sortChoices);
    JPanel     jPanel8 = new JPanel();
    JPanel     jPanel11 = new JPanel();
    JButton jButtonLinearize = new JButton();
    JButton jButtonSaveLin = new JButton();
    /**
     * Shows the one-based number of the displayed output. Pressing Enter in it jumps to the typed
     * number.
     */
    JTextField numberOutputField = new JTextField("1",6);
    JLabel numberLabel = new JLabel();
    JPanel jPanel12 = new JPanel();
    JButton prevButton = new JButton();
    JButton nextButon = new JButton();
    JPanel jPanel13 = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    BorderLayout borderLayout15 = new BorderLayout();
    BorderLayout borderLayout17 = new BorderLayout();
    JLabel infoBar = new JLabel();
    JPanel jPanel15 = new JPanel();
    BorderLayout borderLayout18 = new BorderLayout();
    JButton jButtonLoadDefInput = new JButton();
    JComboBox grammarBox = new JComboBox();
    JPanel jPanel16 = new JPanel();
    BorderLayout borderLayout19 = new BorderLayout();
    JPanel jPanel19 = new JPanel();
    JButton editGramButton = new JButton();
    BorderLayout borderLayout22 = new BorderLayout();
    JButton jButtonLoadGram = new JButton();
    JButton jButtonNewGram= new JButton();
    JButton applyGramButton= new JButton();
   JPanel jPanel1= new JPanel();
    JButton jButtonLoadInput = new JButton();
    JComboBox fileBox = new JComboBox();
    JButton editTreeButton = new JButton();
    BorderLayout borderLayout12 = new BorderLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    BorderLayout borderLayout6 = new BorderLayout();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel9 = new JPanel();
    BorderLayout borderLayout9 = new BorderLayout();
    BorderLayout borderLayout13 = new BorderLayout();
    BorderLayout borderLayout16 = new BorderLayout();
    JPanel jPanel14 = new JPanel();
    JButton savetreeButon = new JButton();
    JButton nextButon1 = new JButton();
    JPanel jPanel10 = new JPanel();
    JButton savetreeButon1 = new JButton();
    JButton savetreeButon2 = new JButton();
    BorderLayout borderLayout20 = new BorderLayout();
    JButton jButtonSaveLin1 = new JButton();
    JButton jButtonSaveLin2 = new JButton();
    JButton jButtonPlay = new JButton();
    JLabel numberLabel1 = new JLabel();

	/**
	 * Builds the whole panel. The parser, the empty output document and the JTree come first,
	 * because the layout code and the listeners refer to them. The canvases are created last,
	 * after the split panes exist, and both toolbars start disabled.
	 */
	void jbInit() throws Exception {
        setLayout(borderLayout1);
		saxBuilder = new SAXBuilder();
		// no external entities in loaded XML files
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		outputter = new JTreeOutputter(true);
		outputJTreeRoot = new DefaultMutableTreeNode("output structures");
		// An empty output document exists from the start, so showOutput and
		// jButtonPlay_actionPerformed find outputRoot even before any grammar has run.
		// jButtonPlay_actionPerformed returns early on an empty root.
		outputRoot = new Element("output");
		outputDoc = new Document(outputRoot);
		outputJTree = new JTree(outputJTreeRoot);

		// The panel is sized here so that getHeight and getWidth already have values when the
		// divider positions are computed further down. For example, a 1024x768 screen gives a
		// height of 738, a central divider at 738*2/3-10 = 482, and a tree divider at 1024/2-88 =
		// 424.
		Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(screenSize.width, screenSize.height-30);
		allTreePane.setContinuousLayout(true);
		outputJTree.setPreferredSize(new Dimension(180, 16));
		outputJTree.setEditable(true);
		outputJTree.setShowsRootHandles(true);

		linearTextPanel.showInBig("Please choose an input tree.");
		centralPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		centralPane.setDividerSize(10);
		centralPane.setOneTouchExpandable(true);
		jPanel3.setLayout(borderLayout3);
		jPanel2.setLayout(borderLayout10);
		jPanel99.setLayout(borderLayout99);
		jPanel6.setLayout(borderLayout8);
		jPanel7.setLayout(borderLayout7);
        Font buttonFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
        sortBox.setFont(buttonFont);
        sortBox.setBorder(BorderFactory.createEtchedBorder());
        sortBox.setPreferredSize(new Dimension(92, 19));
        // Index 2 is "quality order", so linearization sorts by quality unless the user changes
        // the box.
        sortBox.setSelectedIndex(2);
        sortBox.setToolTipText("Select the ordering of the results");
    	jPanel8.setLayout(borderLayout11);
		jPanel11.setLayout(borderLayout14);
		jButtonLinearize.setText("Linearize");
        jButtonLinearize.setFont(buttonFont);
        jButtonLinearize.setBorder(BorderFactory.createEtchedBorder());
        jButtonLinearize.setMinimumSize(new Dimension(50, 25));
        jButtonLinearize.setPreferredSize(new Dimension(50, 19));
        jButtonLinearize.setToolTipText("Linearize and save");
        jButtonLinearize.setMnemonic('l');
        // Linearization takes no output number. startLinearization passes the whole outputRoot to
        // the text panel.
        jButtonLinearize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startLinearization(e);
            }
        });
        jButtonSaveLin.setFont(buttonFont);
        jButtonSaveLin.setBorder(BorderFactory.createEtchedBorder());
        jButtonSaveLin.setMaximumSize(new Dimension(151, 27));
        jButtonSaveLin.setPreferredSize(new Dimension(85, 19));
        jButtonSaveLin.setToolTipText("Linearize and save");
        jButtonSaveLin.setIcon(new ImageIcon(DepLinFrame.class.getResource("save.gif")));
        jButtonSaveLin.setText("text");
        // Saving the text is handled entirely by linearTextPanel's own method. No state from this
        // panel is passed along.
        jButtonSaveLin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                linearTextPanel.enregistrerFichierSousAutreNom(e);
            }
        });
        numberLabel.setFont(buttonFont);
        numberLabel.setMinimumSize(new Dimension(54, 19));
        numberLabel.setPreferredSize(new Dimension(54, 19));
        numberLabel.setText("topology n°");
        numberLabel.setVerticalAlignment(SwingConstants.TOP);
        prevButton.setFont(buttonFont);
        prevButton.setBorder(BorderFactory.createEtchedBorder());
        prevButton.setMaximumSize(new Dimension(22, 27));
        prevButton.setMinimumSize(new Dimension(22, 12));
        prevButton.setPreferredSize(new Dimension(49, 19));
        prevButton.setMargin(new Insets(2, 2, 2, 2));
        prevButton.setIcon(new ImageIcon(DepLinFrame.class.getResource("previous.gif")));
        prevButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                prevButton_actionPerformed(e);
            }
        });
        nextButon.setFont(buttonFont);
        nextButon.setBorder(BorderFactory.createEtchedBorder());
        nextButon.setMaximumSize(new Dimension(22, 27));
        nextButon.setMinimumSize(new Dimension(22, 12));
        nextButon.setPreferredSize(new Dimension(49, 19));
        nextButon.setMargin(new Insets(2, 2, 2, 2));
        nextButon.setIcon(new ImageIcon(DepLinFrame.class.getResource("next.gif")));
        nextButon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButon_actionPerformed(e);
            }
        });
        numberOutputField.setFont(buttonFont);
        numberOutputField.setMinimumSize(new Dimension(4,10));
        numberOutputField.setPreferredSize(new Dimension(54, 19));
        numberOutputField.setColumns(5);
        // Fires when Enter is pressed in the field, not on each keystroke.
        numberOutputField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numberOutputField_actionPerformed(e);
            }
        });
        jPanel12.setLayout(borderLayout5);
        jPanel13.setLayout(borderLayout15);
        jPanel15.setLayout(borderLayout18);
        jButtonLoadDefInput.setIcon(new ImageIcon(DepLinFrame.class.getResource("open.gif")));
        jButtonLoadDefInput.setMargin(new Insets(2, 2, 2, 2));
        jButtonLoadDefInput.setText("show");
        jButtonLoadDefInput.setFont(buttonFont);
        jButtonLoadDefInput.setBorder(BorderFactory.createEtchedBorder());
        jButtonLoadDefInput.setMinimumSize(new Dimension(65, 19));
        jButtonLoadDefInput.setPreferredSize(new Dimension(20, 19));
        jButtonLoadDefInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadDefaultInput();
            }
        });
        jPanel15.setPreferredSize(new Dimension(70, 19));
        jPanel11.setPreferredSize(new Dimension(99, 19));
        jPanel8.setFont(buttonFont);
        grammarBox.setPreferredSize(new Dimension(100, 19));
        grammarBox.setMaximumRowCount(50);
        grammarBox.setFont(buttonFont);
        jPanel16.setMinimumSize(new Dimension(25, 20));
        jPanel16.setPreferredSize(new Dimension(154, 38));
        jPanel16.setLayout(borderLayout19);
        jPanel6.setPreferredSize(new Dimension(124, 38));
        editGramButton.setMargin(new Insets(2, 2, 2, 2));
        editGramButton.setFont(buttonFont);
        editGramButton.setBorder(BorderFactory.createEtchedBorder());
        editGramButton.setMaximumSize(new Dimension(27, 27));
        editGramButton.setMinimumSize(new Dimension(65, 19));
        editGramButton.setPreferredSize(new Dimension(110, 19));
        editGramButton.setMnemonic('F');
        editGramButton.setText("edit");
        editGramButton.setIcon(new ImageIcon(DepLinFrame.class.getResource("edit.gif")));
        editGramButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editGrammar(e);
            }
        });
        jPanel19.setLayout(borderLayout22);
        jButtonLoadGram.setFont(buttonFont);
        jButtonLoadGram.setBorder(BorderFactory.createEtchedBorder());
        jButtonLoadGram.setPreferredSize(new Dimension(104, 18));
        jButtonLoadGram.setToolTipText("Load and apply grammar");
        jButtonLoadGram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadGrammar(e);
            }
        });
        jButtonLoadGram.setText("other grammar");
        jButtonLoadGram.setIcon(new ImageIcon(DepLinFrame.class.getResource("open.gif")));
        jButtonNewGram.setFont(buttonFont);
        jButtonNewGram.setBorder(BorderFactory.createEtchedBorder());
        jButtonNewGram.setPreferredSize(new Dimension(50, 18));
        jButtonNewGram.setToolTipText("Create new grammar");
        jButtonNewGram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newGrammar(e);
            }
        });
        jButtonNewGram.setText("new");
        jButtonNewGram.setIcon(new ImageIcon(DepLinFrame.class.getResource("new.gif")));
        // The flag is set before the call, so a failure still counts as applied and later input
        // re-renders will not bring back the "choose a grammar" prompt. The exception is reported
        // through depLinFrame.warn.
        applyGramButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    grammarApplied = true;
                    applyGrammar();
                } catch (Exception ex) {
                    depLinFrame.warn(" Can't apply grammar! "+ex.getMessage());
					ex.printStackTrace();
                }
            }
        });
        applyGramButton.setMnemonic('F');
    	applyGramButton.setText("apply");
        applyGramButton.setToolTipText("Load and apply this grammar");
        applyGramButton.setPreferredSize(new Dimension(20, 19));
        applyGramButton.setMinimumSize(new Dimension(65, 19));
        applyGramButton.setMaximumSize(new Dimension(27, 27));
         applyGramButton.setFont(buttonFont);
         applyGramButton.setBorder(BorderFactory.createEtchedBorder());
         applyGramButton.setMargin(new Insets(2, 2, 2, 2));
         applyGramButton.setIcon(new ImageIcon(DepLinFrame.class.getResource("down.gif")));
        jPanel1.setLayout(borderLayout2);
        jButtonLoadInput.setText("other dependency");
        jButtonLoadInput.setFont(buttonFont);
        jButtonLoadInput.setBorder(BorderFactory.createEtchedBorder());
        jButtonLoadInput.setPreferredSize(new Dimension(73, 19));
        jButtonLoadInput.setToolTipText("Load dependency tree");
        jButtonLoadInput.setIcon(new ImageIcon(DepLinFrame.class.getResource("open.gif")));
        jButtonLoadInput.setMargin(new Insets(2, 2, 2, 2));
        jButtonLoadInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadInput(e);
            }
        });
        fileBox.setFont(buttonFont);
        fileBox.setPreferredSize(new Dimension(100, 19));
        fileBox.setMaximumRowCount(50);
        jPanel1.setPreferredSize(new Dimension(154, 38));
		// Opens the currently loaded input tree, taken from inputCanvas.lingTree, in a separate
		// editor frame.
		editTreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArboratorFrame arborFrame = new ArboratorFrame(inputCanvas.lingTree);
                arborFrame.setVisible(true);
            }
        });
        editTreeButton.setText("edit");
        editTreeButton.setMnemonic('F');
        editTreeButton.setIcon(new ImageIcon(DepLinFrame.class.getResource("arborator.gif")));
        editTreeButton.setToolTipText("Edit this tree in the Arborator");
        editTreeButton.setPreferredSize(new Dimension(110, 19));
        editTreeButton.setMinimumSize(new Dimension(65, 19));
        editTreeButton.setMaximumSize(new Dimension(27, 27));
        editTreeButton.setFont(buttonFont);
        editTreeButton.setBorder(BorderFactory.createEtchedBorder());
        editTreeButton.setMargin(new Insets(2, 2, 2, 2));
        jPanel19.setPreferredSize(new Dimension(70, 19));
        jPanel4.setPreferredSize(new Dimension(224, 38));
        jPanel4.setLayout(borderLayout6);
        jPanel12.setPreferredSize(new Dimension(25, 38));
        jPanel13.setBorder(BorderFactory.createEtchedBorder());
        jPanel99.setPreferredSize(new Dimension(164, 38));
        outputJTree.setBackground(Color.lightGray);
        loadInputToolBar.setLayout(borderLayout12);
        buttonAndCheckPanel.setLayout(flowLayout1);
        jPanel9.setLayout(borderLayout9);
        jPanel5.setLayout(borderLayout13);
        jPanel14.setLayout(borderLayout16);
        exptreeButton.setText("export tree");
        // Opens the output tree currently shown, the clone made by showOutputTree, in a separate
        // editor frame.
        exptreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArboratorFrame arborFrame = new ArboratorFrame(currentOutputTree);
                arborFrame.setVisible(true);
            }
        });
        exptreeButton.setMargin(new Insets(2, 2, 2, 2));
        exptreeButton.setMinimumSize(new Dimension(22, 12));
        exptreeButton.setPreferredSize(new Dimension(71, 19));
        exptreeButton.setToolTipText("check it out in the Arborator");
        exptreeButton.setIcon(new ImageIcon(DepLinFrame.class.getResource("arborator.gif")));
        exptreeButton.setFont(buttonFont);
        exptreeButton.setBorder(BorderFactory.createEtchedBorder());
        exptreeButton.setMaximumSize(new Dimension(22, 27));
        // All three tree-save buttons share one handler, which saves currentOutputTree.
        savetreeButon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savetreeButton_actionPerformed(e);
            }
        });
        savetreeButon.setText("tree");
        savetreeButon.setMargin(new Insets(2, 2, 2, 2));
        savetreeButon.setMinimumSize(new Dimension(22, 12));
        savetreeButon.setPreferredSize(new Dimension(53, 19));
        savetreeButon.setIcon(new ImageIcon(DepLinFrame.class.getResource("save.gif")));
        savetreeButon.setFont(buttonFont);
        savetreeButon.setBorder(BorderFactory.createEtchedBorder());
        savetreeButon.setMaximumSize(new Dimension(22, 27));
        savetreeButon1.setIcon(new ImageIcon(DepLinFrame.class.getResource("save.gif")));
        savetreeButon1.setPreferredSize(new Dimension(73, 19));
        savetreeButon1.setMinimumSize(new Dimension(22, 12));
        savetreeButon1.setMargin(new Insets(2, 2, 2, 2));
        savetreeButon1.setText("save tree");
        savetreeButon1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savetreeButton_actionPerformed(e);
            }
        });
        savetreeButon2.setIcon(new ImageIcon(DepLinFrame.class.getResource("save.gif")));
        savetreeButon2.setPreferredSize(new Dimension(73, 19));
        savetreeButon2.setMinimumSize(new Dimension(22, 12));
        savetreeButon2.setMargin(new Insets(2, 2, 2, 2));
        savetreeButon2.setText("save tree");
        savetreeButon2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savetreeButton_actionPerformed(e);
            }
        });
        jPanel10.setLayout(borderLayout20);
        jButtonPlay.setBorder(BorderFactory.createEtchedBorder());
        jButtonPlay.setIcon(new ImageIcon(DepLinFrame.class.getResource("lips.gif")));
        jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPlay_actionPerformed(e);
            }
        });
         setBackground(Color.pink);
        // Layout assembly starts here. buttonAndCheckPanel is the top row and receives four
        // toolbars in this order: input loading, grammar, output navigation/graphics, and
        // linearization.
        jPanel5.add(jPanel12, BorderLayout.EAST);
        jPanel12.add(nextButon, BorderLayout.SOUTH);
        jPanel12.add(prevButton, BorderLayout.NORTH);
        jPanel9.add(jPanel14, BorderLayout.CENTER);
        jPanel10.add(savetreeButon, BorderLayout.CENTER);
        jPanel10.add(jButtonPlay, BorderLayout.EAST);
        jPanel14.add(exptreeButton, BorderLayout.CENTER);
        jPanel14.add(jPanel10, BorderLayout.SOUTH);
        jPanel5.add(jPanel13, BorderLayout.CENTER);
        jPanel13.add(numberLabel, BorderLayout.NORTH);
        jPanel13.add(numberOutputField, BorderLayout.SOUTH);
        jPanel99.add(jPanel5, BorderLayout.WEST);
        jPanel99.add(jPanel9, BorderLayout.EAST);
        jPanel6.add(jPanel16, BorderLayout.CENTER);
        jPanel6.add(grammarBox, BorderLayout.NORTH);
        jPanel4.add(jPanel6, BorderLayout.CENTER);
        jPanel4.add(jPanel19, BorderLayout.EAST);
        jPanel19.add(editGramButton, BorderLayout.SOUTH);
        jPanel19.add(applyGramButton, BorderLayout.NORTH);
        jPanel7.add(jPanel15, BorderLayout.CENTER);
        jPanel15.add(jButtonLoadDefInput, BorderLayout.NORTH);
        jPanel15.add(editTreeButton, BorderLayout.SOUTH);
        jPanel7.add(jPanel1, BorderLayout.WEST);
        jPanel1.add(jButtonLoadInput, BorderLayout.SOUTH);
        jPanel1.add(fileBox, BorderLayout.NORTH);
        LinearizeToolBar1.add(jPanel3, null);
        jPanel3.add(jPanel2, BorderLayout.EAST);
        buttonAndCheckPanel.add(loadInputToolBar, null);
        loadInputToolBar.add(jPanel7, BorderLayout.CENTER);
        buttonAndCheckPanel.add(GrammarToolBar, null);
        GrammarToolBar.add(jPanel4, null);
        buttonAndCheckPanel.add(GraphicToolBar, null);
        buttonAndCheckPanel.add(LinearizeToolBar1, null);
        GraphicToolBar.add(jPanel99);
        jPanel2.add(jPanel8, BorderLayout.NORTH);
        jPanel8.add(sortBox, BorderLayout.SOUTH);
        jPanel2.add(jPanel11, BorderLayout.SOUTH);
        jPanel11.add(jButtonLinearize, BorderLayout.EAST);
        jPanel11.add(jButtonSaveLin, BorderLayout.CENTER);
        jPanel16.add(jButtonLoadGram, BorderLayout.EAST);
        jPanel16.add(jButtonNewGram, BorderLayout.WEST);
        jButtonLoadGram.validate();
        jButtonLoadGram.setVisible(true);
        // The tool row sits at the north, and everything else is in the vertical central split.
        this.add(centralPane, BorderLayout.CENTER);
		this.add(buttonAndCheckPanel, BorderLayout.NORTH);

		     // In a vertical JSplitPane, RIGHT places a component at the bottom and LEFT at the
		     // top. So the tree views sit above the text panel.
		     centralPane.add(linearTextPanel,JSplitPane.RIGHT);
             centralPane.add(allTreePane, JSplitPane.LEFT);

		// The tree views take about two thirds of the panel height, using the size set earlier in
		// jbInit.
		centralPane.setDividerLocation(((this.getHeight()*2)/3)-10);
		
		outputTreeSplitPane.add(outputJTreePane, JSplitPane.TOP);
		outputJTreePane.getViewport().add(outputJTree, null);
				
		allTreePane.add(outputTreeSplitPane, JSplitPane.RIGHT);
		allTreePane.setDividerLocation(this.getWidth()/2-88);
        // Created here but not attached. updateTreeNameBox adds it to fileBox after each refill.
        fileBoxActionListener= new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileBox_actionPerformed(e);
					}
				};

		setupInputCanvas(); //add rendering listener to inputCanvas.
		setupOutputCanvas();
		// The input canvas goes to the left of allTreePane. The output canvas goes under the
		// output JTree on the right.
		allTreePane.add(inputCanvas,JSplitPane.LEFT);
		outputTreeSplitPane.add(outputCanvas,JSplitPane.BOTTOM);
		this.enableGramToolBar(false);  //enabled only after input!
		this.enableOutputToolBars(false);  //enabled only after searching
	}



	//input/output canvas/// 
	void setupInputCanvas () {
		// Each time the canvas finishes rendering, the listener calls inputLoaded, and that call
		// clears the updating flag. updateView calls this method again to replace a broken input
		// canvas, so the new canvas gets its own listener.
		inputCanvas = new ArboratorCanvas(null, true, false,depLinFrame);
		inputCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter () {
				public void gvtRenderingCompleted (GVTTreeRendererEvent e){
					inputLoaded();
				}
			});
	}

	/**
	 * Runs after every completed render of the input canvas, not only the first one. updating is
	 * cleared and the apply button enabled before anything that could throw. Any later exception
	 * is swallowed, so those two state changes always happen.
	 */
	void inputLoaded() {

		try {
			updating=false;
			this.enableGramToolBar(true);
			// The prompt appears only while the tree is marked saved and no grammar has been
			// applied since the last input load.
			if ((inputCanvas.lingTree.saved) && ! grammarApplied) {
				String s = "<b><font size=+2>Input tree "+inputFile.getName()+" loaded.<br>";
				s+= "<i><b><font color='#7D007D' size=+2>Please choose a grammar.</font></b></i>";
		        this.linearTextPanel.showInBig(s);
		        depLinFrame.statusBar.setText("Input "+inputFile+" loaded.");
			}
		} catch (Exception ex) {}

	}
	void setupOutputCanvas () {
		// Gets the same light grey background that loadInputFile sets. showOutputTree turns it
		// white once an output is shown.
		outputCanvas = new ArboratorCanvas(null, true, true,depLinFrame);
		outputCanvas.setBackground(Color.lightGray);
	}

	/**
	 * The action listener is detached first because removeAllItems and addItem can change the
	 * selection and fire action events. Each event would call fileBox_actionPerformed and reload
	 * an input file. The items come from depLinFrame.dpl in list order, so an item's index matches
	 * the index loadDefaultInput passes back to dpl.
	 */
	public void updateTreeNameBox(DepLinPreferences depref) {
		//Update the box with name of recently loaded trees
		fileBox.removeActionListener(fileBoxActionListener);
		fileBox.removeAllItems();
		Iterator i = depLinFrame.dpl.getFileList(inputType).iterator();
		while (i.hasNext()) {
			fileBox.addItem(i.next());
		}
		fileBox.validate();
		fileBox.addActionListener(fileBoxActionListener);
	}
	/**
	 * Refills the grammar box from depLinFrame.dpl in list order. jbInit attaches no action
	 * listener to grammarBox, so refilling it triggers nothing here.
	 */
	public void updateGramNameBox(DepLinPreferences depref) {
		//Update the box with name of recently loaded grammars
		grammarBox.removeAllItems();
		Iterator i = depLinFrame.dpl.getFileList(grammarType).iterator();
		while (i.hasNext()) {
			grammarBox.addItem(i.next());
		}
		grammarBox.validate();
	}

	/**
	 * Records inputFile under inputType, writes the preferences out at once, refreshes the box,
	 * and keeps the file's folder for later file choosers.
	 */
	void addNewInputFile() {
		depLinFrame.dpl.addFile(inputType, inputFile);
		depLinFrame.dpl.writePreferences();
		updateTreeNameBox(depLinFrame.dpl);
		//Keep track of directory
		currentDir = (inputFile == null) ? new File(".") : inputFile.getParentFile();
	}


	/**
	 * The chooser opens on entry 0 of the recent input list when one exists, otherwise on
	 * currentDir. If the user cancels, inputFile and the canvas stay unchanged.
	 */
	void loadInput(ActionEvent e) {
	JFileChooser fc = new JFileChooser();
	 fc.setDialogTitle("Select an XML-dependency File");
	 File lastFile = depLinFrame.dpl.getFileFromNumber(inputType, 0);
	  if (lastFile != null) {
		   currentDir =  lastFile.getParentFile();
		   fc.setSelectedFile(lastFile);
	  }
	  fc.setCurrentDirectory(currentDir);
	  int returnVal = fc.showDialog(this, "Load XML");
	  if (returnVal == JFileChooser.APPROVE_OPTION) {
	   inputFile = fc.getSelectedFile();
	   loadInputFile() ;
	  }
	}

	/**
	 * The selected box index is passed straight to dpl. This works because updateTreeNameBox fills
	 * the box in the same order as dpl's list. With no selection, the index passed is -1.
	 */
	void loadDefaultInput() {
		inputFile = depLinFrame.dpl.getFileFromNumber(inputType, fileBox.getSelectedIndex());
		loadInputFile();
	}

	/**
	 * Returns at once while a render is in progress. grammarApplied is reset before loading, so
	 * the inputLoaded call that follows the render shows the "choose a grammar" prompt.
	 */
	void loadInputFile() {
		if (updating) return;
		try {
			grammarApplied = false;
			inputCanvas.fileKeeper.loadFile(inputFile);
			// This return is inside the try block, so it also skips the output-view reset and
			// toolbar changes at the end of the method.
			if (inputCanvas.lingTree==null) return;
            String s = "<b><font size=+2>Input tree "+inputFile.getName()+" loading.<br>";
			this.linearTextPanel.showInBig(s);                                         
			depLinFrame.statusBar.setText("Input "+inputFile+" loading.");
            addNewInputFile();
            // A tree type that does not match this panel's inputType only produces a warning.
            // Loading continues.
            if (!inputType.equals(inputCanvas.lingTree.look.treeType)) {
            	s="You have been loading a tree that is not suitable for this level (";
            	s+=inputCanvas.lingTree.look.treeType+")! - ";
            	s+="Things are unlikely to work out nicely.";
            	depLinFrame.warn(s);
			}
		} catch (Exception ex) {
			// The warning needs both inputFile and depLinFrame. After the stack trace, execution
			// falls through to the view reset below.
			if ((inputFile != null) && (depLinFrame != null))
				depLinFrame.warn(" Can't load " + inputFile.toString()+"! ");
			ex.printStackTrace();
		}
        // Outputs from an earlier input no longer apply, so both output views turn grey and the
        // navigation and linearize controls are disabled.
        this.outputJTree.setBackground(Color.lightGray);
        this.outputCanvas.setBackground(Color.lightGray);
		enableOutputToolBars(false);
	    this.enableGramToolBar(true);
	}

	/**
	 * Settings, sort index and fonts are copied into linearTextPanel on every click, so changes to
	 * sortBox take effect on the next run. The fonts come from look element 0 of the input tree,
	 * so an input tree must be loaded.
	 */
	void startLinearization(ActionEvent e) {
        this.linearTextPanel.menuSettings = this.menuSettings;
		linearTextPanel.sortIndex = this.sortBox.getSelectedIndex();
		linearTextPanel.correspondencePanel = this;
        linearTextPanel.wordPolice = this.inputCanvas.lingTree.look.nodeElements[0].getWordFont();
        linearTextPanel.nodePolice = this.inputCanvas.lingTree.look.nodeElements[0].getFont();
		linearTextPanel.linearTreeRoot = this.outputRoot;
		linearTextPanel.depLinFrame = this.depLinFrame;
		linearTextPanel.showSentences();
	}

	/**
	 * gramFile is first set to entry 0 of the recent grammar list, even if the user then cancels.
	 * Approving only records the file in the preferences and the box. It does not parse the file
	 * or change the grammar field.
	 */
	void loadGrammar(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			gramFile = depLinFrame.dpl.getFileFromNumber(grammarType, 0);
			if (gramFile != null) {
				currentDir = gramFile.getParentFile();
				fc.setSelectedFile( gramFile);
			}
		fc.setCurrentDirectory(currentDir);
		fc.setDialogTitle("Select an XML-grammar File");
		int returnVal = fc.showDialog(this, "Load XML");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			gramFile = fc.getSelectedFile();
			depLinFrame.dpl.addFile(grammarType, gramFile);
			depLinFrame.dpl.writePreferences();
			updateGramNameBox(depLinFrame.dpl);
		}
	}

	/**
	 * The file is recorded in the preferences even when parsing fails and grammar becomes null.
	 * currentDir moves to the grammar's folder.
	 */
	void loadGrammarFile(File gFile) {
		this.grammar = getDocFromFile(gFile);
		gramFile = gFile;
	    depLinFrame.dpl.addFile(grammarType, gramFile);
	    depLinFrame.dpl.writePreferences();
	    updateGramNameBox(depLinFrame.dpl);
	    currentDir= (gramFile == null) ? new File(".") : gramFile.getParentFile();
	}

	/**
	 * Returns null after a warning in two cases: the file does not exist, or parsing throws.
	 * Callers must handle a null document.
	 */
	Document getDocFromFile(File dFile) {
		Document g =null;
		if (! dFile.exists() ) {
			depLinFrame.warn("can't find "+dFile.toString());
			return g;
		}
		try {
			g = saxBuilder.build(dFile);
			return g;
		} catch (Exception ex) {
			depLinFrame.warn(" Can't load "+dFile.toString()+"! ");
			ex.printStackTrace();
			return null;
		}

    }


	void applyGrammar() throws ApplyGrammar.ApplyGrammarException {}

	/**
	 * With 1000 or more outputs and showEvenIfLong false, only a note is appended to the status
	 * bar and the JTree keeps its old content. For example, 999 outputs are shown, but 1000 are
	 * not unless the setting allows it.
	 */
	void showOutput() {
        int nombreOutputs = outputRoot.getChildren().size();

        //Too many outputs: don't show them
		if ((nombreOutputs>=1000) && (! menuSettings.showEvenIfLong)) {
	        depLinFrame.statusBar.setText(depLinFrame.statusBar.getText()+
                                           "These are too many outputs to show. "+
                                          "Linearize will work anyway. ");
		} 
		else {
			//Prepare the output JTree:
			outputJTreeRoot.removeAllChildren();
			// The JTree model is cleared and rebuilt from outputDoc. Rows 0 and 1 are then
			// expanded so the output list is visible without clicking.
			outputter.output(outputDoc, outputJTreeRoot);
			outputJTree.expandRow(0);
			outputJTree.expandRow(1);

			//Number the outputs
			int outputn=1;
			// Renumbers the nodes under the first child of the root as "output n° 1", "output n°
			// 2", and so on. Tsl parses this exact label from character 10, so changing its
			// wording breaks selection.
			Enumeration e = outputJTreeRoot.getChildAt(0).children();
			while (e.hasMoreElements())
				((DefaultMutableTreeNode)e.nextElement()).
					setUserObject("output n° " + outputn++);
			Tsl tsl = new Tsl();
			outputJTree.addTreeSelectionListener(tsl);
			outputJTree.updateUI();
			outputJTreePane.validate();
		}
	}

	/**
	 * Renders the output at currentOutputNumber. If the index is outside 0 to size-1, the list get
	 * throws IndexOutOfBoundsException after the number field has already been updated. The
	 * prev/next handlers rely on that exception to undo their step.
	 */
	void showOutputTree () { // one single output!
		if (updating) return;
		String wordFontName = inputCanvas.lingTree.look.nodeElements[0].wordFontName;
		String nodeFontName = inputCanvas.lingTree.look.nodeElements[0].fontName;
		numberOutputField.setText(String.valueOf(currentOutputNumber+1));
		// The element is cloned (JDOM clones deeply), so the renaming and attributes that
		// writeXMLFile adds to currentOutputTree never touch outputRoot.
		currentOutputTree = new LingTree(new Document((Element)((Element)outputRoot.getChildren().get(currentOutputNumber)).clone()));
		if (currentOutputTree != null) {
			// Output trees switch off look elements 1 and 2 and switch on element 3. Element 0
			// takes the input tree's font names, so both canvases use the same fonts.
			currentOutputTree.look.nodeElements[1].show=false;
			currentOutputTree.look.nodeElements[2].show=false;
			currentOutputTree.look.nodeElements[3].show=true;
	        currentOutputTree.look.nodeElements[0].setFont(nodeFontName);
	        currentOutputTree.look.nodeElements[0].setWordFont(wordFontName);
		    this.outputCanvas.lingTree=currentOutputTree;
		    outputCanvas.showNewTree();
		    if (secondaryOutputCanvas != null) {
		    	this.secondaryOutputCanvas.lingTree=currentOutputTree;
		    	secondaryOutputCanvas.showNewTree();
			}
		String s ="tree "+(currentOutputNumber+1)+": penalty ";
		// getAttributeValue returns null when the root has no "penalty" attribute, so the info bar
		// then reads "penalty null".
		s+=currentOutputTree.getRootElement().getAttributeValue("penalty");
		depLinFrame.infoBar.setText(s);
        // White marks a displayed output, in contrast to the light grey set when a new input is
        // loaded.
        this.outputJTree.setBackground(Color.white);
        this.outputCanvas.setBackground(Color.white);
		}
	}

	synchronized void updateView(LingTree lt, ArboratorCanvas canvas) {
		// updating is set here and, in this class, cleared in inputLoaded once a render of the
		// input canvas completes, or here when there is nothing to show or the canvas is replaced.
		// While it is true, loadInputFile, showOutputTree and further updates return at once.
		if (updating) return;
		updating=true;
		// The canvas's cached images are flushed before a new SVG document is set, so the old
		// picture is not reused.
		canvas.flushImageCache();
		SVGDocument svgdoc = lt.getSVG();
		try {
			// If there is no SVG, nothing will render to clear the flag, so it is reset here
			// before returning.
			if (svgdoc==null) {updating=false; return;}
			canvas.setSVGDocument(svgdoc);
		} catch (Exception ex) {
			System.out.println("what the heck...");
            // The failed canvas is stopped, turned pink and flushed. It is then swapped for a
            // fresh canvas in the same split position, and the same tree is rendered again there.
            canvas.stopProcessing();
            canvas.suspendProcessing();
            canvas.setBackground(Color.pink);
            canvas.flushImageCache();
            // if issue comes from inputcanvas then restart inputcanvas
            // if issue comes from outputcanvas then change output canvas...
			if (canvas.equals(outputCanvas)) {
	            setupOutputCanvas();
	            canvas = outputCanvas;
	            // Adding with a side constraint makes JSplitPane replace whatever component was on
	            // that side. The old canvas therefore leaves the layout.
	            outputTreeSplitPane.add(canvas,JSplitPane.BOTTOM);
			} else {
	            setupInputCanvas();
	            canvas = inputCanvas;
	            allTreePane.add(canvas,JSplitPane.LEFT);
			}
			// The flag must be cleared before the retry, or the recursive call would return at
			// once. If the new canvas fails too, the recursion repeats.
			updating=false;
			updateView(lt,canvas);
			ex.printStackTrace();
		}
	}

	 /**
	  * Does nothing until an output has been shown. When the filter does not accept the chosen
	  * name, ".xml" is appended, so "tree1" is saved as "tree1.xml".
	  */
	 void savetreeButton_actionPerformed(ActionEvent e) {
	  if (currentOutputTree != null) {
	   JFileChooser fc = new JFileChooser(".");
	   fc.setDialogTitle("save file");
	   fc.setControlButtonsAreShown(true);
	   String extxml[] = { "xml"};
	   ArboratorFileFilter aff = new  ArboratorFileFilter("xml",extxml);
	   fc.addChoosableFileFilter(aff);
	   int returnVal = fc.showDialog(this, "Save XML");
	   if (returnVal == JFileChooser.APPROVE_OPTION) {
	          File file = fc.getSelectedFile();
		if (!aff.accept(file)) file = new File(file.getAbsolutePath()+".xml");

		writeXMLFile(file);
	   }
	  }
	}

	 /**
	  * Renames the root to "lingtree" and adds type and title attributes on the cloned tree before
	  * writing. For example, with currentOutputNumber 2 the title reads "output nr.3 in the
	  * linearization of " followed by the input file path. Any exception is only printed.
	  */
	 void writeXMLFile(File file) {
	  try {
	   FileOutputStream outStream = new FileOutputStream(file);
	   XMLOutputter out = new XMLOutputter();
	   currentOutputTree.getRootElement().setName("lingtree");
	   currentOutputTree.getRootElement().setAttribute("type", outputType);
	   String titlestring="output nr."+(currentOutputNumber+1);
	   titlestring+=" in the linearization of "+inputFile;
	   currentOutputTree.getRootElement().setAttribute("title", titlestring);
	   out.output(currentOutputTree, outStream);
	   outStream.close();
	  } catch (Exception ex) {ex.printStackTrace();
	  }
	}


	void prevButton_actionPerformed(ActionEvent e) {
		try {
			// The valid range is 0 to the number of outputs minus one. Stepping past either end
			// makes the list lookup in showOutputTree throw, which is caught below and undone.
			currentOutputNumber--;
			showOutputTree();
			numberOutputField.setText(String.valueOf(currentOutputNumber+1));
		} catch (Exception ex) {
			currentOutputNumber++;
			numberOutputField.setText(String.valueOf(currentOutputNumber+1));
			System.out.println("problem with output number");
		}
	}

	void nextButon_actionPerformed(ActionEvent e) {
		try {
			// Mirrors prevButton_actionPerformed: stepping past the last output makes
			// showOutputTree throw, and the catch steps back.
			currentOutputNumber++;
			showOutputTree();
			numberOutputField.setText(String.valueOf(currentOutputNumber+1));
		} catch (Exception ex) {
			// Restores the previous index and field text after an out-of-range step.
			currentOutputNumber--;
			numberOutputField.setText(String.valueOf(currentOutputNumber+1));
			System.out.println("problem with output number");
		}
	}

	void numberOutputField_actionPerformed(ActionEvent e) {
	try {
	 // The typed number is one-based, so "3" selects index 2. Text that is not a number throws
	 // NumberFormatException. Both that and an out-of-range index only print a message, and
	 // currentOutputNumber keeps whatever value was assigned before the failure.
	 currentOutputNumber=Integer.parseInt(numberOutputField.getText())-1;
	 showOutputTree();
	 } catch(Exception ex) {
	  System.out.println("problem with output number");
	 }
	}

    void editGrammar(ActionEvent e) {
    }

    void newGrammar(ActionEvent e) {
    }

    /**
     * Loads the newly selected recent input, then sets the tooltip to that file's full path,
     * looked up again through dpl by the same index.
     */
    void fileBox_actionPerformed(ActionEvent e) {
	this.loadDefaultInput();
        fileBox.setToolTipText(depLinFrame.dpl.getFileFromNumber(
        inputType, fileBox.getSelectedIndex()).toString());
    }


	/**
	 * Only the apply button depends on having an input. The other grammar controls stay enabled.
	 */
	void enableGramToolBar(boolean enabled) {
		applyGramButton.setEnabled(enabled);
	}

	/**
	 * Navigation, tree export and save, sorting, text save and linearize are switched together. Of
	 * the three tree-save buttons, only savetreeButon is toggled.
	 */
	void enableOutputToolBars(boolean enabled) {
		numberOutputField.setEnabled(enabled);
		numberLabel.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButon.setEnabled(enabled);
		exptreeButton.setEnabled(enabled);
		savetreeButon.setEnabled(enabled);
		sortBox.setEnabled(enabled);
		jButtonSaveLin.setEnabled(enabled);
		jButtonLinearize.setEnabled(enabled);
	}

	/**
	 * Works only when outputs exist. It uses the live element from outputRoot at
	 * currentOutputNumber, not the clone. The rules file "lips.rules.xml" is resolved against the
	 * working directory, and nothing happens if it is missing.
	 */
	void jButtonPlay_actionPerformed(ActionEvent e) {
		if (! outputRoot.hasChildren()) return;
		Element currentOutputRoot = (Element) outputRoot.getChildren().get(currentOutputNumber);
		File lipsRules = new File ("lips.rules.xml");
	    if ((currentOutputRoot != null) && (lipsRules.exists())) {
	    	DepLinLips lips = new DepLinLips(lipsRules,
	    									 currentOutputRoot,
	    									 this.depLinFrame,
	    									 this.inputCanvas.lingTree.look.nodeElements[0].getWordFont());
			lips.speak();
		}
	}

	// Tree selection listener for the output JTree:
	class Tsl implements TreeSelectionListener {
		/**
		 * Paths shorter than three components are ignored: the root and its first child. Component
		 * 2 is the "output n° k" node, even when a deeper node is selected. For example, "output
		 * n° 7" becomes substring "7", which gives index 6.
		 */
		public void valueChanged(TreeSelectionEvent e) {
			if (e.getPath().getPathCount() < 3) return;
			Object o = e.getPath().getPathComponent(2);
			if (o != null) {
				String s = o.toString();
				currentOutputNumber =
					Integer.parseInt(s.substring(10,s.length()))-1;
				showOutputTree();
			}
       }
	}
}
