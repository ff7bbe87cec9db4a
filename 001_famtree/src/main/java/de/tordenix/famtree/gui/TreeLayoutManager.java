package de.tordenix.famtree.gui;

import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.gui.GuiChildRelation;
import de.tordenix.famtree.entities.gui.GuiMember;
import de.tordenix.famtree.entities.gui.GuiPartnerRelation;
import de.tordenix.famtree.exceptions.FamilyTreeException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Lays out the model's members and relations as GUI objects, and handles hit testing, dragging,
 * selection, scrolling, export and printing. guiMembers is ordered by z-level: later entries are
 * painted over earlier ones.
 */
public class TreeLayoutManager implements Printable{
	private AppFrame application;
	private GuiMember activeGM;
	private GuiMember guiMembers[];
	private GuiPartnerRelation guiPartnerRelations[];
	private GuiChildRelation guiChildRelations[];
	private HashMap<Member, GuiMember> member2gui = new HashMap<Member, GuiMember>();
	private HashMap<PartnerRelation, GuiPartnerRelation> partner2gui = new HashMap<PartnerRelation, GuiPartnerRelation>();
	private Point lastAt;
		
	public TreeLayoutManager(AppFrame application) throws FamilyTreeException {
		this.application				= application;
		int i=0;
		Member members[]				= application.getModel().getMember();
		guiMembers						= new GuiMember[members.length];
		for(Member aMember : members) {
			GuiMember gm				= new GuiMember(this, aMember);
			guiMembers[i++]				= gm;
			member2gui.put(aMember, gm);
		}
		i=0;
		// Members must be wrapped first, because the partner relations look up their GUI members
		// in member2gui.
		PartnerRelation pRelations[]	= application.getModel().getPartnerRelations();
		guiPartnerRelations				= new GuiPartnerRelation[pRelations.length];
		for(PartnerRelation r : pRelations) {
			GuiPartnerRelation gr		= new GuiPartnerRelation(member2gui.get(r.getMember1()), member2gui.get(r.getMember2()));
			guiPartnerRelations[i++]	= gr;
			partner2gui.put(r, gr);
		}
		i=0;
		// Must run after the partner loop, since child relations look up their parent GUI relation
		// in partner2gui.
		ChildRelation cRelations[]		= application.getModel().getChildRelations();
		guiChildRelations				= new GuiChildRelation[cRelations.length];
		for(ChildRelation r : cRelations) {
			GuiChildRelation gr			= new GuiChildRelation(partner2gui.get(r.getParent()), member2gui.get(r.getChild()));
			guiChildRelations[i++]		= gr;
		}
		application.getDrawPanel().setPreferredSize(getPreferredPanelDimension());
	}
	
	public AppFrame getApplication() {
		return application;
	}
	
	public void draw(Graphics g) {
		Vector<GuiPartnerRelation> highlightedGPR = new Vector<GuiPartnerRelation>();
		Vector<GuiChildRelation>   highlightedGCR = new Vector<GuiChildRelation>();
		// First, paint all relations
		for(GuiPartnerRelation gpr : guiPartnerRelations) {
			if(gpr.isHighlighted()) {
				highlightedGPR.add(gpr);
			} else {
				gpr.draw(g);
			}
		}
		for(GuiChildRelation gcr : guiChildRelations) {
			if(gcr.isHighlighted()) {
				highlightedGCR.add(gcr);
			} else {
				gcr.draw(g, getSiblings(gcr));
			}
		}
		// Then, paint the highlighted relations to make them appear over the normal relations
		for(GuiPartnerRelation gpr : highlightedGPR) {
			gpr.draw(g);
		}
		for(GuiChildRelation gcr : highlightedGCR) {
			gcr.draw(g, getSiblings(gcr));
		}
		// At last, paint all member fields
		for(GuiMember gm : guiMembers) {
			Point at =  new Point(gm.getMember().getGuiX(), gm.getMember().getGuiY());
			gm.draw(g, at , application.getSelectedMembers().contains(gm.getMember()), application.isShowCompleteness(), application.isShowMemberImage());
		}
	}

	/**
	 * Identify the member field that this mouse pointer points to
	 * @param evtAt the position in absolute coordinates
	 * @return the member object if the point is over a member field, null otherwise
	 */
	public Member getMember(Point evtAt) {
		int activeIdx = -1;
		activeGM = null;
		// Clearing lastAt makes the next moveMember call only record its position, so a new drag
		// never jumps from an old point.
		lastAt = null;
		for(int i=0; i<guiMembers.length; i++) {
			if(guiMembers[i].match(evtAt)) {
				activeGM = guiMembers[i];
				activeIdx = i;
			}
		}
		// If fields overlap, the last match in the array wins. That is the one painted on top, so
		// a click hits the visible field.
		if(activeGM != null) {
			// Increase z-level to array length - 1
			GuiMember tempGM = guiMembers[guiMembers.length-1];
			guiMembers[guiMembers.length-1]  = activeGM;
			guiMembers[activeIdx] = tempGM;
			
			application.setXY(activeGM.getFrom());
		}
		// When this option is off, highlight flags are not reset and stay as they were.
		if(application.isShowActiveRelation()) {
			resetActiveRelations();
			if(activeGM != null) {
				// Partners and childs of the actual partner
				for(GuiPartnerRelation gpr : guiPartnerRelations) {
					if(activeGM == (gpr.getGuiMember1()) || activeGM == (gpr.getGuiMember2())) {
						gpr.setHighlighted(true);
						for(GuiChildRelation gcr : guiChildRelations) {
							if(gpr == gcr.getGuiParent()) {
								gcr.setHighlighted(true);
							}
						}
					}
				}
				// Parents of the active member
				for(GuiChildRelation gcr : guiChildRelations) {
					if(activeGM == gcr.getGuiMember()) {
						gcr.setHighlighted(true);
						for(GuiPartnerRelation gpr : guiPartnerRelations) {
							if(gpr == gcr.getGuiParent()) {
								gpr.setHighlighted(true);
							}
						}
					}
				}
			}
		}
		return (activeGM == null) ? null : activeGM.getMember();
	}
	
	private void resetActiveRelations() {
		for(GuiPartnerRelation gpr : guiPartnerRelations) {
			gpr.setHighlighted(false);
		}
		for(GuiChildRelation gcr : guiChildRelations) {
			gcr.setHighlighted(false);
		}
	}

	/**
	 * Move all members contained in the given set to the new position, if a previous
	 * position is known. The given position is remembered for the next call.
	 * @param member The set of members to move
	 * @param evtAt The position in absolute coordinates
	 * @return true, if a previous position was known and the members were moved, false otherwise
	 */
	public boolean moveMember(HashSet<Member> member, Point evtAt) {
		boolean moved = false;
		if(lastAt != null) {
			for(GuiMember gm : guiMembers) {
				if(member.contains(gm.getMember())) {
					gm.move(evtAt);
					// draw() reads positions from the Member, so the moved position has to be
					// copied back there.
					gm.getMember().setGuiX(gm.getFrom().x);
					gm.getMember().setGuiY(gm.getFrom().y);
				} 
			}
			moved = true;
		}
		lastAt = evtAt;
		return moved;
	}
	
	public void normalizeTree(int offsetX, int offsetY) {
		// With no members, minX and minY stay at Integer.MAX_VALUE, the test below is false and
		// nothing shifts.
		int minX=Integer.MAX_VALUE, minY=Integer.MAX_VALUE;
		FamilyTreeModel model	= application.getModel();
		// First, if align is on, align the selected members.
		if(application.getRasterInfo().isAlign()) {
			for(GuiMember gm : guiMembers) {
				if(application.getSelectedMembers().contains(gm.getMember())) {
					gm.setRaster(application.getRasterInfo().getValue());
				}
			}
		}
		// Then, shift the tree so that no member lies left of or above the offset.
		for(Member m : model.getMember()) {
			minX = Math.min(minX, m.getGuiX());
			minY = Math.min(minY, m.getGuiY());
		}
		if(minX < offsetX || minY < offsetY) {
			for(Member m : model.getMember()) {
				// Moves the tree only toward positive values. For example, offsetX 20 and minX -30
				// shift every member by 50, while minX 40 shifts nothing.
				m.setGuiX(m.getGuiX() + Math.max(0, offsetX - minX));
				m.setGuiY(m.getGuiY() + Math.max(0, offsetY - minY));
			}
		}
		Point sp = application.getScrollPosition();
		application.visualizeModel(true);
		if(minX < offsetX || minY < offsetY) {
			// The scroll position is moved by the same shift, so the visible part of the tree
			// stays in place.
			sp = new Point(sp.x + Math.max(0, offsetX - minX), sp.y + Math.max(0, offsetY - minY));
		}
		application.setScrollPosition(sp);
	}

	public void selectInRectangle(Point startPoint, Point endPoint) {
		int x = Math.min(startPoint.x, endPoint.x);
		int y = Math.min(startPoint.y, endPoint.y);
		int w = Math.abs(endPoint.x - startPoint.x);
		int h = Math.abs(endPoint.y - startPoint.y);
		for(GuiMember gm : guiMembers) {
			// Only fields lying entirely inside the rectangle are selected. Existing selections
			// are kept, and matches are added to them.
			if(gm.getFrom().x >= x && (gm.getFrom().x+gm.getWidth()) <= (x+w)
			&& gm.getFrom().y >= y && (gm.getFrom().y+gm.getHeight()) <= (y+h)) {
				application.addSelectedMember(gm.getMember());
			}
		}
	}
	
	/**
	 * Get all children of the same partner (parent) relation
	 * @param me The actual relation
	 * @return An array of all relations with the same parent relation, including 'me'.
	 */
	private GuiChildRelation[] getSiblings(GuiChildRelation me) {
		Vector<GuiChildRelation> vSiblings = new Vector<GuiChildRelation>();
		for(GuiChildRelation gr : guiChildRelations) {
			if(me.getGuiParent() == gr.getGuiParent()) {
				vSiblings.add(gr);
			}
		}
		return vSiblings.toArray(new GuiChildRelation[vSiblings.size()]);	
	}

	public Dimension getPreferredPanelDimension() {
		int maxX=1, maxY=1;
		int minX, minY;
		if(guiMembers.length == 0) {
			minX = 100;
			minY = 100;
		} else {
			minX = guiMembers[0].getFrom().x;
			minY = guiMembers[0].getFrom().y;	
		}
		for(GuiMember gm : guiMembers) {
			minX = Math.min(minX, gm.getFrom().x);
			minY = Math.min(minY, gm.getFrom().y);
			maxX = Math.max(maxX, gm.getFrom().x + gm.getWidth());
			maxY = Math.max(maxY, gm.getFrom().y + gm.getHeight());
		}
		// Adds minX again as a right and bottom margin equal to the left and top one. For example,
		// fields spanning x 40 to 300 give a width of 340. With no members the result is 101 by
		// 101.
		return new Dimension(maxX+minX, maxY+minY);
	}

	public GuiMember[] getGuiMembers() {
		return guiMembers;
	}
	
	private void setSelectedMember(Member member) {
		for(GuiMember gm : guiMembers) {
			if(gm.getMember() == member) {
				// we have found it
				activeGM = gm;
			}
		}
		application.getDrawPanel().repaint();
	}

	public void centerMember(Member member) {
		if(member != null) {
			setSelectedMember(member);
			// Relies on setSelectedMember having set activeGM to this member's field.
			int moveX = Math.max(0, (int)((activeGM.getFrom().x + (activeGM.getWidth() / 2)) * application.getScale()) - (application.getSize().width / 2));
			int moveY = Math.max(0, (int)((activeGM.getFrom().y + (activeGM.getHeight())) * application.getScale()) - (application.getSize().height / 2));
			int moveX2 = Math.max(0, application.getDrawPanel().getWidth() - application.getSize().width);
			int moveY2 = Math.max(0, application.getDrawPanel().getHeight() - application.getSize().height);
			// Clamps the scroll position to the range from 0 to the panel size minus the window
			// size.
			moveX = Math.min(moveX, moveX2);
			moveY = Math.min(moveY, moveY2);
			application.setScrollPosition(new Point(moveX, moveY));
		}
	}

	/**
	 * Paints the unscaled tree on a white background into the given image.
	 * @param image the target image
	 */
	public void paint(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		drawTreeAsIs(g);
		g.dispose();
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int iPage) {
		Dimension treeDim = getPreferredPanelDimension();
		Double scaleX = pf.getImageableWidth() / treeDim.getWidth();
		Double scaleY = pf.getImageableHeight() / treeDim.getHeight();
		// Uses one uniform scale so the whole tree fits the imageable area without distortion. For
		// example, 500 by 700 against a tree of 1000 by 700 gives 0.5.
		Double scale = Math.min(scaleX, scaleY);
		// The tree is always printed on a single page.
		if(iPage != 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(scale, scale);
		g2.setColor(Color.BLACK);
		drawTreeAsIs(g2);
		return PAGE_EXISTS;
	}

	/**
	 * Uses the same order as draw(): relations first, members on top. It shows no highlighting and
	 * no selection.
	 */
	private void drawTreeAsIs(Graphics2D g) {
		for(GuiPartnerRelation gr : guiPartnerRelations) {
			gr.print(g);
		}
		for(GuiChildRelation gr : guiChildRelations) {
			gr.print(g, getSiblings(gr));
		}
		for(GuiMember gm : guiMembers) {
			gm.print(g, new Point(gm.getMember().getGuiX(),gm.getMember().getGuiY()), application.isShowMemberImage());
		}	
	}
}
