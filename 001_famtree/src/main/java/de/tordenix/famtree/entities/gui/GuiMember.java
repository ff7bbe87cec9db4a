/*
 * Renders one family member as a box: grey fill, black frame, an optional completeness frame and
 * picture, a blue frame when selected, and three text lines with given name, family name and birth
 * year. Box size and font size come from the current tree's settings when the object is built, and
 * the start position comes from the member's stored coordinates. draw records the point it draws
 * at; match and move use that point to hit-test and drag the box, and setRaster snaps it and
 * writes it back to the member.
 */
package de.tordenix.famtree.entities.gui;

import de.tordenix.famtree.definitions.Global;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.gui.TreeLayoutManager;
import de.tordenix.famtree.utils.Rounder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;

public class GuiMember {

	private final Color fillColor = Color.LIGHT_GRAY;
	private final Color fontColor = Color.BLACK;
	private final Color frameColorNormal = Color.BLACK;
	private final Color frameColorSelected = Color.BLUE;

	private final Color signRed = Color.RED;
	private final Color signYellow = Color.YELLOW;
	private final Color signGreen = Color.GREEN;

	private TreeLayoutManager manager;

	private Member member;
	private Point from;
	private Point lastAt;

	private int width;
	private int height;

	/* dependand on width
	 */
	private int fontsize; 
	private Font font;

	public GuiMember(TreeLayoutManager manager, Member member) throws FamilyTreeException{
		if(manager!=null){
			this.manager	= manager;
			this.width		= manager.getApplication().getModel().getTree().getMemberWidth();
			this.height		= manager.getApplication().getModel().getTree().getMemberHeight();
			// Font size grows with the box width: the default width of 70 gives (70+330)/40 = 10.
			this.fontsize	= (this.width+330)/40;
			this.font		= new Font("SansSerif", Font.PLAIN, this.fontsize);
		}else{
			throw new FamilyTreeException("Can't create a representation without manager!");
		}
		if(member!=null){
			this.member		= member;
			from 			= new Point(member.getGuiX(), member.getGuiY());
		}else{
			throw new FamilyTreeException("Can't create a representation for a null-member!");
		}
	}

	public int getWidth(){
		return this.width;
	}

	public int getHeight(){
		return this.height;
	}

	public void draw(Graphics g, Point at, boolean selected, boolean analyze, boolean memberImg){

		// The given Point object is kept, not copied, so a later move changes that same Point.
		setFrom(at);
		g.setColor(this.fillColor);
		g.fillRect(at.x, at.y, this.width, this.height);
		g.setColor(this.frameColorNormal);
		g.drawRect(at.x, at.y, this.width, this.height);
		
		// In analyze mode a member with images always gets a picture; when memberImg is false,
		// drawImage shows the man or woman icon instead of the photo.
		if (analyze){
			this.drawCompletenessFrame(g, at);
			if(member.hasImages())
				drawImage(g, at, memberImg);
		} else if(memberImg && member.hasImages())
				drawImage(g, at, memberImg);
		
		if (selected){
			g.setColor(this.frameColorSelected);
			// Drawn one pixel inside the outer frame, the same rectangle the completeness frame
			// uses, so the selection colour covers it.
			g.drawRect(at.x+1, at.y+1, this.width-2, this.height-2);
		}
		
		this.drawText(g, at);

	}

	private void drawImage(Graphics g, Point at, boolean memberImg) {
		ImageIcon icon;

		if(memberImg){
			// The thumbnail is preferred; the full image is loaded only when no thumbnail file
			// exists.
			String thumbFilename = 
				  this.manager.getApplication().getModel().getTree().getThumbDir()
				+ Global.FILESEP
				+ this.member.getFavoriteImage().getUrl();
			String imageFilename = 
				  this.manager.getApplication().getModel().getTree().getImageDir()
				+ Global.FILESEP
				+ this.member.getFavoriteImage().getUrl();
			if(new File(thumbFilename).exists())
				icon = new ImageIcon(thumbFilename);
			else
				icon = new ImageIcon(imageFilename);
			
			// The picture is scaled to an aspect of 100 wide by 130 high. With the defaults 70 by
			// 48: w = 40*80/135 = 23, h = min(29, 44) = 29. If the height limit wins, w is
			// recomputed from h to keep the ratio.
			int w=(this.width-30)*80/135;
			int h=Math.min(w*130/100, this.height-4);
			if(h==this.height-4)
				w=h*100/130;
				
			icon.setImage(icon.getImage().getScaledInstance(w, h, java.awt.Image.SCALE_DEFAULT));
		}
		else{
			String image = this.member.getSex() ? "man" : "woman";
			icon = new ImageIcon(this.getClass().getResource("images/" + image + ".gif"));
		}
		
		// The picture is right-aligned 2 pixels inside the right edge and 3 below the top.
		int xAt = icon.getIconWidth() + 2;//right-aligned
		g.drawImage(icon.getImage(), at.x+this.width-xAt, at.y + 3, null);
	}

	private void drawCompletenessFrame(Graphics g, Point at) {
		//a frame in different colors (red/yellow/green) depending on completeness of info of member
		if(this.member.getFamilyName().isEmpty() 
				||this.member.getFullName().isEmpty() 
				||this.member.getBirthDate()==null
				||this.member.getBirthPlace().isEmpty()
				||this.member.getBirthName().isEmpty()){
			if(this.member.getFamilyName().isEmpty() 
					||this.member.getBirthDate()==null
					||(this.member.getBirthPlace().isEmpty()
						&&this.member.getFullName().isEmpty())){
				g.setColor(this.signRed);
			}else{
				g.setColor(this.signYellow);
			}				
		}else{
			g.setColor(this.signGreen);
		}
		g.drawRect(at.x+1, at.y+1, this.width-2, this.height-2);
	}

	private void drawText(Graphics g, Point at) {
		int xOffset = 6;
		int yOffset = 14;
		
		//font first line
		g.setFont(this.font);
		g.setColor(this.fontColor);
		g.drawString(this.member.getChristianName(), at.x+xOffset, at.y+yOffset);

		//font second line
		g.drawString(this.member.getFamilyName(), at.x+xOffset, (int) (at.y+yOffset+fontsize*1.2));

		//font third line
		g.drawString(getYearAsString(this.member.getBirthDate()), at.x+xOffset, (int) (at.y+yOffset+fontsize*2.6));
	}

	public boolean match(Point p){
		lastAt = p;
		// The bounds are inclusive, matching drawRect, which covers width+1 by height+1 pixels.
		if ((p.x>=from.x)&&(p.x<=from.x+this.width)&&(p.y>=from.y)&&(p.y<=from.y+this.height))
			return true;
		else return false;
	}

	/**
	 * Moves by the offset from the last matched point, so match must be called first; otherwise
	 * lastAt is null.
	 */
	public void move(Point p){
		from.x=from.x+(p.x-lastAt.x);
		from.y=from.y+(p.y-lastAt.y);
		lastAt = p;
	}

	public void setFrom(Point from){
		this.from = from;

	}
	public Point getFrom(){
		return this.from;
	}

	public Member getMember(){
		return this.member;
	}

	public void setRaster(int raster){
		from.x=Rounder.roundTo(from.x, raster);
		from.y=Rounder.roundTo(from.y, raster);
		// The member's stored coordinates are updated so they follow the snapped box.
		member.setGuiX(from.x);
		member.setGuiY(from.y);
	}

	private String getYearAsString(Date date){
		if (date!=null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return "("+cal.get(Calendar.YEAR)+")";
		}
		else return "(?)";
	}

	/**
	 * Unlike draw, this keeps the current start point and draws no selection or completeness
	 * frame. A picture is drawn only when memberImg is set, so the gender icons never appear.
	 */
	public void print(Graphics g, Point at, boolean memberImg) {
		g.setColor(fillColor);
		g.fillRect(at.x, at.y, this.width, this.height);
		g.setColor(frameColorNormal);
		g.drawRect(at.x, at.y, this.width, this.height);
		
		if(memberImg && member.hasImages())
			drawImage(g, at, memberImg);
		
		this.drawText(g, at);
	}
}
