/*
 * Exports a single selected member as its own family tree. It builds a throwaway model containing
 * only that member, hands it to the inherited chooseFileAndExport, then restores the member's
 * position and redraws the main view.
 */
package de.tordenix.famtree.actions;

import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.gui.AppFrame;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ExportMemberAction extends ExportAction {

  /* member variables */
  private static final long serialVersionUID = 1L;
  

  public ExportMemberAction(AppFrame application, String text, Icon icon) {
    super(Type.FAMTREE, application, text, icon);
  }
    
  public void actionPerformed(ActionEvent e) {
    
    if (application.isSingleMemberSelected()) {
      
  	  Member member = application.getSingleSelectedMember();

  	  // temporary remember position of member
   	  Point originalPosition = new Point(member.getGuiX(), member.getGuiY());

   	  // temporary move member for saving
   	  member.setGuiX(0);
   	  // The selected member is moved in place, not a copy, so the restore below must always follow
   	  // the export.
   	  member.setGuiY(0);

   	  // recreate model with this member
   	  FamilyTreeModel model = new FamilyTreeModel(new Tree(member.toShortString()));
   	  model.add(member);

      chooseFileAndExport("", member.toShortString(), model);
      model = null;

      // set member back to original position
      member.setGuiX(originalPosition.x);
      member.setGuiY(originalPosition.y);
      // Redraws with the current modified flag, so restoring the position does not change the
      // modified state.
      application.visualizeModel(application.isModified());

    } else {
      // Reached when no member or several members are selected.
      application.setStatus("Keine Person zum Export ausgewählt!");
    }
  }

}
