package de.tordenix.famtree;

import de.tordenix.famtree.gui.AppFrame;

import org.junit.After;
import org.junit.Before;

/** Test base: a main window with the family saved and opened, closed with all its dialogs after each test. */
public abstract class FamilyFixture {

	protected AppFrame frame;

	/**
	 * Every test starts with its own window and family.
	 */
	@Before
	public void openFamily() throws Exception {
		frame = TestWork.openFamily();
	}

	/**
	 * Closing all dialogs keeps a leftover modal dialog from blocking the next test.
	 */
	@After
	public void closeAll() {
		TestWork.closeAll();
	}
}
