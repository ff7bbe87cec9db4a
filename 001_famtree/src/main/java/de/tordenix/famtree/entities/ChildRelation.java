package de.tordenix.famtree.entities;

import java.io.Serializable;

public class ChildRelation implements Serializable {

	// keine klasse die auf hibernate basiert...

	private static final long serialVersionUID = 485925992996395665L;

	private PartnerRelation parent;

	private Member child;

	/**
	 * Erzeugt eine neue Relation zwischen Eltern und Kind.
	 * @param theParents
	 * @param aChild
	 */
	public ChildRelation(PartnerRelation theParents, Member aChild) {

		if (theParents == null || aChild == null) {
			throw new NullPointerException("NULL cannot be part of a relation");
		}

		this.parent = theParents;
		this.child = aChild;

	}

	@Override
	public String toString() {
		return "[" + parent + "->" + child + "]";
	}

	/**
	 * @return Beziehung der Eltern die das Kind (das andere Objekt) haben.
	 */
	public PartnerRelation getParent() {
		return parent;
	}

	/**
	 * @return Kind zu der verknuepften ChildRelation.
	 */
	public Member getChild() {
		return child;
	}



	// statische methoden --------------------------------

	/**
	 * Erzeuge einen SQL-SELect String zum lesen aller Beziehungen mit dem Dataset.
	 * @return Select String (Eltern->Kind)
	 */
	public static String sqlSelectList() {
		return "select tree_id, partner_id, member_id from childs ";
	}

	/**
	 * Statement fuer einen Insert in die Kind Tabelle.
	 * Jeder Wert wird mit '?' dargestellt und muss ueber einen gesonderten
	 * Folgeaufruf hinzugefuegt werden.
	 * @return Insert Statement fuer 3 Werte.
	 */
	public static String sqlInsert_3() {
		return "insert into childs values (?, ?, ?)";
	}

}
