package de.tordenix.famtree.persist.file.gedcom;

import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class GedcomFile extends GedcomElement  {

	private static Logger logger = Log.getLogger(GedcomFile.class);
	/** Zeichensatz "ANSI" (CHAR ANSI im Kopf), mit dem Family Tree GEDCOM-Dateien schreibt und liest */
	public static final String GEDCOM_CHARSET = "windows-1252";


	public GedcomFile() {
		// The file itself is the root at level -1. Its null key is never compared, because the
		// root is never a subelement.
		super(-1, null, null, null);
	}

	public boolean read(File file) throws FamilyTreeException {
		// Starting at -1 makes the first level-0 line count as deeper, so it is pushed without
		// popping.
		int level = -1;
		int lastLevel = -1;

		Stack<GedcomElement> stack = new Stack<GedcomElement>();

		GedcomElement gce = null;

		try (FileInputStream inputStream = new FileInputStream(file);
				BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream, charset(file)))) {
	
			String line;
			while((line = inputReader.readLine()) != null) {
				// die Zeile wird zunächst getrimmt
				line = line.trim();
				
				// nun wird die Zeile grob geparst
				// es werden maximal 3 Token erwartet, zunächst wird also sehr einfach gesplittet
				StringTokenizer tok = new StringTokenizer(line);

				String t1;
				String t2;
				String t3;
				if(tok.hasMoreTokens()) t1 = tok.nextToken(); else t1 = "";
				if(tok.hasMoreTokens()) t2 = tok.nextToken(); else t2 = "";
				if(tok.hasMoreTokens()) {
					// das 3. Token beginnt direkt hinter dem 2. 
					t3 = line.substring(line.indexOf(t2)+t2.length()+1);
				}
				else {
					t3 = "";
				}
				
				// Zeilen ohne Level oder Tag werden übersprungen
				if(t1.isEmpty() || t2.isEmpty()) continue;
				lastLevel = level;
				String key = "";		// t2 oder t3
				String value = "";		// t2 oder t3
				String xref = "";		// t2 oder t3
				
				// Lines whose first token is not a one- or two-digit number are dropped. Level
				// stays unchanged, so the next line is compared against the last valid level.
				if(t1.matches("[0-9]{1,2}")) {
					// eine gültige Level-Nummer wurde entdeckt
					level = Integer.parseInt(t1);
					// Test auf XREF
					if(t2.startsWith("@") && t2.endsWith("@")) {
						xref = t2;
					}
					else {
						key = t2;
					}
					// nun muss t3 eingearbeitet werden
					if(! "".equals(t3)) {
						if(! "".equals(xref)) {
							key = t3;
						}
						else {
							// t2 ist NICHT xref ==> t3 ist xref ODER value
							if(t3.startsWith("@") && t3.endsWith("@")) {
								// t3 ist xref
								xref = t3;
							}
							else {
								// t3 ist der Wert
								value = t3;
							}
						}
					}
					
					logger.debug("Level: ["+level+"]  KEY: "+key+" =>  VALUE: "+value+" =>  XREF: "+xref);
					
					// das effektive Gedcomelement erzeugen
					if(level > lastLevel) {
						// einfach das Element zum Substack hinzufügen
						gce = new GedcomElement(level, key, value, xref);
						// A first line above level 0 finds the stack empty. The resulting
						// EmptyStackException is wrapped by the catch below.
						if(level > 0) stack.peek().add(gce);
						stack.push(gce);
					}
					else if(level == lastLevel) {
						// Stack.pop(), GedcomElement wieder in sein Level einfügen; Elemente auf Level 0 gehören zur Datei
						gce = stack.pop();
						if(level == 0) this.add(gce);
						gce = new GedcomElement(level, key, value, xref);
						if(level > 0) stack.peek().add(gce);
						stack.push(gce);
					}
					else {
						// solange ein pop() auf dem Stack durchführen, bis das Level erreicht ist
						while(level < lastLevel) {
							stack.pop();
							lastLevel--;
						}

						// das Element des gleichen Levels vom Stack nehmen; Elemente auf Level 0 gehören zur Datei
						gce = stack.pop();
						if(level == 0) this.add(gce);

						// das eigentliche Element erzeugen und zum Stack hinzufügen
						gce = new GedcomElement(level, key, value, xref);
						if(level > 0) stack.peek().add(gce);
						stack.push(gce);
					}
					
				}
			}
			// das letzte Element auf Level 0 gehört ebenfalls zur Datei
			if(! stack.isEmpty()) this.add(stack.firstElement());
		}
		catch(Exception e) {
			// Every failure, including malformed nesting, is rethrown with only its message, which
			// can be null.
			throw new FamilyTreeException(e.getMessage());
		}
		
		// This is always true. Failures arrive as exceptions.
		return true;
	}

	/** Zeichensatz aus dem Kopf der Datei: mit "1 CHAR UTF-8" UTF-8, sonst GEDCOM_CHARSET */
	private static String charset(File file) throws IOException {
		// The header is read in windows-1252, which decodes the ASCII characters of "1 CHAR UTF-8"
		// the same way UTF-8 does. The scan stops at the first "0 @" record.
		try (BufferedReader headReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), GEDCOM_CHARSET))) {
			String line;
			while((line = headReader.readLine()) != null && ! line.trim().startsWith("0 @")) {
				// Only an exact "UTF-8" is recognised. Any other CHAR value falls back to
				// GEDCOM_CHARSET.
				if(line.trim().matches("1\\s+CHAR\\s+UTF-8")) return "UTF-8";
			}
		}
		return GEDCOM_CHARSET;
	}

}
