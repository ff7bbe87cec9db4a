/*
 * Adds a member to the frame's current model. A blank member gets the next free id and is edited
 * in a dialog. If confirmed, it is placed at the last event point on the draw panel or just inside
 * the visible area, snapped to the raster, and the view is redrawn.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.EditMemberDialog;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.Rounder;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.apache.log4j.Logger;

public class NewMemberAction extends AbstractAction {
	
	/**
	 * Inserts a new {@link Member} into the {@link FamilyTreeModel}<br>
	 */
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Log.getLogger(NewMemberAction.class);
	
	private AppFrame application;
	private FamilyTreeModel myModel;

	public NewMemberAction(final AppFrame appl, final String text, final Icon icon) {
		super(text, icon);
		this.application = appl;
		// The enabled state is decided once, from whether a model exists when the action is built.
		this.setEnabled(this.application.getModel() != null);
	}

	public void actionPerformed(final ActionEvent e) {
		myModel = application.getModel();
		Point at = application.getDrawPanel().getLastEventAt();
		Point sp = application.getScrollPosition();
		Member member = new Member("", "", null);
		// Ids continue from the highest one in use, so a maximum of 7 gives 8; the id is set
		// before the dialog receives the member.
		member.setId(myModel.getMaxId() + 1);
		logger.debug("Model size is " + myModel.getSize() + " - new member ID is " + member.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		boolean ok = EditMemberDialog.showDialog(this.application, member);
		if (ok) {
			// With no recorded event point, the member goes 2 units right of and below the scroll
			// position, so (100, 40) gives (102, 42).
			member.setGuiX((at == null) ? sp.x + 2  : at.x);
			member.setGuiY((at == null) ? sp.y + 2 : at.y);
			int raster = this.application.getRasterInfo().getValue();
			// A raster value of 0 or less leaves the position unsnapped.
			if (raster > 0) {
				member.setGuiX(Rounder.roundTo(member.getGuiX(), raster));
				member.setGuiY(Rounder.roundTo(member.getGuiY(), raster));
			}
			this.myModel.add(member);
			this.application.visualizeModel(true);		
			this.application.backupModel();
		} else {
			member = null;
		}
	}
	
}
