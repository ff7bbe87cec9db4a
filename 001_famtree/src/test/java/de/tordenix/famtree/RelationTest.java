package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.gui.ParentChooserDialog;

import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Job 21: parents, partners and partnership dates of a person. */
public class RelationTest extends FamilyFixture {

	private SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
	private Member paul;
	private Member clara;

	@Before
	public void prepare() throws Exception {
		paul = new Member("Paul", "Muster", true);
		paul.setId(4);
		paul.setBirthDate(date.parse("01.01.1980"));
		clara = new Member("Clara", "Klein", false);
		clara.setId(5);
		clara.setBirthDate(date.parse("01.01.1982"));
		frame.getModel().add(paul);
		frame.getModel().add(clara);
		frame.visualizeModel(true);
		frame.addSelectedMember(paul);
	}

	private JDialog relations() throws Exception {
		TestWork.later(() -> TestWork.menuAction(frame, "Bearbeiten", "Verbindungen...").actionPerformed(null));
		return TestWork.dialog("Verbindungen von\"Paul Muster\"");
	}

	@Test
	public void chooseParentsAddPartnerWithDateAndRemoveIt() throws Exception {
		JDialog dialog = relations();
		TestWork.click(dialog, "Eltern auswählen");
		assertEquals(1, TestWork.chooseFirst(TestWork.dialog("Eltern auswählen")));
		TestWork.click(dialog, "Neuen Partner anlegen");
		assertEquals("Clara and Erika, whose child Paul is not yet", 2, TestWork.chooseFirst(TestWork.dialog("Partner auswählen")));
		TestWork.settle();
		TestWork.click(dialog, "Zeitraum bearbeiten");
		JDialog dates = TestWork.dialog("Paul Muster & Clara Klein");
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
		TestWork.click(dialog, "Partner löschen");
		TestWork.settle();
		TestWork.click(dialog, "OK");
		TestWork.closed(dialog.getTitle());
		assertFalse(frame.getModel().isPartner(paul, clara));
		assertEquals(1, frame.getModel().getPartnerRelations().length);
	}

	@Test
	public void parentsBornAfterThePersonAreNotOffered() throws Exception {
		paul.setBirthDate(date.parse("01.01.1940"));
		PartnerRelation[] couples = frame.getModel().getPartnerRelations();
		TestWork.later(() -> ParentChooserDialog.showDialog(frame, couples, null, paul));
		JDialog chooser = TestWork.dialog("Eltern auswählen");
		assertEquals(0, TestWork.all(chooser, javax.swing.JList.class).get(0).getModel().getSize());
		TestWork.click(chooser, "Abbruch");
		TestWork.closed("Eltern auswählen");
		assertNull(frame.getModel().getParent(paul));
	}
}
