/*
 * Applies the settings chosen in the options dialog: the action opens the dialog over the main
 * frame, then writes each key/value pair of the returned map into the frame's Options store.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.OptionsDialog;
import de.tordenix.famtree.persist.db.Options;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Performs the options action.<br>
 * <b>Instantiate the class</b><br>
 * <li>using the {@link OptionsAction#OptionsAction(AppFrame, String, Icon)} constructor</li>
 * 
 *
 */
public class OptionsAction extends AbstractAction {

  /**
   * Performs the options action.<br>
   */
  private static final long serialVersionUID = 1L;

  private AppFrame application;

  public OptionsAction(final AppFrame application, final String text, final Icon icon) {
    super(text, icon);
    this.application = application;
  }

  public void actionPerformed(ActionEvent e) {
    HashMap<String, String> optionMap = OptionsDialog.showDialog(this.application);
    Options options = this.application.getOptions();
    // Only keys present in the returned map are written, so settings the dialog does not return
    // keep their current values in Options.
    for (String key : optionMap.keySet()) {
      options.set(key, optionMap.get(key));
    }
  }  
}
