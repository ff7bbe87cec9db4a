/*
 * Opens the restore dialog for the main frame; the dialog does all the work and nothing is read
 * back here.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.RestoreDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RestoreAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private AppFrame application;
  
  public RestoreAction(AppFrame application, String text, Icon icon) {
    super(text, icon);
    this.application = application;
    // Usable only when no model was loaded at construction time, the reverse of the raster and
    // select-all actions.
    this.setEnabled(this.application.getModel() == null);
  }

  public void actionPerformed(ActionEvent e) {
    RestoreDialog.showDialog(this.application);
  }
}
