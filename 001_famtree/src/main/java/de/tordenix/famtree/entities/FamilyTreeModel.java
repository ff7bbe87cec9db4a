package de.tordenix.famtree.entities;

import de.tordenix.famtree.utils.Log;
import de.tordenix.famtree.utils.RasterInfo;
import de.tordenix.famtree.utils.Rounder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Every object reachable from this model must be Serializable. Otherwise deepCopy fails and hands
 * back the same instance.
 */
public class FamilyTreeModel implements Serializable {

	// keine persistente klasse (hibernate), sondern nur das komplettmodell fuer
	// den austausch (b.z.w. kopieren mit serialisieren).
	//
	// member haben keine direkte beziehung von eltern zu kind oder von partner
	// zu partner. es muss immer ueber den umweg ueber eine partnerbeziehung
	// erfolgen, da es damit mehrere partnerbeziehungen, mehrere elternpaare
	// und mehrere kinder geben kann.

	/**
	 * Klasse zum sortieren einer Member-Menge nach dem Geburtsdatum.
	 */
	class OrderByBirthdate implements Comparator<Member> {

		/**
		 * If both dates are set, they decide the order. Otherwise Boolean.compare(false, true) is
		 * -1, so dated members come before undated ones, and two undated members compare as equal.
		 */
		@Override
		public int compare(Member m1, Member m2) {

			if (m1.getBirthDate() != null && m2.getBirthDate() != null) {
				return (m1.getBirthDate().compareTo(m2.getBirthDate()));
			} else {
				// Kinder ohne Geburtsdatum stehen am Ende
				return Boolean.compare(m1.getBirthDate() == null, m2.getBirthDate() == null);
			}

		}

	}

	private static final long serialVersionUID = -9028123027949411526L;

	private static Logger logger = Log.getLogger(FamilyTreeModel.class);

	private Tree tree;
	private HashSet<Member> members;
	private HashSet<PartnerRelation> partnerRelations;
	private HashSet<ChildRelation> childRelations;



	/**
	 * Allokiere einen leeren Baum
	 */
	public FamilyTreeModel(Tree tree) {
		members = new HashSet<Member>();
		partnerRelations = new HashSet<PartnerRelation>();
		childRelations = new HashSet<ChildRelation>();
		this.tree = tree;
	}

	/**
	 * Statische Methode zum duplizieren eines Modells.
	 * @param oldModel
	 * @return neues Modell mit gleichen Daten
	 */
	public static FamilyTreeModel deepCopy (FamilyTreeModel oldModel) {

		// Serialization keeps shared references within the graph. Relations in the copy therefore
		// point to the copied members, which the identity (==) checks in this class rely on.
		try{

			// kopie ueber serialisieren und wieder einlesen
			ByteArrayOutputStream bufOutStream = new ByteArrayOutputStream();
			ObjectOutputStream outStream = new ObjectOutputStream(bufOutStream);

			outStream.writeObject(oldModel);
			outStream.close();

			byte buffer[] = bufOutStream.toByteArray();
			logger.debug("Zwischenspeicherung von " + buffer.length + " Byte");

			ByteArrayInputStream bufInStream = new ByteArrayInputStream(buffer);
			ObjectInputStream inStream = new ObjectInputStream(bufInStream);

			FamilyTreeModel deepCopy = (FamilyTreeModel) inStream.readObject();

			bufOutStream.close();
			bufInStream.close();
			inStream.close();

			return (deepCopy);

		} catch (Exception e) {
			// Any failure is only logged, and the caller gets the original object back, not a
			// copy.
			logger.error(e.toString());
		}

		// wenn bis hier noch keine rueckgabe erfolgt ist, dann ist
		// irgendwas schief gegangen und es wird das alte modell
		// zurueck gegeben, auch wenn das natuerlich nicht richtig ist...
		return (oldModel);

	}



	// tree methoden --------------------------

	public int getId() {
		return tree.getId();
	}

	public String getName() {
		return tree.getName();
	}

	public Tree getTree() {
		return tree;
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}



	// methoden fuer member --------------------------

	public boolean add(Member member) {
		return members.add(member);
	}

	public boolean add(PartnerRelation relation) {
		return partnerRelations.add(relation);
	}

	public boolean add(ChildRelation relation) {
		return childRelations.add(relation);
	}

	public boolean remove(Member member) {

		// Matching uses ==, so the argument must be the very instance held in this model.
		// Relations are gathered first and removed afterwards, because removing from a HashSet
		// while iterating it throws ConcurrentModificationException.
		HashSet<PartnerRelation> pr2Delete = new HashSet<PartnerRelation>();
		HashSet<ChildRelation> cr2Delete = new HashSet<ChildRelation>();
		boolean ret;

		// vorbereiten der zu loeschenden relationen
		for (PartnerRelation pr : partnerRelations) {
			if (member == pr.getMember1() || member == pr.getMember2()) {
				pr2Delete.add(pr);
			}
		}
		// The child links of each of the member's partnerships are dropped too, so the partner's
		// children in those partnerships lose that parent link.
		for (PartnerRelation pr : pr2Delete) {
			for (ChildRelation cr : childRelations) {
				if (pr == cr.getParent()) {
					cr2Delete.add(cr);
				}
			}
		}
		// This also drops the member's own link to its parents.
		for (ChildRelation cr : childRelations) {
			if (member == cr.getChild()) {
				cr2Delete.add(cr);
			}
		}

		// eigentliches loeschen, erst die childs, dann die partner und dann
		// noch das member selber
		// (nur so ergibt die abfolge der for-statements logischerweise sinn...)
		for (ChildRelation cr : cr2Delete) childRelations.remove(cr);
		for (PartnerRelation pr : pr2Delete) partnerRelations.remove(pr);
		// The return value only tells whether the member itself was in the set; its relations are
		// removed either way.
		ret = members.remove(member);

		// ausgabe der relationen
		logger.debug("gelöschte Relationen ------------------------");
		for (ChildRelation cr : cr2Delete) {
			logger.debug(cr);
		}
		for (PartnerRelation pr : pr2Delete) {
			logger.debug(pr);
		}
		logger.debug("verbleibende Relationen ---------------------");
		for (ChildRelation cr : childRelations) {
			logger.debug(cr);
		}
		for (PartnerRelation pr : partnerRelations) {
			logger.debug(pr);
		}
		for (Member m : members) {
			logger.debug(m);
		}

		return(ret);
	}

	public boolean remove(PartnerRelation relation) {

		// Child relations hanging on this partnership are removed even if the partnership itself
		// is not in the set.
		HashSet<ChildRelation> cr2Delete = new HashSet<ChildRelation>();

		// lokalisiere relationen der kinder
		for (ChildRelation cr : childRelations) {
			if (relation == cr.getParent()) {
				cr2Delete.add(cr);
			}
		}

		// eigentliches loeschen, erst die childs, dann die partner
		for (ChildRelation cr : cr2Delete) childRelations.remove(cr);

		return (partnerRelations.remove(relation));
	}

	public boolean remove(ChildRelation relation) {
		return (childRelations.remove(relation));
	}

	public boolean remove(PartnerRelation relation, Member member) {

		ChildRelation toRemove = null;

		// If several relations match, only the last one found is removed.
		for (ChildRelation cr : childRelations) {
			if (relation == cr.getParent() && member == cr.getChild()) {
				toRemove = cr;
			}
		}

		// das eigentliche entfernen der gefundenen relation
		if (toRemove == null) return(false);
		return(childRelations.remove(toRemove));
	}

	public boolean contains(Member member) {
		return members.contains(member);
	}

	public boolean contains(PartnerRelation relation) {
		return partnerRelations.contains(relation);
	}

	public boolean contains(ChildRelation relation) {
		return childRelations.contains(relation);
	}

	/**
	 * The returned array is a new snapshot; changing it does not change the model, but the Member
	 * objects are shared.
	 */
	public Member[] getMember() {
		Member[] result = new Member[members.size()];
		result = members.toArray(result);
		return result;
	}

	/**
	 * Suche in der Mitgliederliste nach dem Mitglied mit der gesuchten Id.
	 * @return Mitglied bzw. <b>null</b> wenn keines gefunden wurde.
	 */
	public Member getMember(int id) {
		// This is a linear scan. With duplicate ids, whichever member the hash order yields first
		// is returned.
		for (Member m : members) {
			if (m.getId() == id) {
				return m;
			}
		}
		return null;
	}

	public PartnerRelation[] getPartnerRelations() {
		PartnerRelation[] result = new PartnerRelation[partnerRelations.size()];
		result = partnerRelations.toArray(result);
		return result;
	}

	public ChildRelation[] getChildRelations() {
		ChildRelation[] result = new ChildRelation[childRelations.size()];
		result = childRelations.toArray(result);
		return result;
	}

	/**
	 * @return Anzahl der Mitglieder des Baumes
	 */
	public int getSize() {
		return(members.size());
	}

	/**
	 * @return Maximale Id der Mitglieder des Baumes
	 */
	public int getMaxId() {
		// The result is 0 for an empty tree or when all ids are below 1; ids 3, 7 and 5 give 7.
		int max = 0;
		for (Member m : members) {
			max = Math.max(max, m.getId());
		}
		return max;
	}

	/**
	 * @return Die Rasterdaten (Wert, Anziehung und Sichtbarkeit) der Zeichenflaeche.
	 */
	public RasterInfo getRasterInfo() {
		return new RasterInfo(tree.getRasterValue(), tree.isAlignRaster(), tree.isVisibleRaster());
	}

	/**
	 * Setze die Rasterdaten (Wert, Anziehung und Sichtbarkeit) der Zeichenflaeche.
	 * @param rasterInfo
	 */
	public void setRasterInfo(RasterInfo rasterInfo) {

		// The raster settings are stored before the coordinates are adjusted. Coordinates pass
		// through Rounder.roundTo only when alignment is on.
		tree.setRasterValue(rasterInfo.getValue());
		tree.setAlignRaster(rasterInfo.isAlign());
		tree.setVisibleRaster(rasterInfo.isVisible());

		// anpassen der koordinaten
		if (rasterInfo.isAlign()) {
			for (Member m : members) {
				m.setGuiX(Rounder.roundTo(m.getGuiX(), rasterInfo.getValue()));
				m.setGuiY(Rounder.roundTo(m.getGuiY(), rasterInfo.getValue()));
			}
		}

	}

	/**
	 * Bestimme zu einem Kind die PartnerRelation der Eltern, in der das Kind
	 * sich befindet.
	 * @param member
	 * @return die PartnerRelation der Eltern oder <b>null</b>, wenn das Mitglied
	 *         keine Eltern hat.
	 */
	public PartnerRelation getParent(Member member) {
		// If the member has several child relations, the one returned depends on hash-set order.
		for (ChildRelation cr : childRelations) {
			if (member == cr.getChild()) {
				return cr.getParent();
			}
		}
		return null;
	}

	/**
	 * Bestimme zu einem Mitglied die Partnerschaften (nicht die Beziehungen!)
	 * zu denen der Ehepartner des Mitgliedes zugehoert.
	 * @param member
	 * @return Liste von PartnerRelations, die eine Zuordnung zum Ehepartner des
	 *         Mitgliedes sind.
	 */
	public PartnerRelation[] getPartner(Member member) {

		// A TreeSet without a comparator needs PartnerRelation to be Comparable. Relations that
		// compare as equal collapse into one entry.
		TreeSet<PartnerRelation> partner = new TreeSet<PartnerRelation>();

		// liste der partnerschaften zum gleichen partner finden
		for (PartnerRelation pr : partnerRelations) {
			if ((member == pr.getMember1()) || (member == pr.getMember2())) {
				partner.add(pr);
			}
		}

		return partner.toArray(new PartnerRelation[partner.size()]);
	}

	/**
	 * Bestimme zu einem Eltern (PartnerRelation) alle Kinder, aufsteigend
	 * nach dem Geburtsdatum.
	 * @param parent
	 * @return Alle Kinder, sortiert nach dem Geburtsdatum.
	 */
	public Member[] getChilds(PartnerRelation parent) {

		// The set drops a child listed twice under the same parents.
		HashSet<Member> childs = new HashSet<Member>();

		// menge der kinder erzeugen
		for (ChildRelation cr : childRelations) {
			if (parent == cr.getParent()) {
				childs.add(cr.getChild());
			}
		}

		// menge sortieren und rueckgabe als array
		Member[] myChilds = childs.toArray(new Member[childs.size()]);
		Arrays.sort(myChilds, new OrderByBirthdate());
		return myChilds;
	}



	// boolsche abfragen --------------------------

	/**
	 * Pruefe ob eine (possibleChild) Person ein Kind einer anderen (member) Person ist.
	 * @param member
	 * @param possibleChild
	 * @return <b>true</b>, wenn possibleChild ein Kind von member ist, sonst <b>false</b>.
	 */
	public boolean isChild(Member member, Member possibleChild) {

		// The relations are found by ==, but the final check uses HashSet.contains, which goes by
		// equals and hashCode.
		HashSet<PartnerRelation> partner = new HashSet<PartnerRelation>();
		HashSet<Member> childs = new HashSet<Member>();

		// liste der partnerschaften zum gleichen partner finden
		for (PartnerRelation pr : partnerRelations) {
			if ((member == pr.getMember1()) || (member == pr.getMember2())) {
				partner.add(pr);
			}
		}

		// nun alle kinder zu diesen partnerschaften zusammeln
		for (PartnerRelation pr : partner) {
			for (ChildRelation cr : childRelations) {
				if (pr == cr.getParent()) {
					childs.add(cr.getChild());
				}
			}
		}

		// jetzt kommt das ergebnis ("ist ein kind von")
		return childs.contains(possibleChild);
	}

	/**
	 * Pruefe ob zwei Personen als Ehepartner(bzw. Partner) bekannt sind.
	 * @param member1
	 * @param member2
	 * @return <b>true</b>, wenn member2 der Ehepartner von member1 ist, sonst <b>false</b>.
	 */
	public boolean isPartner(Member member1, Member member2) {
		// Either order of the two members in a relation counts.
		for (PartnerRelation pr : partnerRelations) {
			if ((member1 == pr.getMember1() && member2 == pr.getMember2()) ||
				(member1 == pr.getMember2() && member2 == pr.getMember1())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// This prints size and highest id, e.g. "...(12/40)" for 12 members whose largest id is
		// 40.
		return(super.toString()+"("+getSize()+"/"+getMaxId()+")");
	}

}
