/*
 * Checks the Help menu entries and printing on the frame inherited from FamilyFixture. The help
 * and licence entries must open the help window on their start pages, and the Info entry must show
 * an about dialog with a picture, a version line and a download link. Help windows are found among
 * all open frames by their title. Printing draws onto a white image and is compared pixel by pixel
 * before and after the names are blanked.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.utils.HyperlinkLabel;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.help.JHelp;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

/** Jobs 8, 32 and 33: printing the tree, help and licence pages, the about box. */
public class HelpAboutPrintTest extends FamilyFixture {


	/**
	 * Fires the entry under Hilfe, then scans Frame.getFrames() for a visible frame with the help
	 * title. The frame is hidden again so that a later call finds only the window its own action
	 * shows. Its first content component is cast to JHelp, so the help frame must keep JHelp at
	 * index 0.
	 */
	private JHelp openHelp(String entry) {
		TestWork.menuAction(frame, "Hilfe", entry).actionPerformed(null);
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && "Hilfe zu Family Tree".equals(f.getTitle())) {
				f.setVisible(false);
				return (JHelp) ((JFrame) f).getContentPane().getComponent(0);
			}
		}
		throw new AssertionError("no help window");
	}

	@Test
	public void helpAndLicenceOpenOnTheirPages() throws Exception {
		JHelp help = openHelp("Hilfe");
		assertEquals("0_intro_html", help.getModel().getCurrentID().id);
		assertTrue(help.getModel().getCurrentURL().toString().endsWith("help/0_intro.html"));
		// Opening and closing the stream proves the page resource really exists, not just that a
		// URL was built for it.
		help.getModel().getCurrentURL().openStream().close();
		JHelp licence = openHelp("Lizenz");
		assertEquals("0_7_licence_html", licence.getModel().getCurrentID().id);
		String page = new String(licence.getModel().getCurrentURL().openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("Copyright Hans Beispiel 2020"));
	}

	@Test
	public void aboutBoxShowsPictureVersionAndLink() throws Exception {
		// The action runs through TestWork.later and the dialog is then looked up by its title.
		TestWork.later(() -> TestWork.menuAction(frame, "Hilfe", "Info...").actionPerformed(null));
		JDialog about = TestWork.dialog("Info über Family Tree");
		String texts = "";
		boolean picture = false;
		boolean link = false;
		// Joins the label texts with | for the failure message. A picture counts only if it is an
		// ImageIcon wider than zero, which rules out an image that did not load; a link counts
		// only if it is a HyperlinkLabel with the download address.
		for (JLabel c : TestWork.all(about, JLabel.class)) {
			texts += c.getText() + "|";
			picture |= c.getIcon() instanceof ImageIcon && ((ImageIcon) c.getIcon()).getIconWidth() > 0;
			link |= c instanceof HyperlinkLabel && c.getText().contains("famtree.example/download");
		}
		assertTrue(texts, texts.contains("Version 3.1 (Build 565)"));
		assertTrue("treeabout picture", picture);
		assertTrue("download link", link);
	}

	/**
	 * Fills the image white before printing, so any drawn text shows up as differing pixels; the
	 * page index's return code is asserted as well.
	 */
	private BufferedImage printPage(int page, int expected) {
		BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 600, 800);
		assertEquals(expected, frame.getLayouter().print(g, new PageFormat(), page));
		g.dispose();
		return img;
	}

	/**
	 * Walks every pixel of a and reads the same point in b, so b must be at least as large as a;
	 * two images from printPage always match in size.
	 */
	private static boolean same(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void printableDrawsTheNamesOnOnePage() throws Exception {
		// Page 0 must exist and page 1 must not, so the whole tree prints on one page.
		BufferedImage withNames = printPage(0, Printable.PAGE_EXISTS);
		printPage(1, Printable.NO_SUCH_PAGE);
		// Blanking every first and family name and redrawing leaves only the text to differ, so a
		// changed image proves the names were printed.
		for (Member m : frame.getModel().getMember()) {
			m.setChristianName("");
			m.setFamilyName("");
		}
		frame.visualizeModel(false);
		assertFalse("names are printed", same(withNames, printPage(0, Printable.PAGE_EXISTS)));
	}
}
