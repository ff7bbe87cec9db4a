/*
 * Links two members as partners with optional start and end dates and exactness flags, plus SQL
 * for the partner table. The constructor rejects null partners, and with no setters for them the
 * two members stay fixed afterwards. Ordering compares toString, which embeds both members' own
 * toString.
 */
package de.tordenix.famtree.entities;

import java.io.Serializable;
import java.util.Date;

public class PartnerRelation implements Comparable<PartnerRelation>, Serializable{

	private static final long serialVersionUID = 585892631399032133L;
	private int id;
	private Member member1; //foreign key
	private Member member2; //foreign key

	private Date from=null; 
	private Date until=null;

	/**
	 * Primitive, so unlike Member's exactness fields it defaults to false rather than null.
	 */
	private boolean exactFrom;
	private boolean exactUntil;

	
	public PartnerRelation(Member partner1, Member partner2){
		// Rejecting null here keeps toString and toShortString from failing later when they call
		// methods on the members.
		if (partner1==null||partner2==null) throw new NullPointerException("NULL cannot be part of a relation");
		this.member1=partner1;
		this.member2=partner2;
	}

	public String toString() {
		// Gives, for example, "[Meier, Anna=Schulz, Bernd]".
		return "["+member1+"="+member2+"]";
	}

	public String toShortString(){
		return member1.toShortString()+" & "+member2.toShortString();
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id=id;
	}
	
	public Member getMember1() {
		return member1;
	}

	public Member getMember2() {
		return member2;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}

	public boolean isExactFrom() {
		return exactFrom;
	}
	public void setExactFrom(boolean exact) {
		this.exactFrom = exact;
	}
	public boolean isExactUntil() {
		return exactUntil;
	}
		
	public void setExactUntil(boolean exact) {
		this.exactUntil = exact;		
	}

	/**
	 * Sorts mainly by member1's family name, so the same couple with partners swapped orders
	 * differently.
	 */
	public int compareTo(PartnerRelation r) {
		return this.toString().compareToIgnoreCase(r.toString());
	}
	
	public static String sqlSelectList(){
		return 
			"select tree_id, id, member1_id, member2_id, "+
			"from_date, until_date, exakt_from, exakt_until "+
			"from partner ";
	}
	
	/**
	 * Gives no column list, so the eight values bind in the table's own column order.
	 */
	public static String sqlInsert_8(){
		return 
			"insert into partner values (?, ?, ?, ?, ?, ?, ?, ?)";
	}			
}
