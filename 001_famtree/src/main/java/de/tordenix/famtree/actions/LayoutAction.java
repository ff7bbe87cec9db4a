package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.AutoLayoutManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Main Action for calling the different layout strategies.
 */
public class LayoutAction extends AbstractAction {

  /* member variables */
  private static final long serialVersionUID = 1L;
  
  private AppFrame application;
  
  
  public LayoutAction(AppFrame application, String text, Icon icon) {
    
    super(text, icon);
    this.application = application;
    setEnabled(this.application.getModel() != null);
  }

  
  public void actionPerformed(ActionEvent e) {
    
      // reset all old selected members before setting 
      // the new calculated selected members
      application.resetSelectedMembers();
      
      application.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // do layout
      new AutoLayoutManager(application).doLayout();
      application.backupModel();
      
      application.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
}
