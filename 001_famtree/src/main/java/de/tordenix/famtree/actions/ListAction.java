/*
 * Lets the user pick a person from a search list dialog, then makes that person the sole selection
 * and centres the view on them.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.gui.SearchListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ListAction extends AbstractAction {

  /* member variables */
  private static final long serialVersionUID = 1L;
  
  private AppFrame application;


  public ListAction(AppFrame appl, String text, Icon icon) {

    super(text, icon);
    application = appl;
    // Enabled state is decided once, at construction, from whether a model exists.
    setEnabled(application.getModel() != null);
  }


  public void actionPerformed(ActionEvent e) {
    
    // show person selection list dialog to user
    Member member = SearchListDialog.showDialog(application, "Personen/Such-Liste");
    // Null means the dialog was closed without a choice, so the selection stays untouched.
    if (member == null) {
      return;
    }

    // select and center the chosen member
    application.resetSelectedMembers();
    application.addSelectedMember(member);
    application.notifyMemberStateChanged();
    application.getLayouter().centerMember(member);
  }
  
}
