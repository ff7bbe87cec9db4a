/*
 * Marks every member of the loaded model as selected, then notifies listeners and redraws the
 * model.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class SelectAllAction extends AbstractAction {
	
	/**
	 * Selects all {@link Member}s of the current model<br>
	 */
	private static final long serialVersionUID = 1L;
	private AppFrame application;
	
	public SelectAllAction(final AppFrame appl, final String text, final Icon icon) {
		super(text, icon);
		this.application = appl;
		this.setEnabled(this.application.getModel() != null);
	}

	public void actionPerformed(final ActionEvent e) {
		// The selection is emptied before the loop, so afterwards it is built only from the
		// model's members.
		this.application.resetSelectedMembers();
		for (Member m : this.application.getModel().getMember()) {
			this.application.addSelectedMember(m);
		}
		// Notification comes once after the loop, not once per added member.
		this.application.notifyMemberStateChanged();
		// The existing modified flag is passed along, not a new value.
		this.application.visualizeModel(this.application.isModified());
	}
	
}
