/*
 * Draws the lines that link a partner relation to one child box and to that child's siblings, in
 * red while highlighted. The start point comes from the parent relation's child anchor, which that
 * relation computes in its own draw, so the parent has to be drawn first. print draws in the
 * normal colour without changing the stored highlight state.
 */
package de.tordenix.famtree.entities.gui;

import de.tordenix.famtree.exceptions.FamilyTreeException;

import java.awt.Color;
import java.awt.Graphics;

public class GuiChildRelation {
	
	private GuiPartnerRelation gParent;
	private GuiMember gMember;
	private int x1;
	private int y1;
	private int my;
	private int[] x2;
	private int[] y2;
	private boolean highlighted = false;
	private Color colorNormal = Color.BLACK;
	private Color colorHigh = Color.RED;
	
	private int stub=10;	
	
	public GuiChildRelation(GuiPartnerRelation parent, GuiMember member) throws FamilyTreeException{
		if (parent==null||member==null) throw new FamilyTreeException("Can't create a GuiChildRelation for null!");
		this.gParent=parent;
		this.gMember=member;
	}
	
	public void draw(Graphics g, GuiChildRelation[] siblings){
		if (highlighted) g.setColor(colorHigh);
		else g.setColor(colorNormal);
		
		// The horizontal bar sits stub (10) above the highest sibling box; with siblings whose
		// tops are at y 200 and 240, my becomes 190.
		my=Integer.MAX_VALUE;
		for(GuiChildRelation gr:siblings)
			my=Math.min(my, gr.getGuiMember().getFrom().y);
		my-=stub;
		
		x1=this.gParent.getChildAnchor().x;
		y1=this.gParent.getChildAnchor().y;
		
		int i=0;
		x2=new int[siblings.length];
		y2=new int[siblings.length];
		for (GuiChildRelation gr: siblings){
				// Each end point is the top centre of a sibling box, using this member's width for
				// the centre offset.
				x2[i]=gr.getGuiMember().getFrom().x+gMember.getWidth()/2;
				y2[i]=gr.getGuiMember().getFrom().y;
				i++;
		}
		
		// The vertical trunk and bar are drawn again on every pass, so each sibling gets a comb
		// tooth from the bar down to its box top.
		for (int k=0; k<x2.length; k++){
			g.drawLine(x1, y1, x1, my);
			g.drawLine(x1, my, x2[k], my);
			g.drawLine(x2[k], my, x2[k], y2[k]);			
		}
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted=highlighted;
	}
		
	public boolean isHighlighted(){
		return highlighted;
	}
	
	public GuiPartnerRelation getGuiParent(){
		return gParent;
	}
	
	public GuiMember getGuiMember(){
		return gMember;
	}
	
	public void print(Graphics g, GuiChildRelation[] siblings) {
		g.setColor(colorNormal);
		// The flag is cleared only for the duration of draw and then restored, so printing does
		// not change what the screen shows afterwards.
		boolean wasHighlighted = highlighted;
		highlighted = false;
		this.draw(g, siblings);		
		highlighted = wasHighlighted;
	}
}
