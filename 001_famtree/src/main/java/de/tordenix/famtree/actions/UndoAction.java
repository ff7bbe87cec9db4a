/*
 * Runs the frame's undo; the action starts disabled, so it stays unusable until other code enables
 * it.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class UndoAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private AppFrame application;

  public UndoAction(AppFrame application, String text, Icon icon) {
    super(text, icon);
    this.application = application;
    this.setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    this.application.undo();
  }

}
