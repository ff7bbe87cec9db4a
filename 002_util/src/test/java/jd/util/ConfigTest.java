/*
 * Covers Config on text in its own format: key = value lines, # comments, and named sections in
 * braces that can nest. The tests read from a StringReader or a file and query typed values with
 * and without defaults, lists split by separators or gathered by key prefix, and paths. They check
 * the errors for a missing key, unbalanced braces and a failing writer, and that a written config
 * reads back with its changes.
 */
package jd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import org.junit.Test;

/** Job 35: reading, querying, changing and writing hierarchical config files. */
public class ConfigTest {

	/**
	 * A section name stands alone on its line with the opening brace on the next; db holds port
	 * and the nested section host, and a comment may sit inside a section.
	 */
	private static final String TEXT = "# Datenbank\nname = ft\nsize = 20\nratio = 0.5\ndebug = true\n"
			+ "db\n{\n  port = 9001\n  # innen\n  host\n  {\n    addr = localhost\n  }\n}\n"
			+ "dirs = bilder, thumbs;vorlagen\nfile.1 = a\nfile.2 = b\n";

	private Config read(String text) throws IOException {
		Config cfg = new Config();
		cfg.read(new StringReader(text));
		return cfg;
	}

	@Test
	public void readsNestedSectionsAndTypedValues() throws Exception {
		Config cfg = read(TEXT);
		assertEquals("ft", cfg.get("name"));
		assertEquals(20, cfg.getInt("size"));
		assertEquals(0.5, cfg.getDouble("ratio"), 0.0);
		assertTrue(cfg.getBoolean("debug"));
		assertEquals(9001, cfg.getSubConfig("db").getInt("port"));
		assertEquals("localhost", cfg.getSubConfig("db").getSubConfig("host").get("addr"));
		// The getters with a second argument return that default for a missing key instead of
		// failing.
		assertEquals(7, cfg.getInt("missing", 7));
		assertEquals("x", cfg.get("missing", "x"));
		assertFalse(cfg.getBoolean("missing", false));
		// Each character of the separator string counts, so both the comma with its space and the
		// semicolon split.
		assertArrayEquals(new String[] {"bilder", "thumbs", "vorlagen"}, cfg.getList("dirs", ", ;"));
		// With only a prefix, getList gathers the keys that start with it, here file.1 and file.2.
		assertEquals(2, cfg.getList("file.").length);
	}

	@Test
	public void missingKeyAndUnbalancedBracesAreErrors() throws Exception {
		try {
			read(TEXT).getSubConfig("db").get("user");
			fail("missing key");
		} catch (IllegalArgumentException e) {
			// The message names the full dotted path, including the section.
			assertEquals("config key 'db.user' does not exist", e.getMessage());
		}
		// Three broken texts: a section never closed, a closing brace with no open section, and
		// braces with no name; each must fail with a message that names the line.
		for (String broken : new String[] {"a\n{\nb = 1\n", "a = 1\n}\n", "{\n}\n"}) {
			try {
				read(broken);
				fail(broken);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("line"));
			}
		}
	}

	@Test
	public void writtenConfigReadsBack() throws Exception {
		Config cfg = read(TEXT);
		cfg.set("author", "Erika");
		cfg.setInt("size", 30);
		cfg.getSubConfig("db").set("port", "9002");
		File file = File.createTempFile("famtree", ".cfg");
		cfg.write(file);
		Config again = new Config();
		again.read(file);
		assertEquals("Erika", again.get("author"));
		assertEquals(30, again.getInt("size"));
		assertEquals(9002, again.getSubConfig("db").getInt("port"));
		assertEquals("localhost", again.getSubConfig("db").getSubConfig("host").get("addr"));
		file.delete();

		try {
			// A Writer that fails on every write; the failure must come back as an IOException
			// whose message mentions writing.
			cfg.write(new Writer() {
				@Override
				public void write(char[] text, int off, int len) throws IOException {
					throw new IOException("Datenträger voll");
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			});
			fail("a failed write is reported");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("writing"));
		}
	}

	@Test
	public void pathsGetOrLoseTheirSeparators() throws Exception {
		String sep = File.separator;
		Config cfg = read("dir = bilder\nempty =\nroot = " + sep + "\n");
		// By default a path gets a trailing separator.
		assertEquals("bilder" + sep, cfg.getPath("dir"));
		// With true and false the separator moves to the front, so bilder becomes the separator
		// followed by bilder.
		assertEquals(sep + "bilder", cfg.getPath("dir", true, false));
		// An empty value stays empty by default but becomes a lone separator with both flags set,
		// and a value that is only a separator comes back empty.
		assertEquals("", cfg.getPath("empty"));
		assertEquals(sep, cfg.getPath("empty", true, true));
		assertEquals("", cfg.getPath("root"));
	}
}
