/*
 * Sets the view to a fixed zoom factor chosen when the action is built.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ZoomAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private AppFrame application;
  
  private float scale = 1f;

  public ZoomAction(final AppFrame appl, final String text, float scale, final Icon icon) {
    super(text, icon);
    this.application = appl;
    this.scale = scale;
  }

  public void actionPerformed(ActionEvent e) {
    // The stored value is passed each time, not multiplied: an instance built with 2f hands 2f to
    // setScale on every click.
    this.application.setScale(this.scale);
  }

}
