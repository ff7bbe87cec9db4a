/*
 * Exercises the Verbindungen dialog of a selected person and the dialogs it opens: choosing
 * parents, adding and removing a partner, editing a partnership period, and cancelling or closing
 * windows. Before each test Paul (born 1980) and Clara (born 1982) are added to the model of the
 * inherited frame and drawn, and Paul is selected, so the dialog opens for him. Modal dialogs are
 * started with TestWork.later because they block the event thread, and each assertion waits until
 * a dialog has closed or the queue has settled. Two tests call the model's child ordering and
 * ParentChooserDialog directly.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.gui.EditPartnerDialog;
import de.tordenix.famtree.gui.ParentChooserDialog;

import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Job 21: parents, partners and partnership dates of a person. */
public class RelationTest extends FamilyFixture {

	/**
	 * Parses the fixed day.month.year strings used for birth and partnership dates.
	 */
	private SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
	private Member paul;
	private Member clara;

	@Before
	public void prepare() throws Exception {
		paul = new Member("Paul", "Muster", true);
		// Ids 4 and 5 stay clear of members 1 to 3 already in the model.
		paul.setId(4);
		paul.setBirthDate(date.parse("01.01.1980"));
		clara = new Member("Clara", "Klein", false);
		clara.setId(5);
		clara.setBirthDate(date.parse("01.01.1982"));
		frame.getModel().add(paul);
		frame.getModel().add(clara);
		// The members are drawn and Paul is selected, so the Verbindungen action works on him.
		frame.visualizeModel(true);
		frame.addSelectedMember(paul);
	}

	/**
	 * Opens the dialog for the selected person and waits for it; the title is matched exactly,
	 * with no space before the quote.
	 */
	private JDialog relations() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Verbindungen...").actionPerformed(null));
		return TestWork.dialog("Verbindungen von\"Paul Muster\"");
	}

	@Test
	public void chooseParentsAddPartnerWithDateAndRemoveIt() throws Exception {
		JDialog dialog = relations();
		TestWork.click(dialog, "Eltern auswählen");
		// One couple is offered, and a double click on the first entry takes it; the assertion
		// further down shows it is Hans and Erika.
		assertEquals(1, TestWork.chooseFirst(TestWork.dialog("Eltern auswählen")));
		TestWork.click(dialog, "Neuen Partner anlegen");
		// The first of the two candidates becomes the partner, and the checks below show it is
		// Clara.
		assertEquals("Clara and Erika, whose child Paul is not yet", 2, TestWork.chooseFirst(TestWork.dialog("Partner auswählen")));
		TestWork.settle();
		TestWork.click(dialog, "Zeitraum bearbeiten");
		JDialog dates = TestWork.dialog("Paul Muster & Clara Klein");
		// Only a year goes into the first field; it reads back as 1 January 2005 with an inexact
		// start.
		TestWork.later(() -> TestWork.all(dates, JTextField.class).get(0).setText("2005"));
		TestWork.click(dates, "OK");
		TestWork.closed(dates.getTitle());
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		TestWork.settle();

		assertEquals("Hans Muster & Erika Muster", frame.getModel().getParent(paul).toShortString());
		PartnerRelation couple = frame.getModel().getPartner(paul)[0];
		assertTrue(frame.getModel().isPartner(paul, clara));
		assertEquals(date.parse("01.01.2005"), couple.getFrom());
		assertFalse(couple.isExactFrom());

		dialog = relations();
		// After deletion only the couple Hans and Erika is left, so the model holds one partner
		// relation.
		TestWork.click(dialog, "Partner löschen");
		TestWork.settle();
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		assertFalse(frame.getModel().isPartner(paul, clara));
		assertEquals(1, frame.getModel().getPartnerRelations().length);
	}

	@Test
	public void cancelAndClosedWindowsTakeNothing() throws Exception {
		// An OK with no edits just closes the dialog.
		TestWork.click(relations(), "OK");
		TestWork.closed("Verbindungen von\"Paul Muster\"");
		// The flag is cleared and Hans is selected instead of Paul, so the dialog shows the couple
		// Hans and Erika and only the cancel and close paths can set the flag again.
		frame.setModified(false);
		frame.resetSelectedMembers();
		frame.addSelectedMember(frame.getModel().getMember(1));
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Verbindungen...").actionPerformed(null));
		JDialog dialog = TestWork.dialog("Verbindungen von\"Hans Muster\"");
		TestWork.click(dialog, "Zeitraum bearbeiten");
		JDialog dates = TestWork.dialog("Hans Muster & Erika Muster");
		// The period is changed to 1980 and accepted in the inner dialog, then the outer dialog is
		// cancelled.
		TestWork.later(() -> TestWork.all(dates, JTextField.class).get(0).setText("1980"));
		TestWork.click(dates, "OK");
		TestWork.closed(dates.getTitle());
		TestWork.click(dialog, "Abbruch");
		TestWork.closed(dialog.getTitle());
		TestWork.settle();
		PartnerRelation parents = frame.getModel().getPartnerRelations()[0];
		assertEquals("cancel takes the period back", date.parse("05.06.1975"), parents.getFrom());
		// Cancel restores the exact flag as well as the date.
		assertTrue(parents.isExactFrom());

		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Verbindungen...").actionPerformed(null));
		// Closing with the title bar must behave like cancel.
		TestWork.closeWindow(TestWork.dialog("Verbindungen von\"Hans Muster\""));
		assertFalse("a closed window changes nothing", frame.isModified());
		// The partner dialog is shown on its own to test its OK and close paths without the outer
		// dialog.
		TestWork.later(() -> EditPartnerDialog.showDialog(frame, parents));
		TestWork.click(TestWork.dialog("Hans Muster & Erika Muster"), "OK");
		TestWork.closed("Hans Muster & Erika Muster");
		// A one-element array lets the lambda on the event thread hand back the result; it starts
		// true so that false proves the close reported no edit.
		boolean[] edited = {true};
		TestWork.later(() -> edited[0] = EditPartnerDialog.showDialog(frame, parents));
		TestWork.closeWindow(TestWork.dialog("Hans Muster & Erika Muster"));
		// settle waits until showDialog has returned and stored its result.
		TestWork.settle();
		assertFalse(edited[0]);
	}

	@Test
	public void switchingThePartnerListDropsTheChoice() throws Exception {
		JDialog dialog = relations();
		TestWork.click(dialog, "Neuen Partner anlegen");
		JDialog chooser = TestWork.dialog("Partner auswählen");
		// The first entry of the first list is selected and single-clicked, which chooses without
		// accepting.
		javax.swing.JList<?> list = TestWork.all(chooser, javax.swing.JList.class).get(0);
		TestWork.later(() -> {
			list.setSelectedIndex(0);
			list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false,
					java.awt.event.MouseEvent.BUTTON1));
		});
		// Switching to the wider list must drop the choice, so no enabled Übernehmen button may
		// remain.
		TestWork.click(chooser, "Erweiterte Auswahl");
		TestWork.settle();
		for (javax.swing.JButton b : TestWork.all(chooser, javax.swing.JButton.class)) {
			assertFalse("nothing chosen in the other list", "Übernehmen".equals(b.getText()) && b.isEnabled());
		}
	}

	@Test
	public void childrenWithoutBirthDateComeAfterTheDatedOnes() throws Exception {
		PartnerRelation parents = frame.getModel().getPartnerRelations()[0];
		// Twelve children with ids 10 to 21; i = 0, 3, 6 and 9 have no birth date, the others are
		// born in 1990 - i, so they are added in falling order and the sort has to reorder them.
		for (int i = 0; i < 12; i++) {
			Member child = new Member("Kind" + i, "Muster", true);
			child.setId(10 + i);
			child.setBirthDate((i % 3 == 0) ? null : date.parse("01.01." + (1990 - i)));
			frame.getModel().add(child);
			frame.getModel().add(new ChildRelation(parents, child));
		}
		Member[] children = frame.getModel().getChilds(parents);
		for (int i = 1; i < children.length; i++) {
			java.util.Date before = children[i - 1].getBirthDate();
			java.util.Date now = children[i].getBirthDate();
			// A dated child may not follow one born later, and after a null every later child must
			// be null: 1979 before 1989 passes, 1989 before null passes, null before 1989 fails.
			assertTrue(i + ": " + before + " / " + now, now == null || (before != null && !before.after(now)));
		}
	}

	@Test
	public void parentsBornAfterThePersonAreNotOffered() throws Exception {
		// A 1940 birth places Paul before the existing parents, so no couple may be offered.
		paul.setBirthDate(date.parse("01.01.1940"));
		PartnerRelation[] couples = frame.getModel().getPartnerRelations();
		TestWork.later(() -> ParentChooserDialog.showDialog(frame, couples, null, paul));
		JDialog chooser = TestWork.dialog("Eltern auswählen");
		assertEquals(0, TestWork.all(chooser, javax.swing.JList.class).get(0).getModel().getSize());
		TestWork.click(chooser, "Abbruch");
		TestWork.closed("Eltern auswählen");
		// Cancelling leaves Paul without a parent couple.
		assertNull(frame.getModel().getParent(paul));
	}
}
