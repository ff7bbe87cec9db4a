/*
 * Draws the connector between two partner boxes as three segments: out from member 1 to a turning
 * column mx, along that column to member 2's height, then across to member 2. draw recomputes the
 * end points and mx from the current box positions and keeps them in fields. getChildAnchor reads
 * these fields, so it is only meaningful after draw has run. print draws in the normal colour and
 * keeps the highlight flag.
 */
package de.tordenix.famtree.entities.gui;

import de.tordenix.famtree.exceptions.FamilyTreeException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class GuiPartnerRelation {

	
	private GuiMember gMember1;
	private GuiMember gMember2;
	
	private int x1;
	private int x2;
	private int y1;
	private int y2;
	private int mx;
	
	private boolean highlighted = false;
	private Color colorNormal = Color.BLACK;
	private Color colorHigh = Color.RED;
	
	private int stub=10;	
	

	public GuiPartnerRelation(GuiMember member1, GuiMember member2) throws FamilyTreeException{
		if (member1==null||member2==null) throw new FamilyTreeException("Can't create a GuiPartnerRelation for null!");
		this.gMember1=member1;
		this.gMember2=member2;
	}
	
	public void draw(Graphics g){
		if (highlighted) g.setColor(colorHigh);
		else g.setColor(colorNormal);
		
		// When member 2 starts at least a box width plus 20 to the right, the line joins the
		// facing edges and turns halfway. For example, member 1 at x 0 with width 70 and member 2
		// at x 100: x1 70, x2 100, mx 85.
		if (gMember2.getFrom().x>=gMember1.getFrom().x+gMember1.getWidth()+2*stub){
			x1=gMember1.getFrom().x+gMember1.getWidth();
			y1=gMember1.getFrom().y+gMember1.getHeight()/2;
			x2=gMember2.getFrom().x;
			y2=gMember2.getFrom().y+gMember2.getHeight()/2;
			mx=(x1+x2)/2;
		}else if (gMember1.getFrom().x>=gMember2.getFrom().x+gMember2.getWidth()+2*stub){
			x1=gMember1.getFrom().x;
			y1=gMember1.getFrom().y+gMember1.getHeight()/2;
			x2=gMember2.getFrom().x+gMember2.getWidth();
			y2=gMember2.getFrom().y+gMember2.getHeight()/2;
			mx=(x1+x2)/2;
		}else if (gMember2.getFrom().x>=gMember1.getFrom().x){
			x1=gMember1.getFrom().x+gMember1.getWidth();
			y1=gMember1.getFrom().y+gMember1.getHeight()/2;
			x2=gMember2.getFrom().x+gMember2.getWidth();
			y2=gMember2.getFrom().y+gMember2.getHeight()/2;
			mx=x2+stub;
		}else{
			// In the remaining case both left edges are used, and the line turns 10 left of member
			// 2.
			x1=gMember1.getFrom().x;
			y1=gMember1.getFrom().y+gMember1.getHeight()/2;
			x2=gMember2.getFrom().x;
			y2=gMember2.getFrom().y+gMember1.getHeight()/2;
			mx=x2-stub;			
		}
		
		g.drawLine(x1, y1, mx, y1);
		g.drawLine(mx, y1, mx, y2);
		g.drawLine(x2, y2, mx, y2);
		
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted=highlighted;
	}
	
	
	public boolean isHighlighted(){
		return highlighted;
	}
	
	public GuiMember getGuiMember1(){
		return gMember1;
	}
	
	public GuiMember getGuiMember2(){
		return gMember2;
	}
	
	public Point getChildAnchor(){
		// This is the midpoint of the vertical segment, where child lines start.
		return new Point(mx, (y1+y2)/2);
	}

	public void print(Graphics g) {
		g.setColor(colorNormal);
		boolean wasHighlighted = highlighted;
		highlighted = false;
		this.draw(g);		
		highlighted = wasHighlighted;
	}
}
