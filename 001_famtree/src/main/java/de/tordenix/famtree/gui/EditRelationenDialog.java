/*
 * A modal Swing dialog for editing one member's parent couple and partner relations, with a period
 * and a child list for each partnership. The constructor reads the current relations from the
 * model, builds the rows and saves a copy of each partner period. While the dialog is open,
 * changes go only into newParentRelation and newPartnerRelations, and each change rebuilds the
 * whole content pane from those fields. Only the OK button writes to the model, by comparing old
 * and new relations by reference. If OK was not pressed, showDialog copies the saved periods back.
 */
package de.tordenix.famtree.gui;

import de.tordenix.famtree.definitions.Skin;
import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.utils.GBL;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditRelationenDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The instance that the OK and Cancel listeners hide and dispose. showDialog sets it before
	 * the dialog is shown.
	 */
	private static EditRelationenDialog dialog;
	private static AppFrame application;
	/**
	 * The result of showDialog. It is reset to false on every call and set to true only by the OK
	 * listener.
	 */
	private static boolean editOK;
	
	private Member member;
	/**
	 * Every member of the model, read once in the constructor and handed to each partner chooser.
	 */
	private Member[] allMember;
	private JTextField parent;
	/**
	 * oldParentRelation is the couple the member belonged to as a child when the dialog opened.
	 * newParentRelation is the pending choice, where null means no parents.
	 */
	private PartnerRelation oldParentRelation;
	private PartnerRelation newParentRelation;
	
	private JTextField[] partners;
	private JLabel[] partnerAreas;
	
	/**
	 * These stay null until the first createGUI loads them. Rebuilds skip the load, so pending
	 * edits survive recreateGUI.
	 */
	private PartnerRelation[] oldPartnerRelations = null;
	private PartnerRelation[] newPartnerRelations = null;
	/** Zeiträume der vorhandenen Partnerschaften, für den Abbruch */
	private PartnerRelation[] originalPeriods;

	
	
	/**
	 * Returns true only if OK was pressed. For a null member it prints an error and returns false
	 * without opening anything.
	 */
	public static boolean showDialog(AppFrame application, Member member) {
		// member must not be null
		editOK = false;
		if (member != null) {
			EditRelationenDialog.application = application;
			Frame frame = JOptionPane.getFrameForComponent(application);
			
			dialog = new EditRelationenDialog(frame, member);
			dialog.setLocationRelativeTo(application);
			dialog.setResizable(false);
			dialog.setVisible(true);
			// The dialog is modal, so this runs after it closes. Cancel and closing the window
			// both leave editOK false.
			if (!editOK) {
				// originalPeriods[i] was filled from oldPartnerRelations[i] in the constructor, so
				// the same index restores the same relation.
				for (int i = 0; i < dialog.originalPeriods.length; i++) copyPeriod(dialog.originalPeriods[i], dialog.oldPartnerRelations[i]);
			}
		} else {
			System.err.println("This dialog requires a not-null member to edit");
		}
		return editOK;
	}
	
	private EditRelationenDialog(Frame frame, Member member) {
		super(frame, "Verbindungen von"+'"'+member.toShortString()+'"', true);
		this.member = member;
		// application must already be set, which showDialog does before it calls this constructor.
		this.allMember = application.getModel().getMember();
		// parents
		oldParentRelation = application.getModel().getParent(member);
		// Both fields start as the same object. writeChangesToModel treats an identical reference
		// as no change.
		newParentRelation = application.getModel().getParent(member);
		createGUI();
		// This must come after createGUI, because createGUI is what loads oldPartnerRelations.
		// Each PartnerRelation(member, member) serves only to hold the four period values.
		originalPeriods = new PartnerRelation[oldPartnerRelations.length];
		for (int i = 0; i < oldPartnerRelations.length; i++) {
			originalPeriods[i] = new PartnerRelation(member, member);
			copyPeriod(oldPartnerRelations[i], originalPeriods[i]);
		}
	}

	/**
	 * Copies the start date, the end date and both exactness flags. The relation's members are
	 * left as they are.
	 */
	private static void copyPeriod(PartnerRelation from, PartnerRelation to) {
		to.setFrom(from.getFrom());
		to.setUntil(from.getUntil());
		to.setExactFrom(from.isExactFrom());
		to.setExactUntil(from.isExactUntil());
	}

	/**
	 * Builds the whole content from the fields. recreateGUI calls it again, so all state must live
	 * in fields, not in the components.
	 */
	private void createGUI() {
		JButton cancelButton = new JButton("Abbruch");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editOK = false;
				dialog.setVisible(false);
								
				dialog.dispose();
			}
		});
		
		final JButton okButton = new JButton("     OK     ");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					writeChangesToModel();
					editOK = true;
					dialog.setVisible(false);
					
					dialog.dispose();
			}
		});		
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		// bearbeiten
		JPanel editPane = new JPanel();
		editPane.setBackground(Skin.BG_DIALOG_EDIT);
		editPane.setLayout(new GridBagLayout());
		
		JLabel jlParent = new JLabel("Eltern");
		
		parent = new JTextField(30);
		parent.setEditable(false);
		if (newParentRelation != null) parent.setText(newParentRelation.toShortString());

		JButton chooseParentButton = new JButton(new ImageIcon(application.getURL4Gif("edit")));
		chooseParentButton.setToolTipText("Eltern auswählen");
		chooseParentButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PartnerRelation[] allParRels = application.getModel().getPartnerRelations();
				// A null result means the chooser was cancelled, so the current choice is kept.
				PartnerRelation selected = ParentChooserDialog.showDialog(application, allParRels, oldParentRelation, getMember());
				if (selected != null) {
					newParentRelation = selected;
					parent.setText(newParentRelation.toShortString());
				}
			}
		});
		
		JButton deleteParentButton = new JButton(new ImageIcon(application.getURL4Gif("delete")));
		deleteParentButton.setToolTipText("Eltern löschen");
		deleteParentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This only clears the pending choice. The model changes on OK.
				newParentRelation = null;
				parent.setText("");
			}
		});

		GBL.set(editPane, jlParent, 0, 0, 1, 1, 10, 10, 5, 0);
		GBL.set(editPane, parent, 1, 0, 4, 1, 10, 10, 5, 0);
		GBL.set(editPane, chooseParentButton, 5, 0, 1, 1, 10, 10, 5, 0);
		GBL.set(editPane, deleteParentButton, 6, 0, 1, 1, 10, 10, 5, 10);

		// partners		
		if (oldPartnerRelations == null) oldPartnerRelations = application.getModel().getPartner(member);	
		// These are loaded from the model only on the first build. Later rebuilds show the edited
		// array.
		if (newPartnerRelations == null) newPartnerRelations = application.getModel().getPartner(member);
		
		partners = new JTextField[newPartnerRelations.length];
		partnerAreas = new JLabel[newPartnerRelations.length];
		
	    JLabel[] jlPartners = new JLabel[newPartnerRelations.length];	    
	    JButton[] choosePartnerButtons = new JButton[newPartnerRelations.length];
	    JButton[] editPartnerButtons = new JButton[newPartnerRelations.length];
	    JButton[] deletePartnerButtons = new JButton[newPartnerRelations.length];
	    int i = 0;
	    int row = 0;
	    
	    for (PartnerRelation pr : newPartnerRelations) {
			// Picks the other side of the relation. If the member is member2, member1 is shown.
			// The comparison is by reference.
			Member thePartner = ((member == pr.getMember1()) ? pr.getMember2() : pr.getMember1());
			jlPartners[i] = new JLabel("Partner");
			// For example, a start date in 1980 and no end date give the label "1980 - ...".
			partnerAreas[i] = new JLabel(getYearAsString(pr.getFrom())+" - "+getYearAsString(pr.getUntil()));    
			partners[i] = new JTextField(15);
			partners[i].setEditable(false);
			partners[i].setText(thePartner.toShortString());
			
		    choosePartnerButtons[i] = new JButton(new ImageIcon(application.getURL4Gif("edit")));
		    choosePartnerButtons[i].setToolTipText("Partner auswählen");
		    // The listener keeps thePartner, so a later choice replaces the relation that holds
		    // that partner.
		    choosePartnerButtons[i].addActionListener(new ChooseListener(this, getModel(), allMember, thePartner, member));
		    
		    editPartnerButtons[i] = new JButton(new ImageIcon(application.getURL4Gif("edit")));
		    editPartnerButtons[i].setToolTipText("Zeitraum bearbeiten");
		    // The listener gets pr itself, so the period editor works on the pending relation
		    // object.
		    editPartnerButtons[i].addActionListener(new EditListener(this, pr));

		    deletePartnerButtons[i] = new JButton(new ImageIcon(application.getURL4Gif("delete")));
		    deletePartnerButtons[i].setToolTipText("Partner löschen");
		    deletePartnerButtons[i].addActionListener(new DeleteListener(this, thePartner));
					    
			// Row 0 holds the parent. Each partner takes one row plus one row per child, and the
			// new-partner button comes last. For example, partners with one and with zero children
			// use rows 1, 2 and 3, and the button goes in row 4.
			row++;
			GBL.set(editPane, jlPartners[i], 0, row, 1, 1, 10, 10, 10, 0);
			GBL.set(editPane, partners[i], 1, row, 2, 1, 10, 10, 10, 0);
			GBL.set(editPane, choosePartnerButtons[i], 3, row, 1, 1, 10, 10, 10, 0);
			GBL.set(editPane, partnerAreas[i], 4, row, 1, 1, 10, 10, 10, 0, 0, GridBagConstraints.EAST, 0,0);
			GBL.set(editPane, editPartnerButtons[i], 5, row, 1, 1, 10, 10, 10, 0);
			GBL.set(editPane, deletePartnerButtons[i], 6, row, 1, 1, 10, 10, 10, 10);
			
			// alle Kinder des Paars anzeigen
			int j = 0;
			for (Member ch : application.getModel().getChilds(pr)) {
				j++;
				row++;
				JLabel jl = new JLabel(j+". Kind: ");
				JLabel jt = new JLabel(ch.toShortString());
				jt.setFont(jt.getFont().deriveFont(Font.PLAIN));
				GBL.set(editPane, jl, 1, row, 1, 1, 0, 10, 5, 0, 0, GridBagConstraints.EAST, 0,0);
				GBL.set(editPane, jt, 2, row, 2, 1, 0, 10, 5, 0);
			}

			i++;
	    }
	    
	    JButton newPartnerButton = new JButton(new ImageIcon(application.getURL4Gif("newM")));
	    newPartnerButton.setToolTipText("Neuen Partner anlegen");
	    newPartnerButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		Member newPartner = PartnerChooserDialog.showDialog(application, getModel(), allMember, null, getMember());
				if (newPartner != null) addPartner(newPartner);
			}
		});
	    row++;
	    GBL.set(editPane, newPartnerButton, 6, row, 1, 1, 10, 10, 10, 10);
	    
		// Button-Leiste
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Skin.BG_DIALOG_EDIT);
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(okButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(cancelButton);

		// Hauptpanel
		Container contentPane = getContentPane();
		contentPane.add(editPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		// pack resizes the window to the rebuilt rows, since the user cannot resize it.
		pack();
	}

	private void recreateGUI() {
		// Without removeAll, createGUI would add a second set of panels next to the old ones.
		getContentPane().removeAll();
		createGUI();
	}

	/**
	 * The parent handling covers four cases: added, removed, replaced by a different couple (by
	 * reference), or unchanged.
	 */
	private void writeChangesToModel() {
		// parents
		if (oldParentRelation == null) {
			if (newParentRelation != null) { // urspr.: kein parent
				application.getModel().add(new ChildRelation(newParentRelation, member));
			}
		}
		else // urspr.: parent
			if (newParentRelation == null) { 
				application.getModel().remove(oldParentRelation, member);
			}
			else 
				if (oldParentRelation != newParentRelation) {
					application.getModel().remove(oldParentRelation, member);
					application.getModel().add(new ChildRelation(newParentRelation, member));
				} else {
					// nichts ändern
				}

		// partners
	    for (PartnerRelation oldPR : oldPartnerRelations) {
	        // A relation from the old set that is not found by reference in the new set is removed
	        // from the model. The second loop adds every new relation not found in the old set.
	        boolean match = false;
	    	for (PartnerRelation newPR : newPartnerRelations) {
	    		if (newPR == oldPR) match = true;
	    	}
	    	if (!match) {
	    		application.getModel().remove(oldPR);
	    	}
	    }

	    for (PartnerRelation newPR : newPartnerRelations) {
	        boolean match = false;
	    	for (PartnerRelation oldPR : oldPartnerRelations) {
	    		if (newPR == oldPR) match = true;
	    	}
	    	if (!match) {
	    		application.getModel().add(newPR);
	    	}
	    }
	}

	public void addPartner(Member newPartner) {
		// Copies the pending relations into an array one element longer and appends the new one.
		PartnerRelation[] tempNewPartnerRelations = new PartnerRelation[newPartnerRelations.length+1];
		int i = 0;
		for (PartnerRelation pr : newPartnerRelations) {
			tempNewPartnerRelations[i++] = pr;
		}
		// The new relation has the member as member1. It reaches the model only on OK.
		tempNewPartnerRelations[i] = new PartnerRelation(member, newPartner);
		newPartnerRelations = tempNewPartnerRelations;

		recreateGUI();
	}

	/**
	 * The period edits are already stored in the relation object, so a rebuild is enough to
	 * refresh the year labels.
	 */
	public void editPartner(PartnerRelation partner) {
		recreateGUI();
	}

	public void deletePartner(Member oldPartner) {
		// Keeps every relation that involves neither member as oldPartner, in an array one element
		// shorter.
		PartnerRelation[] tempNewPartnerRelations = new PartnerRelation[newPartnerRelations.length-1];
		int i = 0;
		for (PartnerRelation pr : newPartnerRelations) {
			if (oldPartner!=pr.getMember1() && oldPartner!=pr.getMember2()) tempNewPartnerRelations[i++] = pr;
		}
		newPartnerRelations = tempNewPartnerRelations;
		
		recreateGUI();
	}

	public void changePartner(Member oldPartner, Member newPartner) {
		// Each matching relation is replaced by a new object. writeChangesToModel therefore
		// removes the old relation and adds the new one.
		for (int i = 0 ; i < newPartnerRelations.length ; i++) {
			if (oldPartner == newPartnerRelations[i].getMember1() || oldPartner == newPartnerRelations[i].getMember2()) {
				newPartnerRelations[i] = new PartnerRelation(member, newPartner);
			}
		}
		recreateGUI();
	}

	/**
	 * Passes this dialog as the chooser's parent and reports a changed choice back through
	 * changePartner.
	 */
	class ChooseListener implements ActionListener {
		private EditRelationenDialog dialog;
		private FamilyTreeModel model;
		private Member[] allMember;
		private Member oldPartner;
		private Member myself;
		public ChooseListener(EditRelationenDialog dialog, FamilyTreeModel model, Member[] allMember, Member oldPartner, Member myself) {
			this.dialog = dialog;
			this.model = model;
			this.allMember = allMember;
			this.oldPartner = oldPartner;
			this.myself = myself;
		}
		public void actionPerformed(ActionEvent e) {
			Member newPartner = PartnerChooserDialog.showDialog(dialog, model, allMember, oldPartner, myself);
			// If the chooser was cancelled or the same partner was chosen again, nothing changes.
			if (newPartner != null && newPartner != oldPartner) dialog.changePartner(oldPartner, newPartner);
		}			
	}

	class DeleteListener implements ActionListener {
		private EditRelationenDialog dialog;
		private Member oldPartner;
		public DeleteListener(EditRelationenDialog dialog, Member oldPartner) {
			this.dialog = dialog;
			this.oldPartner = oldPartner;
		}
		public void actionPerformed(ActionEvent e) {
			dialog.deletePartner(oldPartner);
		}			
	}
	
	class EditListener implements ActionListener {
		private EditRelationenDialog dialog;
		private PartnerRelation partner;
		public EditListener(EditRelationenDialog dialog, PartnerRelation partner) {
			this.dialog = dialog;
			this.partner = partner;
		}
		public void actionPerformed(ActionEvent e) {
			// Rebuilds only if the period dialog reports an edit.
			boolean edited = EditPartnerDialog.showDialog(dialog, partner);
			if (edited) dialog.editPartner(partner);
		}			
	}
	
	protected Member getMember() {
		return member;
	}
	
	protected FamilyTreeModel getModel() {
		return application.getModel();
	}
	
	/**
	 * Returns the year of the date in the default calendar, or "..." for a missing date, which
	 * shows an open end.
	 */
	private String getYearAsString(Date date) {
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal.get(Calendar.YEAR)+"";
		}
		return "...";
	}
}
