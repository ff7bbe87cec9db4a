/*
 * Lets the user edit the drawing raster: the frame's current raster info seeds the dialog, and
 * whatever the dialog returns replaces it in the frame.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.RasterDialog;
import de.tordenix.famtree.utils.RasterInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RasterAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private AppFrame application;

	public RasterAction(AppFrame application, String text, Icon icon) {
		super(text, icon);
		this.application = application;
		// Enabled only if a model is loaded when the action is built.
		this.setEnabled(this.application.getModel() != null);
	}

	public void actionPerformed(ActionEvent e) {
		RasterInfo rasterInfo = RasterDialog.showDialog(this.application, this.application.getRasterInfo());
		this.application.setRasterInfo(rasterInfo);
	}

}
