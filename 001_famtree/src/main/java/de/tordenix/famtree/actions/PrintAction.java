package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.persist.print.PrintWriter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action which starts the desktop print dialog of the OS<br>
 * Instantiate the class<br>  
 * <li>Using the {@link PrintAction#PrintAction(AppFrame, String, Icon)} constructor 
 *
 */
public class PrintAction extends AbstractAction {
	
  /**
   * Action which starts the desktop print dialog of the OS<br>
   */
	private static final long serialVersionUID = 1L;
	
  private AppFrame application;
		
	public PrintAction(AppFrame application, String text, Icon icon) {
		super(text, icon);
		this.application = application;
		this.setEnabled(this.application.getModel() != null);
	}

	public void actionPerformed(ActionEvent e) {
	  PrintWriter.printImage(this.application);	  
	}
	
}
