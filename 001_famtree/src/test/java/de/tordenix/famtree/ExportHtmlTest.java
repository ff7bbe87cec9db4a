/*
 * Runs the HTML project export through the main window's menu with the shipped templates and
 * checks the files written into a scratch project folder. prepare gives member 1 one picture and
 * points the options at the templates. The pages are written by a background transformer thread,
 * so page polls for each file and finished joins that thread before checks that need the export to
 * be over.
 */
package de.tordenix.famtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/** Job 11: the HTML project export with the shipped template. */
public class ExportHtmlTest extends FamilyFixture {

	/**
	 * Relative to the working directory; deleted and recreated before each test.
	 */
	private File project = new File("html-project");

	@Before
	public void prepare() throws Exception {
		TestWork.delete(project);
		project.mkdirs();
		File pictures = new File("pictures");
		pictures.mkdirs();
		Files.write(new File(pictures, "hans.png").toPath(), new byte[] {1, 2, 3});
		frame.getModel().getTree().setImageDir(pictures.getAbsolutePath());
		frame.getModel().getMember(1).setImages(new Image[] {new Image(1980, "hans.png", "Hans 1980", true)});
		// The shipped templates are found two levels above the working directory; the canonical
		// form puts an absolute path into the option.
		frame.getOptions().set("TEMPLATE_DIR", new File("../../templates").getCanonicalPath());
		frame.getOptions().set("TEMPLATE_NOW", "standard.ftd");
		frame.getOptions().set("CLEAR_FOLDER", 2);
	}

	private void export() throws Exception {
		TestWork.exportTo(() -> TestWork.menuAction(frame, "Datei", "Export", "HTML Projekt").actionPerformed(null),
				"HTML-Projekt \"Familie\" erzeugen in...", project);
	}

	private String page(String name) throws Exception {
		File file = new File(project, name);
		// At most 100 polls of 100 ms, about ten seconds; the file is then read whether or not it
		// appeared.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return TestWork.read(file.getPath());
	}

	/** Waits until the transformer thread of the export has ended. */
	private void finished() throws Exception {
		// Every live thread whose stack holds a frame of a class ending in XmlToHtmlTransformer is
		// joined for up to ten seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement call : t.getStackTrace()) {
				if (call.getClassName().endsWith("XmlToHtmlTransformer")) {
					t.join(10000);
				}
			}
		}
	}

	@Test
	public void exportWritesPagesMapStaticFileAndImages() throws Exception {
		// Marking the model as modified lets the last assertion prove that the export leaves the
		// flag set.
		frame.setModified(true);
		export();
		assertTrue(page("style.css").contains("font-family"));
		assertTrue(page("index.html").contains("person-3.html"));
		for (Member m : frame.getModel().getMember()) {
			assertTrue(page("person-" + m.getId() + ".html").contains(m.getChristianName() + "&nbsp;" + m.getFamilyName()));
		}
		assertTrue(page("person-1.html").contains("images/hans.png"));
		assertTrue(new File(project, "images/hans.png").isFile());
		String map = page("map.html");
		assertTrue(map.contains("src=\"map.png\""));
		assertTrue(new File(project, "map.png").isFile());
		// Each image map area links one person page; the group takes a single digit, so three
		// areas give three digits, e.g. "132", and the checks below demand each of 1, 2 and 3
		// once.
		Matcher area = Pattern.compile("<area shape=\"rect\" coords=\"[0-9,]+\" href=\"person-(\\d)\\.html\">").matcher(map);
		String ids = "";
		while (area.find()) {
			ids += area.group(1);
		}
		assertEquals(3, ids.length());
		assertTrue(ids.contains("1") && ids.contains("2") && ids.contains("3"));
		// Waiting for the thread first keeps it from changing the flag after the check.
		finished();
		assertTrue("the export keeps the unsaved change", frame.isModified());
	}

	@Test
	public void pagesAreWrittenInTheEncodingOfTheirStylesheet() throws Exception {
		File latin = new File("latin-templates");
		TestWork.delete(latin);
		latin.mkdirs();
		// Each template is copied with its output switched from HTML in US-ASCII to XML in
		// ISO-8859-1.
		for (File file : new File("../../templates").listFiles()) {
			String text = TestWork.read(file.getPath()).replace("method=\"html\" encoding=\"US-ASCII\"",
					"method=\"xml\" encoding=\"ISO-8859-1\"");
			Files.write(new File(latin, file.getName()).toPath(), text.getBytes("UTF-8"));
		}
		frame.getOptions().set("TEMPLATE_DIR", latin.getCanonicalPath());
		frame.getModel().getMember(1).setChristianName("Jörg");
		export();
		page("map.html");
		finished();
		// In ISO-8859-1 the umlaut is one byte, so the name reads back correctly only if the page
		// was written in the stylesheet's encoding.
		String index = new String(Files.readAllBytes(new File(project, "index.html").toPath()), "ISO-8859-1");
		assertTrue(index, index.contains("encoding=\"ISO-8859-1\"") && index.contains("Jörg"));
	}

	@Test
	public void unreadableDescriptorShowsTemplateError() throws Exception {
		// An unclosed root element is not well-formed XML, so the descriptor cannot be parsed.
		Files.write(new File("broken.ftd").toPath(), "<template>".getBytes());
		frame.getOptions().set("TEMPLATE_DIR", new File(".").getCanonicalPath());
		frame.getOptions().set("TEMPLATE_NOW", "broken.ftd");
		export();
		JDialog error = TestWork.dialog("Templatefehler");
		JOptionPane pane = (JOptionPane) error.getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().contains("Falsches Vorlagenformat?"));
		assertEquals("Familie", frame.getModel().getName());
		// After the error the folder holds only the tree's XML file and no pages.
		assertTrue(new File(project, "Familie.xml").isFile());
		assertEquals(1, project.list().length);
	}
}
