/*
 * Builds a Swing side panel that edits how the current tree is drawn: level height, minimal node
 * distance, stroke width and color, drawing style, word projection and symmetry, plus one tab per
 * node element, with a thumbnail of the canvas below. The constructor stores the canvas and then
 * runs jbInit, which configures the widgets, nests them and attaches listeners. Each attached
 * listener writes its setting into canvas.lingTree.look and asks the canvas to redraw, returning
 * early while no tree is loaded. updateLookPanel goes the other way, copying the look's current
 * values into the widgets and rebuilding the node element tabs.
 */
package fr.vallezo.linguist.arborator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

// contains components for editing node elements

public class LookPanel extends JPanel {
    /**
     * Loaded once when the class initializes; the field initializers below fetch their labels from
     * it, so a missing key throws MissingResourceException while a panel is being constructed.
     */
    static ResourceBundle res=ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");
    private ArboratorCanvas canvas;

    Font dialogFont=new Font("SansSerif", Font.PLAIN, 10);
    /**
     * Only a starting scale: the defaults below and the slider ranges and tick spacing are
     * computed from it once, so with 20 the node distance starts at 40 and the level height at
     * 100; changing it later rescales nothing.
     */
    int fontsize=20;
    int minNodeDistance=2*fontsize; // in pixels
    int levelHeight=5*fontsize; // in pixels
    int strokeWidth=1;

   BorderLayout mainLayout = new BorderLayout();
   JLabel nodeDisLabel = new JLabel(res.getString("node_distance"));
   JPanel levelHeightPanel = new JPanel();
   JPanel editingPanel = new JPanel();
   JToggleButton lookOverridesButton = new JToggleButton();
   JPanel togglePanel = new JPanel();
   BorderLayout symmetryLayout = new BorderLayout();
   JLabel lookTitleLabel = new JLabel();
   JLabel strokeWidthLabel = new JLabel(res.getString("stroke_width"));
   JPanel sliderPanel = new JPanel();
   JToggleButton forceSymmetryButton = new JToggleButton();
   /**
    * The range is fontsize..20*fontsize, which is
    * 20..400 at the default, starting at 100.
    */
   JSlider levelHeightSlider = new JSlider(SwingConstants.HORIZONTAL,fontsize,20*fontsize,levelHeight);
   GridLayout strokeWidthLayout = new GridLayout();
   JLabel levelHeightLabel = new JLabel(res.getString("height_of_a_level"));
   JToggleButton projectWordsButton = new JToggleButton();
   JPanel nodeDisPanel = new JPanel();
   /**
    * Stroke width runs from 1 to 10 pixels, starting at 1.
    */
   JSlider strokeWidthSlider = new JSlider(SwingConstants.HORIZONTAL,1,10,strokeWidth);
   JPanel toggleSouthPanel = new JPanel();
   /**
    * Node distance runs from 0 to 5*fontsize, which is 0..100 at the default, starting at 40.
    */
   JSlider nodeDisSlider = new JSlider(SwingConstants.HORIZONTAL,0,5*fontsize,minNodeDistance);

   BorderLayout toggleSouthLayout = new BorderLayout();
   BorderLayout toggleLayout = new BorderLayout();

   ArboratorThumbnail thumbnail;
   JPanel strokeWidthPanel = new JPanel();
   JPanel symmetryPanel = new JPanel();
   GridLayout levelHeightLayout = new GridLayout();
   GridLayout nodeDisLayout = new GridLayout();
   JLabel styleLabel = new JLabel();
   JComboBox styleCombo = new JComboBox();
   JPanel stylePanel = new JPanel();
   GridLayout styleLayout = new GridLayout();
   JTabbedPane nodeElementsLookTabbedPane = new JTabbedPane();
   JButton strokeColorButton = new JButton();

   public LookPanel(ArboratorCanvas canvas) {
        super();
        // Stored before jbInit runs, since jbInit hands the canvas to the thumbnail and to the
        // node element panels.
        this.canvas=canvas;
	try {
            jbInit();
	}
	catch(Exception e) {
            e.printStackTrace();
	}
    }

    /**
     * Reads canvas.lingTree only once, to create the initial tabs, while every listener attached
     * here reads it again at each event.
     */
    void jbInit() throws Exception {
        thumbnail = new ArboratorThumbnail(canvas);
        this.setLayout(mainLayout);
        nodeDisLabel.setFont(dialogFont);
        nodeDisLabel.setToolTipText(res.getString("the_minimal_node"));
        nodeDisLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        levelHeightPanel.setLayout(levelHeightLayout);
        levelHeightPanel.setPreferredSize(new Dimension(171, 25));
        editingPanel.setBorder(BorderFactory.createEtchedBorder());
        editingPanel.setPreferredSize(new Dimension(199, 299));
        lookOverridesButton.setFont(dialogFont);
        lookOverridesButton.setPreferredSize(new Dimension(171, 15));
        lookOverridesButton.setToolTipText(res.getString("apply_this_look_to"));
        lookOverridesButton.setActionCommand(res.getString("show_relation"));
        lookOverridesButton.setText(res.getString("override_tree"));
        togglePanel.setLayout(toggleLayout);
        lookTitleLabel.setIcon(new ImageIcon(ArboratorFrame.class.getResource("edit.gif")));
        lookTitleLabel.setPreferredSize(new Dimension(200, 15));
        lookTitleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        strokeWidthLabel.setFont(dialogFont);
        strokeWidthLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        sliderPanel.setPreferredSize(new Dimension(171, 90));
        forceSymmetryButton.setText(res.getString("force_Symmetry"));
        forceSymmetryButton.setActionCommand(res.getString("show_relation"));
        forceSymmetryButton.setFont(dialogFont);
        forceSymmetryButton.setPreferredSize(new Dimension(171, 15));
        forceSymmetryButton.setToolTipText(res.getString("all_kids_will_be"));
        // Ticks every 2*fontsize, so 40 pixels apart over 20..400 at the default.
        levelHeightSlider.setMajorTickSpacing(fontsize*2);
        levelHeightSlider.setPaintTicks(true);
        levelHeightSlider.setPreferredSize(new Dimension(90, 32));
        levelHeightLabel.setFont(dialogFont);
        levelHeightLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        projectWordsButton.setFont(dialogFont);
        projectWordsButton.setPreferredSize(new Dimension(171, 15));
        projectWordsButton.setToolTipText(res.getString("word_nodes_are"));
        projectWordsButton.setActionCommand(res.getString("show_relation"));
        projectWordsButton.setText(res.getString("project_words_down"));
        nodeDisPanel.setLayout(nodeDisLayout);
        nodeDisPanel.setPreferredSize(new Dimension(171, 25));
        strokeWidthSlider.setMajorTickSpacing(1);
        strokeWidthSlider.setPaintTicks(true);
        strokeWidthSlider.setPaintTrack(true);
        strokeWidthSlider.setFont(dialogFont);
        strokeWidthSlider.setMinimumSize(new Dimension(36, 30));
        strokeWidthSlider.setOpaque(false);
        strokeWidthSlider.setSnapToTicks(true);
        strokeWidthSlider.setPreferredSize(new Dimension(100, 30));
        toggleSouthPanel.setLayout(toggleSouthLayout);
        nodeDisSlider.setPreferredSize(new Dimension(100, 32));
        nodeDisSlider.setMajorTickSpacing(fontsize*2);
        nodeDisSlider.setPaintTicks(true);
        nodeDisSlider.setPaintTrack(false);
        thumbnail.setFocusable(false);
        thumbnail.setBorder(BorderFactory.createEtchedBorder());
        strokeWidthPanel.setLayout(strokeWidthLayout);
        strokeWidthPanel.setPreferredSize(new Dimension(171, 25));
        symmetryPanel.setLayout(symmetryLayout);
        styleCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener reads the canvas field at event time, so it follows whatever tree
                // is loaded then; the updating check matters because refilling the combo in
                // updateLookPanel itself fires action events.
                if (canvas.lingTree == null)
                    return;
                if (canvas.updating)
                    return;
                canvas.setStyle((String)styleCombo.getSelectedItem());
            }
        });
        stylePanel.setPreferredSize(new Dimension(171, 18));
        stylePanel.setMaximumSize(new Dimension(32767, 20));
        stylePanel.setLayout(styleLayout);
        styleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        styleLabel.setText(res.getString("style"));
        nodeElementsLookTabbedPane.setPreferredSize(new Dimension(200, 120));
        nodeElementsLookTabbedPane.setRequestFocusEnabled(true);
        nodeElementsLookTabbedPane.setToolTipText("set look for every part of the tree");
        // Tabs made here get no title and are thrown away by the first updateLookPanel, which
        // rebuilds them with tab names; with no tree loaded yet the pane starts empty.
        if (canvas.lingTree!=null)
            for (int i=0 ; i<canvas.lingTree.look.nodeElements.length ; i++) {
                NodeElementLookPanel nelp=new NodeElementLookPanel(canvas.lingTree.look.nodeElements[i], canvas);
                nodeElementsLookTabbedPane.add(nelp);
            }
        // White text is drawn over the background, which later holds the current stroke color.
        strokeColorButton.setForeground(Color.white);
        strokeColorButton.setText("stroke color");
        strokeColorButton.setBorder(BorderFactory.createEtchedBorder());
        strokeColorButton.setMinimumSize(new Dimension(171, 15));
        strokeColorButton.setPreferredSize(new Dimension(171, 15));
        strokeColorButton.setFocusPainted(false);
        strokeColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strokeColorButton_actionPerformed(e);
            }
        });
        // editingPanel keeps JPanel's default FlowLayout, so its children appear in the order
        // added below: tabs, style row, sliders, color button, toggles.
        editingPanel.add(nodeElementsLookTabbedPane, null);
        this.add(thumbnail,  BorderLayout.SOUTH);
        this.add(lookTitleLabel, BorderLayout.NORTH);
        this.add(editingPanel, BorderLayout.CENTER);
        strokeWidthPanel.add(strokeWidthLabel, null);
        strokeWidthPanel.add(strokeWidthSlider, null);
        sliderPanel.add(levelHeightPanel, null);
        levelHeightPanel.add(levelHeightLabel, null);
        levelHeightPanel.add(levelHeightSlider, null);
        sliderPanel.add(nodeDisPanel, null);
        sliderPanel.add(strokeWidthPanel, null);
        nodeDisPanel.add(nodeDisLabel, null);
        nodeDisPanel.add(nodeDisSlider, null);
        editingPanel.add(stylePanel, null);
        stylePanel.add(styleLabel, null);
        stylePanel.add(styleCombo, null);
        editingPanel.add(sliderPanel, null);
        editingPanel.add(strokeColorButton, null);
        editingPanel.add(togglePanel, null);
        togglePanel.add(toggleSouthPanel, BorderLayout.SOUTH);
        toggleSouthPanel.add(projectWordsButton, BorderLayout.NORTH);
        toggleSouthPanel.add(lookOverridesButton, BorderLayout.SOUTH);
        togglePanel.add(symmetryPanel, BorderLayout.CENTER);
        symmetryPanel.add(forceSymmetryButton, BorderLayout.CENTER);
        projectWordsButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (canvas.lingTree==null)
                    return;
                canvas.lingTree.look.putNodesDown=projectWordsButton.isSelected();
                // The flag is set before updateView so the redraw can account for a changed size;
                // the symmetry handler below redraws without setting it.
                canvas.sizeMayHaveChanged=true;
                canvas.updateView();
            }
        });
        forceSymmetryButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (canvas.lingTree==null)
                    return;
                canvas.lingTree.look.forceSymmetry=forceSymmetryButton.isSelected();
                canvas.updateView();
            }
        });
        strokeWidthSlider.addChangeListener(new SliderListener() {
            public void stateChanged(ChangeEvent e) {
                    JSlider source = (JSlider)e.getSource();
                    // Only the settled value is applied: while the thumb is dragged
                    // getValueIsAdjusting is true and the event is ignored, so one drag costs one
                    // redraw rather than one per step.
                    if (!source.getValueIsAdjusting()) {
                        if (canvas.lingTree==null)
                            return;
                        // setValue calls in updateLookPanel also fire change events; this check
                        // keeps them from being written back into the look while canvas.updating
                        // is set.
                        if (canvas.updating)
                            return;
                        canvas.lingTree.look.setStrokeWidth(source.getValue());
                        canvas.updateView();
                    }
            }
        });
        levelHeightSlider.addChangeListener(new SliderListener() {
            public void stateChanged(ChangeEvent e) {
                    JSlider source = (JSlider)e.getSource();
                    if (!source.getValueIsAdjusting()) {
                        if (canvas.lingTree==null)
                            return;
                        if (canvas.updating)
                            return;
                        // Same settle-then-apply pattern as the stroke width slider; the value is
                        // a pixel height between fontsize and 20*fontsize.
                        canvas.lingTree.look.setLevelHeight(source.getValue());
                        canvas.updateView();
                    }
            }
        });
        nodeDisSlider.addChangeListener(new SliderListener() {
            public void stateChanged(ChangeEvent e) {
                    JSlider source = (JSlider)e.getSource();
                    if (!source.getValueIsAdjusting()) {
                        if (canvas.lingTree==null)
                            return;
                        if (canvas.updating)
                            return;
                        // Writes the minimal node distance, 0..100 pixels at the default scale.
                        canvas.lingTree.look.setMinNodeDistance(source.getValue());
                        canvas.updateView();
                    }
            }
        });
        // An index of -1 leaves no tab selected, which JTabbedPane allows.
        nodeElementsLookTabbedPane.setSelectedIndex(-1);
    }

    /**
     * Precondition: canvas.lingTree must be non-null, since each line dereferences it without the
     * listeners' guard. Each setValue below fires the slider listeners, and refilling the combo
     * fires its action listener.
     */
    public void updateLookPanel() {
        nodeDisSlider.setValue(canvas.lingTree.look.minNodeDistance);
        levelHeightSlider.setValue(canvas.lingTree.look.levelHeight);
        strokeWidthSlider.setValue(canvas.lingTree.look.strokeWidth);
        strokeColorButton.setBackground(canvas.lingTree.look.strokeColor);
        styleCombo.removeAllItems();
        // Adding the first item to the emptied combo selects it, so styleChoices[0] is the
        // selection until the next line runs.
        for (int i=0 ; i<LingTree.styleChoices.length ; i++)
            styleCombo.addItem(LingTree.styleChoices[i]);
        // The look's style is compared as a string; if it matches no choice, a non-editable combo
        // keeps its current selection, here the first choice.
        styleCombo.setSelectedItem(String.valueOf(canvas.lingTree.look.style));
        // Old tabs are discarded and one panel is built per node element, each loaded from its
        // element before being added under that element's tab name.
        nodeElementsLookTabbedPane.removeAll();
        for (int i=0 ; i<canvas.lingTree.look.nodeElements.length ; i++) {
            NodeElementLookPanel nelp=new NodeElementLookPanel(canvas.lingTree.look.nodeElements[i], canvas);
            nelp.updateValuesFromNodeElement();
            nodeElementsLookTabbedPane.add(nelp.tne.tabName, nelp);
        }
    }

    void strokeColorButton_actionPerformed(ActionEvent e) {
        if (canvas.lingTree==null)
            return;
        Color c;
        // Opens a modal chooser seeded with the color currently shown on the button; it returns
        // null when cancelled, leaving everything unchanged.
        c = JColorChooser.showDialog(this, "stroke color",strokeColorButton.getBackground());
        if (c!=null) {
            // The look is changed first and the view redrawn, then the button takes the color so
            // its background keeps matching the look's stroke color.
            canvas.lingTree.look.strokeColor=c;
            canvas.updateView();
            strokeColorButton.setBackground(c);
        }
    }
}
