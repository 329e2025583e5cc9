/*
 * Builds the right-click menu of an ArboratorCanvas: twelve command items plus a submenu with one
 * radio item per tree style. The constructor stores the canvas and then calls jbInit, which reads
 * the canvas's style choices, so the canvas must already hold a LingTree. prepareToPopup is meant
 * to run before each display, enabling items from the current selection, clipboard and undo state.
 * MenuListener sends item clicks to canvas.actions, canvas.fileKeeper or the canvas itself, and
 * StyleMenuListener passes a chosen style name to canvas.setStyle.
 */
package fr.vallezo.linguist.arborator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

public class CanvasPopupMenu extends JPopupMenu {

  /**
   * Shared by every instance; all item labels and the style submenu title come from it.
   */
  static ResourceBundle res      = ResourceBundle.getBundle("fr.vallezo.linguist.arborator.Res");


	private ArboratorCanvas canvas;
	
    public Font dialogFont = new Font("SansSerif", Font.PLAIN, 10);


    /**
     * One listener instance serves all twelve command items and tells them apart in
     * actionPerformed.
     */
    MenuListener ml = new MenuListener();
    StyleMenuListener sml = new StyleMenuListener();
    
    /**
     * Each label is read once here, and these String references are the keys MenuListener compares
     * against, so the items below must be built from these very fields.
     */
    String menuText1 = res.getString("cut_subtree_ctrl_x_");
    String menuText2 = res.getString("copy_subtree_ctrl_c_");
    String menuText3 = res.getString("paste_subtree_ctrl_v_");
    String menuText4 = res.getString("delete_node_ctrl_w_");
    String menuText5 = res.getString("insert_new_node_ins_");
    String menuText6 = res.getString("move_left_num_pad_4_");
    String menuText7 = res.getString("move_right_num_pad_6_");
    String menuText8 = res.getString("save_file_ctrl_s_");
    String menuText9 = res.getString("export_ctrl_e_");    
    String menuText10 = res.getString("copy_svg_ctrl_g_");    
    String menuText11 = res.getString("fit_zoom");    
    String menuText12 = res.getString("undo_impossible");
    
    JMenuItem jMenuItem1 = new JMenuItem(menuText1);
    JMenuItem jMenuItem2 = new JMenuItem(menuText2);
    JMenuItem jMenuItem3 = new JMenuItem(menuText3);
    JMenuItem jMenuItem4 = new JMenuItem(menuText4);
    JMenuItem jMenuItem5 = new JMenuItem(menuText5);
    JMenuItem jMenuItem6 = new JMenuItem(menuText6);
    JMenuItem jMenuItem7 = new JMenuItem(menuText7);
    JMenuItem jMenuItem8 = new JMenuItem(menuText8);
    JMenuItem jMenuItem9 = new JMenuItem(menuText9);
    JMenuItem jMenuItem10 = new JMenuItem(menuText10);
    JMenuItem jMenuItem11 = new JMenuItem(menuText11);
    JMenuItem jMenuItem12 = new JMenuItem(menuText12);
    /**
     * Images resolve relative to the package of the class they are looked up from.
     */
    Icon undoIcon = new ImageIcon(ArboratorFrame.class.getResource("undo.gif"));
    /**
     * prepareToPopup swaps the undo item between redoIcon and undoIcon.
     */
    Icon redoIcon = new ImageIcon(ArboratorFrame.class.getResource("redo.gif"));
    /**
     * Looked up from ZoomPanel's package, unlike the other icons, which come from
     * ArboratorFrame's.
     */
    Icon zoomfitIcon = new ImageIcon(ZoomPanel.class.getResource("zoomfit.gif"));

    JMenu styleMenu = new JMenu();
    ArrayList styleRadioButtonMenuItems = new ArrayList();
    
    /**
     * The field must be assigned before jbInit runs, since jbInit reads
     * canvas.lingTree.styleChoices.
     */
    public CanvasPopupMenu(ArboratorCanvas canvas) {
      this.canvas = canvas;
      try {
        jbInit();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    void jbInit() throws Exception {
      this.setFont(dialogFont);
      this.setForeground(UIManager.getColor("TextArea.selectionBackground"));
      this.jMenuItem1.addActionListener(ml);
      this.jMenuItem2.addActionListener(ml);
      this.jMenuItem3.addActionListener(ml);
      this.jMenuItem4.addActionListener(ml);
      this.jMenuItem5.addActionListener(ml);
      this.jMenuItem6.addActionListener(ml);
      this.jMenuItem7.addActionListener(ml);
      this.jMenuItem8.addActionListener(ml);
      this.jMenuItem9.addActionListener(ml);
      this.jMenuItem10.addActionListener(ml);
      this.jMenuItem11.addActionListener(ml);
      this.jMenuItem12.addActionListener(ml);
      this.jMenuItem1.setIcon(new ImageIcon(ArboratorFrame.class.getResource("cut.gif")));
      this.jMenuItem2.setIcon(new ImageIcon(ArboratorFrame.class.getResource("copy.gif")));
      this.jMenuItem3.setIcon(new ImageIcon(ArboratorFrame.class.getResource("paste.gif")));
      this.jMenuItem4.setIcon(new ImageIcon(ArboratorFrame.class.getResource("knot.gif")));
      this.jMenuItem5.setIcon(new ImageIcon(ArboratorFrame.class.getResource("new.gif")));
      this.jMenuItem6.setIcon(new ImageIcon(ArboratorFrame.class.getResource("previous.gif")));
      this.jMenuItem7.setIcon(new ImageIcon(ArboratorFrame.class.getResource("next.gif")));
      this.jMenuItem8.setIcon(new ImageIcon(ArboratorFrame.class.getResource("save.gif")));
      this.jMenuItem9.setIcon(new ImageIcon(ArboratorFrame.class.getResource("export.gif")));
      this.jMenuItem10.setIcon(new ImageIcon(ArboratorFrame.class.getResource("copy.gif")));
      this.jMenuItem11.setIcon(zoomfitIcon);
      jMenuItem12.setIcon(undoIcon);
      
	  styleMenu.setIcon(new ImageIcon(ArboratorFrame.class.getResource("tree.gif")));
	  styleMenu.setText(res.getString("style"));
	  styleMenu.setPreferredSize(new Dimension(85, 21));
	  // The group keeps the style items mutually exclusive, so selecting one deselects the
	  // previous one.
	  ButtonGroup styleGroup = new ButtonGroup();

      // The radio label is the style name itself, which StyleMenuListener hands back to
      // canvas.setStyle.
      for (int i=0;i<canvas.lingTree.styleChoices.length;i++) {
    	  JRadioButtonMenuItem thisradioMenuItem = new JRadioButtonMenuItem(canvas.lingTree.styleChoices[i]);
	      styleGroup.add(thisradioMenuItem);
	      styleMenu.add(thisradioMenuItem);
	      thisradioMenuItem.addActionListener(sml);
    }
     
	 // Separators split the items into clipboard, node editing, file, zoom, undo and style groups.
	 this.add(jMenuItem1);
	 this.add(jMenuItem2);
	 this.add(jMenuItem3);
	 this.addSeparator();
	 this.add(jMenuItem4);
	 this.add(jMenuItem5);
	 this.add(jMenuItem6);
	 this.add(jMenuItem7);
	 this.addSeparator();
	 this.add(jMenuItem8);
	 this.add(jMenuItem9);
	 this.add(jMenuItem10);
	 this.addSeparator();
	 this.add(jMenuItem11);
	 this.addSeparator();
	 this.add(jMenuItem12);
	 this.addSeparator();
	 this.add(styleMenu);
  }

   /**
    * Items 8 to 11 are never touched here and stay enabled.
    */
   void prepareToPopup() {
   	  boolean sel = (canvas.lingTree.selected != null);
   	  // This is also true when nothing is selected, so it is always combined with sel. Example:
   	  // with the root selected, sel is true and notroot is false, so cut, delete and both moves
   	  // are disabled, while copy and insert stay enabled and paste depends on the clipboard.
   	  boolean notroot = (canvas.lingTree.selected != canvas.lingTree.rootNode);
   	  jMenuItem1.setEnabled(sel && notroot);
   	  jMenuItem2.setEnabled(sel);
   	  jMenuItem3.setEnabled(sel && (canvas.lingTree.clipboard != null));
   	  jMenuItem4.setEnabled(sel && notroot);
   	  jMenuItem5.setEnabled(sel);
   	  jMenuItem6.setEnabled(sel && notroot);
   	  jMenuItem7.setEnabled(sel && notroot);
   	  jMenuItem12.setEnabled(canvas.actions.undoManager.canUndoOrRedo());
   	  jMenuItem12.setText(canvas.actions.undoManager.getUndoOrRedoPresentationName());
   	  // The single item serves both directions, so its icon follows whichever step the undo
   	  // manager would perform.
   	  if (canvas.actions.undoManager.canRedo()) {
   	  	jMenuItem12.setIcon(redoIcon);
   	  } else {
   	  	jMenuItem12.setIcon(undoIcon);
   	  }
   }
   
  
	/**
	 * Selects the radio item whose label equals canvas.lingTree.look.style. The first loop goes
	 * through the menu's items; the second goes through its components.
	 */
	public void selectStyle(String style) {
		for (int i=0; i<styleMenu.getItemCount(); i++) {
			if (styleMenu.getItem(i).getText().equals(canvas.lingTree.look.style))
				styleMenu.getItem(i).setSelected(true);
		}
		for (int i=0; i<styleMenu.getComponents().length; i++) {	
			// The cast holds only while styleMenu contains nothing but radio items, as jbInit
			// builds it.
			JRadioButtonMenuItem thisjrbmi = (JRadioButtonMenuItem) styleMenu.getComponents()[i];
			if (thisjrbmi.getText().equals(canvas.lingTree.look.style))
				thisjrbmi.setSelected(true);
		}
   }

	
	class StyleMenuListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
 
		canvas.setStyle(((JMenuItem) e.getSource()).getText());
		
	  }
   }

  /**
   * Each branch is a separate if, so the item's identity alone decides which command runs.
   */
  class MenuListener implements ActionListener{
	public void actionPerformed(ActionEvent e){
			
        // Does nothing while no tree is loaded.
        if (canvas.lingTree == null) {
            return;
        } 

 		// Items are matched by reference against the menuText fields. A label must stay the exact
 		// String instance it was built with, because an equal copy matches nothing. The undo item,
 		// whose label prepareToPopup replaces, is matched by the item itself.
 		String choice = ((JMenuItem) e.getSource()).getText();
 		
		if (choice == menuText1)
		  canvas.actions.removeSubtreeAction.actionPerformed(null);
		if (choice == menuText2) {
			// Copy goes straight to the tree rather than through an Action object.
			canvas.actions.lingTree.copyToClipboard();
		}
		if (choice == menuText3) {
			canvas.actions.addSubtreeAction.actionPerformed(null);
		}
		if (choice == menuText4)
			canvas.actions.removeNodeAction.actionPerformed(null);
		if (choice == menuText5)
		  canvas.actions.addNodeAction.actionPerformed(null);
		if (choice == menuText6)
		  canvas.actions.moveLeftAction.actionPerformed(null);
		if (choice == menuText7)
		  canvas.actions.moveRightAction.actionPerformed(null);
		if (choice == menuText8)
		  canvas.fileKeeper.save();
		if (choice == menuText9)
		  canvas.fileKeeper.export();
		if (choice == menuText10)
		  canvas.copyToSystemClipboard();
		if (choice == menuText11)
		  canvas.fitZoom();
		if (e.getSource() == jMenuItem12)
		  canvas.actions.uorAction.actionPerformed(null);
	}
  }
  
  
}
