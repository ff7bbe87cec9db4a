package de.tordenix.famtree.gui;

import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.Rounder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Berechnet ein automatisches Layout für alle Member des Family-Trees.
 */
public class AutoLayoutManager {
	// *******************************************************************************
	// **  CLASS VARIABLES
	// *******************************************************************************
	
	private static Logger logger = Log.getLogger(AutoLayoutManager.class);
	
	
	// *******************************************************************************
	// **  INSTANCE VARIABLES
	// *******************************************************************************
	
	private final int gapX;
	private final int gapY;
	
	private AppFrame application;
	private HashMap<Integer,AutoLayoutMember> allALMembers;
	
	/**
	 * Counts every splitGenerations call across all subtrees; the count before and after one walk
	 * gives that subtree's member count.
	 */
	private int mAll = 0;
	
	
	// *******************************************************************************
	// **  INNER CLASSES
	// *******************************************************************************

	enum Relation {
		/**	No relation*/
		NONE,
		/** the member is a child of the base member */
		CHILD,
		/** the member is a partner of the base member */
		PARTNER,
		/** the member is a parent of the base member */
		PARENT
	}
	
	/**
	 * A null relation marks a member that no subtree has claimed yet; any non-null relation, NONE
	 * included, counts as claimed.
	 */
	class AutoLayoutMember implements Comparable<AutoLayoutMember> {
		/** this member's generation, base-member has generation 0 */
		int generation = 0;
		/** this member's subtree */
		int subtree = 0;
		/** the family tree member */
		Member member = null;
		/** this member's relation to the base/originator member */
		Relation relation = null;
		
		AutoLayoutMember(Member member) {
			this.member = member;
		}
		
		boolean isUnchecked() {
			if (relation == null) return true;
			else                  return false;
		}
		
		void setProperties(int subtree, int generation, Relation relation) {
			this.subtree    = subtree;
			this.generation = generation;
			this.relation   = relation;
		}

		/**
		 * <code>AutoLayoutMember</code>s werden nur innerhalb der selben Generation mit <code>compareTo</code> ver-
		 * glichen (i.e. Sortierung nach der x-Koordinate).
		 */
		public int compareTo(AutoLayoutMember alm) {
			// Compares only guiX, so the ordering is meaningful only among members of one
			// generation.
			return Integer.compare(this.member.getGuiX(), alm.member.getGuiX());
		}
	}
	
	class SubTree implements Comparable<SubTree> {
		int id;
		int generations;
		int members;
		SubTree(int id, int generations, int members) {
			this.id = id;
			this.generations = generations;
			this.members = members;
		}
		public int compareTo(SubTree st) {
			// Sorts by descending member count, e.g. a subtree with 5 members comes before one
			// with 3.
			return Integer.signum(st.members - this.members);
		}
	}
	
	
	// *******************************************************************************
	// **  CONSTRUCTOR
	// *******************************************************************************
	
	/**
	 * 
	 * @param application
	 */
	public AutoLayoutManager(AppFrame application) {
		this.application = application;
		
		gapX = application.getModel().getTree().getMemberWidth()  + 50;
		gapY = Rounder.roundTo(application.getModel().getTree().getMemberHeight() + 50, 50);
		allALMembers = new HashMap<Integer,AutoLayoutMember>();
		Member[] members = application.getModel().getMember();
		// Relations are resolved through this map by getId(), so every member reachable through
		// parents, partners or children must be present here.
		for (Member m : members)  allALMembers.put(m.getId(), new AutoLayoutMember(m));
		
		logger.debug(new StringBuilder("Calculate AutoLayout for ").append(allALMembers.size()).append(" member").toString());
	}

	
	// *******************************************************************************
	// **  CALCULATION
	// *******************************************************************************
	
	/**
	 * Berechnet ein neues Layout des Family-Trees. Die sich daraus ergebenden x/y-Koordinaten der Member werden in
	 * den Member-Objekten gepspeichert, so daß diese anschließend über den AppFrames-Layouter gezeichnet werden.
	 */
	public void doLayout() {
		int subTree = 0;
		ArrayList<SubTree> subTrees = new ArrayList<SubTree>();
		// Each pass claims every member reachable from the base, so the next unclaimed member
		// always starts a new, separate subtree.
		Member baseMember = getNextUnobservedMember();
		while (baseMember != null) {
			subTree++;
			logger.debug("***************************  WORKING ON SUB-TREE NO. " + subTree + "  ***************************");
			TreeSet<Integer> generationList = new TreeSet<Integer>();
			
			// Bestimme Generationen-Aufteilung (die evtl. mehrfach(!) "reinlaufen" können):
			baseMember.setGuiX(0);
			baseMember.setGuiY(0);
			// The rise of mAll during the walk is the subtree's member count.
			int m = mAll;
			int mSubTree = 0;
			splitGenerations(subTree, generationList, baseMember, 0);
			mSubTree = mAll - m;
			// Generations are reached only in steps of ±1 from 0, so the number of distinct values
			// is also the vertical span.
			int generationDepth = generationList.size();
			logger.debug("Anzahl Generationen Sub-Tree: " + generationDepth);
			logger.debug("Anzahl Member im Sub-Tree:    " + mSubTree);
			
			// Hochzeitspaare benachbart plazieren (Sortierung pro Generation)
			for (Integer i : generationList) assortPartner(subTree, i);
			
			// überlappende Member x-weise "ausstrecken":
			int x = 0;
			// After every stretch the scan restarts at the lowest generation. The loop ends only
			// when a full pass finds no conflict. The start value 0 forces the first pass.
			conflicts:
			while (x < Integer.MAX_VALUE) {
				for (Integer i : generationList) {
					x = detectPositionConflict(subTree, i);
					if (x < Integer.MAX_VALUE) {
						strechGeneration(subTree, i, x);
						continue conflicts;
					}
				}
			}
			
			// Evtl. weitere (isolierte) Members finden:
			baseMember = getNextUnobservedMember();
			
			// Recorded after the next base is chosen; that choice does not depend on this list.
			subTrees.add(new SubTree(subTree, generationDepth, mSubTree));
		}
		
		// Larger subtrees get the upper rows; one-member subtrees sort last and are laid out below
		// all others.
		Collections.sort(subTrees);
		int singeltonCount = 0;
		int previousGenerationDepth = 0;
		for (SubTree st : subTrees) {
			logger.debug("SubTree: " + st.id + ", Anzahl Generationen: " + st.generations + ", Anzahl Member: " + st.members);
			if (st.members > 1) {
				// Each multi-member subtree starts below all generations used by the subtrees
				// placed before it.
				normalizeSubtree(st.id, previousGenerationDepth);
				previousGenerationDepth += st.generations;
			} else {
				// Uses the total depth of all larger subtrees as its row offset.
				normalizeSingelton(st.id, previousGenerationDepth, singeltonCount++);
			}
		}
		application.getLayouter().normalizeTree(50, 50);
	}
	
	/**
	 * Depth-first walk. Neighbours are claimed before any recursion, so each member gets its
	 * generation and position from the first path that reaches it. Recursion depth grows with the
	 * size of the subtree.
	 */
	private void splitGenerations(int treeIndex, TreeSet<Integer> generationList, Member baseMember, int baseGeneration) {
		logger.debug("(" + (++mAll) + ") re-calculate auto-layout, base member is: >> " + baseMember.toShortString() + " << with generation " + baseGeneration);
		generationList.add(baseGeneration);
		Vector<Member> firstGradeNeighbours = new Vector<Member>();
		Member fgn1 = null;
		int generation = baseGeneration;
		// Overwrites the relation the caller set. The relation is read only in the caller's
		// switch, before this recursive call.
		allALMembers.get(baseMember.getId()).setProperties(treeIndex, baseGeneration, Relation.NONE);
		
		// ** Find parent relation:
		PartnerRelation parent = application.getModel().getParent(baseMember);
		if (parent != null) {
			fgn1 = parent.getMember1();
			// Parents already claimed, by this walk or an earlier one, keep their earlier
			// generation and position.
			if (allALMembers.get(fgn1.getId()).isUnchecked()) {
				firstGradeNeighbours.add(fgn1);
				allALMembers.get(fgn1.getId()).setProperties(treeIndex, baseGeneration - 1, Relation.PARENT);
			}
			fgn1 = parent.getMember2();
			if (allALMembers.get(fgn1.getId()).isUnchecked()) {
				firstGradeNeighbours.add(fgn1);
				allALMembers.get(fgn1.getId()).setProperties(treeIndex, baseGeneration - 1, Relation.PARENT);
			}
		}
		
		// ** Find partner and child relation:
		for (PartnerRelation pr : application.getModel().getPartner(baseMember)) {
			fgn1 = pr.getMember1();
			if (allALMembers.get(fgn1.getId()).isUnchecked()) {
				firstGradeNeighbours.add(fgn1);
				allALMembers.get(fgn1.getId()).setProperties(treeIndex, baseGeneration, Relation.PARTNER);
			}
			fgn1 = pr.getMember2();
			if (allALMembers.get(fgn1.getId()).isUnchecked()) {
				firstGradeNeighbours.add(fgn1);
				allALMembers.get(fgn1.getId()).setProperties(treeIndex, baseGeneration, Relation.PARTNER);
			}
			
			for (Member child : application.getModel().getChilds(pr)) {
				if (allALMembers.get(child.getId()).isUnchecked()) {
					firstGradeNeighbours.add(child);
					allALMembers.get(child.getId()).setProperties(treeIndex, baseGeneration + 1, Relation.CHILD);
				}
			}
		}
		logger.debug("Found new 1st grade neighbours: " + firstGradeNeighbours.size());
		
		// Set positions of new members:
		final int parentGapX  = gapX / 2;
		final int parentGapY  = gapY;
		int partnerGapX       = gapX;
		int partnerGapY       = 0;
		int childNr           = 0;
		int childGapX         = gapX;
		int childGapY         = gapY;
		for (Member m : firstGradeNeighbours) {
			logger.debug("... " + m.toShortString() + " is: " + allALMembers.get(m.getId()).relation);
			switch (allALMembers.get(m.getId()).relation) {
				case NONE:
					generation = baseGeneration;
					break;						
				case CHILD:
					generation = baseGeneration + 1;
					// The child's x is childNr gaps to the right of the base, plus one more gap
					// when the base's getSex() is false. Example with gapX 150 and base at 0: the
					// third child is at 300, or 450.
					m.setGuiX(baseMember.getGuiX() + childGapX * childNr + (baseMember.getSex() ? 0 : childGapX));
					m.setGuiY(baseMember.getGuiY() + childGapY);
					childNr++;
					break;						
				case PARTNER:
					generation = baseGeneration;
					// A partner whose getSex() is true goes one gap left of the base, otherwise
					// one gap right.
					if (m.getSex()) {
						m.setGuiX(baseMember.getGuiX() - partnerGapX);
						m.setGuiY(baseMember.getGuiY() + partnerGapY);
					} else {
						m.setGuiX(baseMember.getGuiX() + gapX);
						m.setGuiY(baseMember.getGuiY());
					}
					break;						
				case PARENT:
					generation = baseGeneration - 1;
					if (m.getSex()) {
						m.setGuiX(baseMember.getGuiX() - parentGapX);
						m.setGuiY(baseMember.getGuiY() - parentGapY);
					} else {
						m.setGuiX(baseMember.getGuiX() + parentGapX);
						m.setGuiY(baseMember.getGuiY() - parentGapY);
					}
					break;						
			}
			splitGenerations(treeIndex, generationList, m, generation);
		}
	}
	
	/**
	 * 
	 * @return next unobserved member of all members or <code>null</code>
	 */
	private Member getNextUnobservedMember() {
		// HashMap iteration order decides which unclaimed member starts the next subtree.
		for (AutoLayoutMember alm : allALMembers.values()) if (alm.isUnchecked()) return alm.member;
		return null;
	}
	
	/**
	 * Bestimmt den x-Wert der ersten Person der angegebenen Generation, die ihrem linken Nachbarn näher als
	 * <code>gapX</code> kommt.
	 * 
	 * @param subTree     the subtree to check
	 * @param generation  the generation to check
	 * @return   the first conflicting (overlapping) x-value. If no conflict was found, <code>Integer.MAX_VALUE</code>
	 *           is returned.
	 */
	private int detectPositionConflict(int subTree, int generation) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (AutoLayoutMember alm : allALMembers.values())
			if ((alm.subtree == subTree) && (alm.generation == generation))
				list.add(alm.member.getGuiX());
		Collections.sort(list);
		Integer xValue[] = list.toArray(new Integer[list.size()]);
		
		for (int i = 0; i < xValue.length - 1; i++)
			if (xValue[i + 1] - xValue[i] < gapX) return xValue[i + 1];
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Verschiebt alle Mitglieder der angegebenen Generation, deren x-Wert mindestens der angegebenen Grenze ent-
	 * spricht, um eine halbe Spaltenbreite (plus laufende Nummer) nach rechts.
	 * 
	 * @param subTree   the subtree to strech
	 * @param generation the generation to strech
	 * @param boundary  x-value of the leftmost member, from which on the generation should been streched
	 * @see #detectPositionConflict(int, int)
	 */
	private void strechGeneration(int subTree, int generation, int boundary) {
		int i = 0;
		for (AutoLayoutMember alm : allALMembers.values())
			if ((alm.subtree == subTree) && (alm.generation == generation))
				if (alm.member.getGuiX() >= boundary) alm.member.setGuiX(alm.member.getGuiX() + gapX / 2 + i++);
	}
	
	/**
	 * Tauscht die x-Positionen innerhalb einer Generation so, dass Partner nebeneinander stehen.
	 * 
	 * @param subTree
	 * @param generation
	 */
	private void assortPartner(int subTree, int generation) {
		ArrayList<AutoLayoutMember> alMembers = new ArrayList<AutoLayoutMember>();
		for (AutoLayoutMember alm : allALMembers.values())
			if ((alm.subtree == subTree) && (alm.generation == generation)) alMembers.add(alm);
		Collections.sort(alMembers);
		AutoLayoutMember alMemberArray[] = alMembers.toArray(new AutoLayoutMember[alMembers.size()]);
		
		// Scanning from the right for a partner of i, a match swaps x with the member right next
		// to i. The i++ then skips the partner just placed.
		for (int i = 0; i < alMemberArray.length - 1; i++)
			for (int j = alMemberArray.length - 1; j > i; j--)
				if (application.getModel().isPartner(alMemberArray[i].member, alMemberArray[j].member)) {
					i++;
					int x = alMemberArray[i].member.getGuiX();
					alMemberArray[i].member.setGuiX(alMemberArray[j].member.getGuiX());
					alMemberArray[j].member.setGuiX(x);
					AutoLayoutMember alm = alMemberArray[i];
					alMemberArray[i] = alMemberArray[j];
					alMemberArray[j] = alm;
				}
	}
	
	/**
	 * Trägt das angegebene Subtree soweit nach oben und links, wie nötig, so daß minimale positive x- und y-
	 * Koordinaten nicht unterschritten werden.
	 *  
	 * @param subTree
	 */
	private void normalizeSubtree(int subTree, int previousGenerations) {
		// Starting at 0 means only negative coordinates cause a shift; a subtree already at
		// positive coordinates is only moved down.
		int minX = 0;
		int minY = 0;
		for (AutoLayoutMember alm : allALMembers.values())
			if (alm.subtree == subTree) {
				minX = Math.min(minX, alm.member.getGuiX());
				minY = Math.min(minY, alm.member.getGuiY());
		}
		
		for (AutoLayoutMember alm : allALMembers.values())
			if (alm.subtree == subTree) {
				alm.member.setGuiX(alm.member.getGuiX() - minX );
				// Example: previousGenerations 3 and gapY 200 move the subtree down by 600.
				alm.member.setGuiY(alm.member.getGuiY() - minY + previousGenerations * gapY);
		}
	}
	
	/**
	 * 
	 * @param subTree
	 * @param previousGenerationOffset
	 * @param lfdNr                     consecutive number (0 is the first subtree with only one member, 1 the second etc.)
	 */
	private void normalizeSingelton(int subTree, int previousGenerationOffset, int lfdNr) {
		int maxCount = 10;
		for (AutoLayoutMember alm : allALMembers.values())
			if (alm.subtree == subTree) {
				// Singletons are placed in rows of maxCount. Example: lfdNr 13 goes to column 3,
				// row 1 below the offset.
				alm.member.setGuiX(alm.member.getGuiX() + (lfdNr % maxCount) * gapX);
				alm.member.setGuiY(alm.member.getGuiY() + (lfdNr / maxCount + previousGenerationOffset) * gapY);
		}
	}
}
