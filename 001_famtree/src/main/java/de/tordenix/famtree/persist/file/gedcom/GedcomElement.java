/*
 * Holds one node of a GEDCOM tree: its level, tag key, value and cross-reference, plus child
 * nodes. Children are attached with add and found by key, either all matches in insertion order or
 * only the first one.
 */
package de.tordenix.famtree.persist.file.gedcom;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class GedcomElement {
	private int level = -1;
	private String key;
	private String value;
	private String xref;
	/**
	 * LinkedHashSet keeps children in insertion order, and since equals is not overridden,
	 * children with equal fields are all kept.
	 */
	private HashSet<GedcomElement> subElements = new LinkedHashSet<GedcomElement>();
	
// KONSTRUKTOR
	public GedcomElement(int level, String key, String value, String xref) {
		this.level = level;
		this.key = key;
		this.value = value;
		this.xref = xref;
	}
	
	
	// GETTER
	public int getLevel() {
		return level;
	}
	public String getKey() {
		return key;
	}
	public String getXref() {
		return xref;
	}
	public String getValue() {
		return value;
	}

	
	protected void add(GedcomElement element) {
		this.subElements.add(element);
	}

	/**
	 * Returns the set itself rather than a copy, so changes made through it affect this element.
	 */
	public HashSet<GedcomElement> getAll() {
		return this.subElements;
	}

	
	public HashSet<GedcomElement> getAll(String key) {
		HashSet<GedcomElement> set = new LinkedHashSet<GedcomElement>();
		for(GedcomElement ge : this.subElements) {
			if(ge.getKey().equals(key)) set.add(ge);
		}
		return set;
	}

	/**
	 * Returns the first matching child in insertion order, or null when no child has this key.
	 */
	public GedcomElement get(String key) {
		for(GedcomElement ge : this.subElements) {
			if(ge.getKey().equals(key)) return ge;
		}
		return null;
	}
	
}
