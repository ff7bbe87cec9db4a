/*
 * Holds a tree of string settings. Each Config keeps its keys in insertion order in a singly
 * linked list of items, and any item may carry a value, a nested Config, or both. Typed getters
 * and setters convert through strings and reach the list through getItem, which finds, appends or
 * reports a missing key with its dotted path. Reading clears the tree and parses a line-based text
 * format in which a key line followed by a brace block fills that key's nested Config recursively.
 * Writing prints the same format back with tab indentation, and the file last read or written is
 * the default target of write().
 */
package jd.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Config
{
	// in-line class definition = singly-linked list element
	private static class Item
	{
		private final String key;
		private String value;
		/**
		 * An item can hold both a value and a sub-config; writing then prints "key = value"
		 * followed by the block.
		 */
		private Config config; // sub-elements
		private Item next; // next element, null at the end of the list
		public Item(final String key)
		{
			this.key = key;
		}
	}

	/**
	 * Walks the list from the given item onward, reading each next link only when asked, so it
	 * follows the live list rather than a copy of it.
	 */
	private static class KeyEnum implements Enumeration
	{
		private Item item;

		KeyEnum(final Item item)
		{
			this.item = item;
		}

		public boolean hasMoreElements()
		{
			return item != null;
		}

		public Object nextElement()
		{
			if (item == null) { throw new NoSuchElementException(); }
			final String key = item.key;
			item = item.next;
			return key;
		}
	}

	private static class ValueEnum implements Enumeration
	{
		private Item item;

		ValueEnum(final Item item)
		{
			this.item = item;
		}

		public boolean hasMoreElements()
		{
			return item != null;
		}

		public Object nextElement()
		{
			final String value = item.value;
			item = item.next;
			return value;
		}
	}

	private File file_;

	private Item firstItem_;

	/**
	 * Dotted prefix used only in messages: the root has "", a child under "a" has "a.", and its
	 * child under "b" has "a.b.".
	 */
	private String parentKey_ = ""; // for error message

	public Config()
	{
		this.parentKey_ = "";
	}

	private Config(final String parentKey)
	{
		// The trailing dot lets getItem form "a.b" by simply concatenating prefix and key.
		this.parentKey_ = parentKey + '.';
	}

	public String get(final String key) throws IllegalArgumentException
	{
		// throws IllegalArgumentException if value not available
		return getItemValue(key, true);
	}

	public String get(final String key, final String defaultVal)
	{
		// never throws IllegalArgumentException
		final String val = getItemValue(key, false);
		// The default is also returned when the key exists but has a null value, as a bare key
		// line in a file produces.
		return val != null ? val : defaultVal;
	}

	public void set(final String key, final String val)
	{
		final Item item = getItem(key, true, false);
		item.value = val;
	}

	public int getInt(final String key) throws IllegalArgumentException, NumberFormatException
	{
		// Trimming lets a value like "42 " parse; an empty or non-numeric value still raises
		// NumberFormatException.
		return Integer.parseInt(getItemValue(key, true).trim());
	}

	public int getInt(final String key, final int defaultVal) throws NumberFormatException
	{
		final String val = getItemValue(key, false);
		return val != null ? Integer.parseInt(val.trim()) : defaultVal;
	}

	public void setInt(final String key, final int val)
	{
		set(key, String.valueOf(val));
	}

	public long getLong(final String key) throws IllegalArgumentException, NumberFormatException
	{
		return Long.parseLong(getItemValue(key, true).trim());
	}

	public long getLong(final String key, final long defaultVal) throws NumberFormatException
	{
		final String val = getItemValue(key, false);
		return val != null ? Long.parseLong(val.trim()) : defaultVal;
	}

	public void setLong(final String key, final long val)
	{
		set(key, String.valueOf(val));
	}

	public double getDouble(final String key) throws IllegalArgumentException, NumberFormatException
	{
		return Double.valueOf(getItemValue(key, true));
	}

	public double getDouble(final String key, final double defaultVal) throws NumberFormatException
	{
		final String val = getItemValue(key, false);
		return val != null ? Double.valueOf(val).doubleValue() : defaultVal;
	}

	public void setDouble(final String key, final double val)
	{
		set(key, String.valueOf(val));
	}

	public boolean getBoolean(final String key) throws IllegalArgumentException
	{
		// Boolean.valueOf yields true only for "true" in any letter case, so values like "yes" or
		// "1" read as false.
		return (Boolean.valueOf(getItemValue(key, true)));
	}

	public boolean getBoolean(final String key, final boolean defaultVal)
	{
		final String val = getItemValue(key, false);
		return val != null ? (Boolean.valueOf(val)) : defaultVal;
	}

	public void setBoolean(final String key, final boolean val)
	{
		set(key, String.valueOf(val));
	}

	// Return the sub-configuration for "key", creating an empty one
	// if the key has none yet.

	public synchronized Config getSubConfig(final String key)
	{
		// throws IllegalArgumentException if key does not exist
		return getSubConfig(key, false);
	}

	public synchronized Config getSubConfig(final String key, final boolean createNew)
	{
		// Throws IllegalArgumentException if createNew == false and
		// key does not exist.
		final Item item = getItem(key, createNew, true);
		// The nested Config is created lazily and given this level's prefix plus the key, so its
		// error messages show the full dotted path.
		if (item.config == null)
		{
			item.config = new Config(parentKey_ + key);
		}
		return item.config;
	}

	public synchronized Config getSubConfig(final String key, final Config defaultCfg)
	{
		// Neither creates nor throws, so a missing key yields the default; an existing key without
		// a block still gets an empty sub-config attached.
		final Item item = getItem(key, false, false);
		if (item == null) { return defaultCfg; }
		if (item.config == null)
		{
			item.config = new Config(parentKey_ + key);
		}
		return item.config;
	}

	public String[] getList(final String key, final String delimChars) throws IllegalArgumentException
	{
		final Vector v = new Vector(1);
		// throws IllegalArgumentException if value not available
		final StringTokenizer st = new StringTokenizer(get(key), delimChars);
		while (st.hasMoreElements())
		{
			v.addElement(st.nextToken());
		}
		final String[] array = new String[v.size()];
		v.copyInto(array);
		return array;
	}

	public String[] getList(final String prefix)
	{
		final Vector v = new Vector(1);
		// collect the values of all keys starting with prefix
		for (final Enumeration e = keys(); e.hasMoreElements();)
		{
			final String key = (String) e.nextElement();
			if (key.startsWith(prefix))
			{
				final String val = get(key, null);
				if (val != null)
				{
					v.addElement(val);
				}
			}
		}
		final String[] array = new String[v.size()];
		v.copyInto(array);
		return array;
	}

	public String getPath(final String key) throws IllegalArgumentException
	{
		return getPath(key, false, true);
	}

	public String getPath(final String key, final boolean insertRootPath, final boolean insertTrailingSep)
			throws IllegalArgumentException
	{
		// throws IllegalArgumentException if value not available
		String path = get(key);
		// An empty value yields 0 here so the root-separator checks below still work without
		// indexing an empty string.
		final char firstChar = path.isEmpty() ? 0 : path.charAt(0);
		final char sep = File.separatorChar;
		// With '/' as separator, getPath(key) on "/x/y" drops the leading '/' and then appends
		// one, giving "x/y/".
		if (insertRootPath && firstChar != sep)
		{
			path = (sep + path);
		}
		if (!insertRootPath && firstChar == sep)
		{
			path = path.substring(1);
		}
		// A value of just the separator becomes empty when the root is stripped and is returned as
		// "" without a trailing separator.
		if (path.isEmpty()) { return path; }
		final char lastChar = path.charAt(path.length() - 1);
		if (insertTrailingSep && lastChar != sep)
		{
			path = (path + sep);
		}
		if (!insertTrailingSep && lastChar == sep)
		{
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public File getFile(final String key) throws IllegalArgumentException
	{
		// Returns a File with a pathname defined by key.
	    final String value = get(key);
        return new File(value);
	}

    public File getFile(final String key, final File defaultVal)
    {
        final String value = get(key, null);
        if (value == null) return defaultVal;
        return new File(value);
    }
    
    public void setFile(final String key, final File file)
    {
        // Storing the absolute path keeps the setting independent of the working directory at the
        // time it is read back.
        final String value = file.getAbsolutePath();
        set(key, value);
    }

    public File getDirectory(final String key) throws IllegalArgumentException
	{
		// IllegalArgumentException if directory does not exist or
		// is not a directory.
		final File f = getFile(key);
		if (!f.exists())
		{
			throw new IllegalArgumentException("directory " + f + " does not exist");
		}
		if (!f.isDirectory())
		{
			throw new IllegalArgumentException(f + " is not a directory");
		}
		return f;
	}

	// Return link list item for given key.
	// Add new, if create==true.

	private Item getItem(final String key, final boolean create, final boolean throwFlag)
	{
		// Search along the linked list of 'Item's found in this
		// Config instance. Stop and return when key is found.

		Item i = firstItem_;
		// prev ends as the last item visited, and stays null only when the list is empty, which
		// decides where a new item is linked.
		Item prev = firstItem_;
		while (i != null)
		{
			if (i.key.equals(key)) { return i; }
			prev = i;
			i = i.next;
		}
		// not found: append a new item at the end of the list
		if (create)
		{
			i = new Item(key);
			if (prev == null)
			{
				firstItem_ = i;
			}
			else
			{
				prev.next = i;
			}
		}
		if (i == null && throwFlag)
		{
			String msg;
			msg = "config key '" + parentKey_ + key + "' does not exist";
			if (file_ != null)
			{
				msg += " in '" + file_ + "'";
			}
			throw new IllegalArgumentException(msg);
		}
		return i; // may be null if throwFlag is false
	}

	private String getItemValue(final String key, final boolean throwFlag)
	{
		final Item item = getItem(key, false, throwFlag);
		final String value = item == null ? null : item.value;
		// This separates the two failures: getItem has already thrown for a missing key, so
		// reaching here means the key exists with no value.
		if (value == null && throwFlag)
		{
			String msg;
			msg = "config key '" + parentKey_ + key + "' has no value";
			if (file_ != null)
			{
				msg += " in '" + file_ + "'";
			}
			throw new IllegalArgumentException(msg);
		}
		return value;
	}

	public int size()
	{
		return size(false);
	}

	public int size(final boolean countAll)
	{
		int n = 0;
		for (Item i = firstItem_; i != null; i = i.next)
		{
			n++;
			// With countAll, each item counts once itself and then adds every entry of its nested
			// tree.
			if (countAll && i.config != null)
			{
				n += i.config.size(true);
			}
		}
		return n;
	}

	public boolean containsKey(final String key)
	{
		return getItem(key, false, false) != null;
	}

	/**
	 * Returns the removed value, which is also null when the key exists without a value; the
	 * item's sub-config is dropped with it.
	 */
	public Object remove(final String key)
	{
		Item prev = null;
		for (Item i = firstItem_; i != null; i = i.next)
		{
			if (i.key.equals(key))
			{
				// found
				if (prev == null)
				{
					firstItem_ = i.next;
				}
				else
				{
					prev.next = i.next;
				}
				return i.value;
			}
			prev = i;
		}
		return null;
	}

	public synchronized Config removeSubConfig(final String key)
	{
		// Remove a sub-configuration entity in this 'Config'.
		// Sub-configuration entity is only detached from 'Config'
		// which is returned as function result.

		Config removedCfg = null;
		final Item item = getItem(key, false, false);
		if (item != null)
		{
			// Only the nested Config is detached; the item and its value stay in the list.
			removedCfg = item.config;
			item.config = null;
		}
		return removedCfg;
	}

	public void removeAll()
	{
		// Drops all items and forgets the source file.
		firstItem_ = null;
		// Clearing the file means a later write() without arguments fails until a file is read or
		// written again.
		file_ = null;
	}

	public Enumeration keys()
	{
		return new KeyEnum(firstItem_);
	}

	public Enumeration values()
	{
		return new ValueEnum(firstItem_);
	}

	public File getSourceFile()
	{
		return file_;
	}

	public synchronized void read(final String fname) throws IOException
	{
        read(new File(fname));
    }

    public synchronized void read(final File fname) throws IOException
	{
        final BufferedReader reader = new BufferedReader(new FileReader(fname));
		try
		{
			read(reader);
			// Set only after a successful parse; read(Reader) has already cleared it, so a parse
			// error leaves it null and keeps the items parsed so far.
			file_ = fname;
		}
		finally
		{
			reader.close();
		}
	}

	public synchronized void read(final InputStream is) throws IOException
	{
		// InputStreamReader without a charset decodes with the platform default encoding.
		read(new BufferedReader(new InputStreamReader(is)));
	}

	public synchronized void read(final Reader r) throws IOException
	{
		final BufferedReader reader = r instanceof BufferedReader ? (BufferedReader) r : new BufferedReader(r);
		// Clearing first makes a read replace the whole tree instead of merging into it.
		removeAll();
		read(reader, 0, 0);
	}

	/**
	 * Returns the last line number consumed, so a caller resumes counting after a nested block and
	 * errors report the line in the whole input.
	 */
	private int read(final BufferedReader reader, final int level, final int lineNumber) throws IOException
	{
		String key = null;
		String line = null;
		Config config;
		int newLineNumber = lineNumber;
		loop: while ((line = reader.readLine()) != null)
		{
			++newLineNumber;
			line = line.trim();
			if (line.length() == 0)
			{
				continue;
			}
			// Only the first character decides, so the rest of a '{' or '}' line is ignored, and
			// '#' marks a comment only at the line start; "a = 1 # x" stores "1 # x".
			switch (line.charAt(0))
			{
				case '#':
					break; // ignore rest of line
				case '{':
					if (key == null)
					{
						throwLineException("'{' unexpected", line, newLineNumber);
					}
					// key always names the most recent key line, which set has already added, so
					// this lookup cannot throw; a second block for the same key merges into the
					// same sub-config because nested reads do not clear.
					config = getSubConfig(key);
					newLineNumber = config.read(reader, level + 1, newLineNumber);
					break;
				case '}':
					if (level == 0)
					{
						throwLineException("'}' unexpected", line, newLineNumber);
					}
					// A closing brace ends this nested call and hands control back to the
					// enclosing level, which continues on the next line.
					break loop;
				default:
					// The first '=' splits the line: "a = b = c" gives key "a" and value "b = c".
					final int equPos = line.indexOf('=');
					String val;
					if (equPos >= 0)
					{
						key = line.substring(0, equPos).trim();
						if (key.length() == 0)
						{
							throwLineException("key is null", line, newLineNumber);
						}
						val = line.substring(equPos + 1).trim();
					}
					else
					{
						// A bare key gets a null value, which also overwrites any earlier value
						// for that key.
						key = line;
						val = null;
					}
					set(key, val);
					break;
			}
		}
		// End of input inside a block means a '}' is missing; at level 0 end of input is the
		// normal finish.
		if (line == null && level > 0)
		{
			throwLineException("expected '}'", line, newLineNumber);
		}
		return newLineNumber;
	}

	private void throwLineException(final String msg, final String line, final int lineNumber) throws IOException
	{
		throw new IOException(msg + ", line='" + line + "', lineNumber=" + lineNumber);
	}

	public synchronized void write() throws IOException
	{
		if (file_ == null) { throw new IOException("not read from a file"); }
		write(file_);
	}

	public synchronized void write(final String fname) throws IOException
	{
		write(new File(fname));
	}

	public synchronized void write(final File fname) throws IOException
	{
		final Writer writer = new BufferedWriter(new FileWriter(fname));
		// Remembered before writing, so write() targets this file afterward even if this write
		// fails.
		file_ = fname;
		try
		{
			write(writer);
		}
		finally
		{
			writer.close();
		}
	}

	public synchronized void write(final Writer w) throws IOException
	{
		PrintWriter writer;
		writer = w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w);
		write(writer, "");
		// PrintWriter records errors instead of throwing; checkError flushes and reports them so a
		// failed write is not silent.
		if (writer.checkError()) { throw new IOException("error while writing the configuration"); }
	}

	private void write(final PrintWriter w, final String indent) throws IOException
	{
		for (Item i = firstItem_; i != null; i = i.next)
		{
			// Bare keys with neither value nor block are not written, so they vanish after a write
			// and re-read.
			if (i.value == null && i.config == null)
			{
				continue; // don't write empty values
			}
			w.print(indent);
			w.print(i.key);
			// Reading trims values, so leading or trailing spaces in a value do not survive a
			// write and re-read.
			if (i.value != null)
			{
				w.print(" = ");
				w.print(i.value);
			}
			w.println();
			if (i.config != null)
			{
				w.print(indent);
				w.println('{');
				i.config.write(w, indent + '\t');
				w.print(indent);
				w.println('}');
			}
		}
	}

}
