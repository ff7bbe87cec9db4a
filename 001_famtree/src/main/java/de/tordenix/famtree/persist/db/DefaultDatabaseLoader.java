/*
 * Reads a family tree from a JDBC database into a FamilyTreeModel: members with their images
 * first, then partner relations, then child relations that point at both by id. load checks the
 * descriptor and hands off to doLoad, which opens the connection, runs loadTree and calls
 * closeDatabase in finally. The connection, statements and result sets (con, pst, ps2, rs, rs2)
 * are inherited fields shared by every method, so one instance should not run two of these methods
 * at once. getTrees lists the stored tree descriptors by name, and deleteTree removes one by id,
 * each with its own open and close.
 */
package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.utils.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * DefaultDatabaseLoader.java
 * 
 * Standard Lade-Algorithmus für Familien-Bäume.
 */
public class DefaultDatabaseLoader extends DatabaseLoader {

	private static Logger logger = Log.getLogger(DefaultDatabaseLoader.class);

	/**
	 * @param jdbcDriver 
	 * @param dbUrl 
	 * @param user 
	 * @param password
	 */
	public DefaultDatabaseLoader(String jdbcDriver, String dbUrl, String user, String password) {
		super(jdbcDriver, dbUrl, user, password);
	}

	/**
	 * Datenbank-Verbindung öffnen.
	 * Daten laden.
	 * Datenbank-Verbindung schließen.
	 * @see de.tordenix.famtree.persist.ILoader#load(de.tordenix.famtree.entities.Tree)
	 */
	public FamilyTreeModel load(Tree tree) throws FamilyTreeException {
		// A null descriptor is rejected before any connection is opened, so no cleanup is needed
		// on this path.
		if (tree == null) {
			throw new FamilyTreeException("Family tree descriptor must not be null!");
		}
		
		return doLoad(tree);
	}
	
	/**
	 * Hauptroutine zum Laden der Daten. 
	 * @param tree Stammbaum-Deskriptor
	 * @return geladenes Model
	 * @throws FamilyTreeException
	 */
	private FamilyTreeModel doLoad(Tree tree) throws FamilyTreeException {
		// The model takes its id and name from the descriptor; that id is the tree_id bound in
		// every query of loadTree.
		FamilyTreeModel model = new FamilyTreeModel(tree);
		
		try {
			con = openDatabase();
			loadTree(model);
		}
		catch(Exception e){
			// Any failure, including SQLException from loadTree, becomes a FamilyTreeException
			// whose message carries only e.toString().
			throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString()); 
		}
		finally{
			try {
				// Runs on success and failure alike; if closing throws, that exception replaces
				// any one already thrown in the try block.
				closeDatabase();
			} catch (SQLException e) {
				throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString());
			}
		}
		
		return model;
	}

	
	/**
	 * Ausführung Lade-Routine. Wird als Unterfunktion von doLoad() aufgerufen.
	 * @param model
	 * @throws SQLException
	 */
	private void loadTree(FamilyTreeModel model) throws SQLException {
		
		// Vorbereitungen
		HashMap<Integer, Member> memberMap = new HashMap<Integer, Member>();
		// Maps a partner relation's database id to its object, so child rows can resolve
		// PARTNER_ID below.
		HashMap<Integer, PartnerRelation> partnerMap = new HashMap<Integer,PartnerRelation>();
		int n = 0;
		
		// Einlesen der MEMBER
		logger.debug("Loading model data of ID "+model.getId()+": "+model.getName());
		// The member query must run first, because the relation queries look members up in
		// memberMap.
		pst = con.prepareStatement(Member.sqlSelectList() + " where tree_id=?");
		pst.setInt(1, model.getId());
		rs = pst.executeQuery();
		// Prepared once and reused for every member row; images come back ordered by year.
		ps2 = con.prepareStatement(Image.sqlSelectList()+" where tree_id=? and member_id=? order by year");
		while (rs.next()) {
			n++;
			// The same id becomes the member's id and its memberMap key, which MEMBER1_ID,
			// MEMBER2_ID and MEMBER_ID refer to.
			int id = rs.getInt("ID");
			
			String familyName = rs.getString("NAME");
			String christianName = rs.getString("NICKNAME");
			String fullName = rs.getString("FULLNAME");
			String title = rs.getString("TITLE");
			// Under JDBC, a NULL column reads as false or 0 for primitive getters, while getDate
			// and getString return null.
			boolean sex = rs.getBoolean("SEX");
			Date birthDate = rs.getDate("BIRTH_DATE");
			boolean exactBirthdate = rs.getBoolean("EXAKT_BIRTH");
			String birthName = rs.getString("BIRTH_NAME");
			String birthPlace = rs.getString("BIRTH_PLACE");
			Date deathDate = rs.getDate("DEATH_DATE");
			boolean exactDeathdate = rs.getBoolean("EXAKT_DEATH");
			String deathName = rs.getString("DEATH_NAME");
			String deathPlace = rs.getString("DEATH_PLACE");
			String vitae = rs.getString("VITAE");
			String note = rs.getString("NOTE");
			int guiX = rs.getInt("GUIX");
			int guiY = rs.getInt("GUIY");
			int publish = rs.getInt("PUBLISH");

			Member member = new Member(christianName, familyName, sex);
			member.setId(id);
			member.setFullName(fullName);
			member.setTitle(title);
			member.setBirthDate(birthDate);
			member.setExactBirthdate(exactBirthdate);
			member.setBirthName(birthName);
			member.setBirthPlace(birthPlace);
			member.setDeathDate(deathDate);
			member.setExactDeathdate(exactDeathdate);
			member.setDeathName(deathName);
			member.setDeathPlace(deathPlace);
			member.setVitae(vitae);
			member.setNote(note);
			member.setGuiX(guiX);
			member.setGuiY(guiY);
			member.setPublish(publish);
			
			ps2.setInt(1, model.getId());
			ps2.setInt(2, member.getId());
			// One image query per member; rs2 is closed after each so the next execution starts
			// fresh.
			rs2 = ps2.executeQuery();
			Vector<Image> vImages = new Vector<Image>();
			while(rs2.next()) {
				int year = rs2.getInt("YEAR");
				String url = rs2.getString("URL");
				String comment = rs2.getString("COMMENT");
				boolean favorite = rs2.getBoolean("FAVORITE");

				Image img = new Image(year, url, comment, favorite);
				vImages.add(img);
			}
			rs2.close();
			// A member without images gets an empty array, not null.
			member.setImages(vImages.toArray(new Image[vImages.size()]));
			
			model.add(member);
			// in HashMap speichern zum später Auffinden bei der Relationen-Erstellung
			memberMap.put(id, member);
		}
		logger.debug(n+" Member geladen");

		// Einlesen der Partner-Relationen
		n=0;
		// The member result set and statement are closed before pst is reused for the next query.
		rs.close();
		pst.close();
		pst = con.prepareStatement(PartnerRelation.sqlSelectList() + " where tree_id=?");
		pst.setInt(1, model.getId());
		rs = pst.executeQuery();
		while (rs.next()) {
			n++;
			int id = rs.getInt("ID");
			int member1 = rs.getInt("MEMBER1_ID");
			int member2 = rs.getInt("MEMBER2_ID");
			Date fromDate = rs.getDate("FROM_DATE");
			Date untilDate = rs.getDate("UNTIL_DATE");
			boolean exactFrom = rs.getBoolean("EXAKT_FROM");
			boolean exactUntil = rs.getBoolean("EXAKT_UNTIL");
			
			// If a member id is missing from memberMap, get returns null and the relation is built
			// with that null member.
			PartnerRelation relation = new PartnerRelation(memberMap.get(member1), memberMap.get(member2));
			relation.setId(id);

			relation.setFrom(fromDate);
			relation.setUntil(untilDate);
			relation.setExactFrom(exactFrom);
			relation.setExactUntil(exactUntil);
			model.add(relation);
			// Registered by its database id, not by position in the model.
			partnerMap.put(id, relation);
		}
		logger.debug(n+" PartnerRelations geladen");

		// Einlesen der Child- und ChildAdoptive-Relationen
		n=0;
		rs.close();
		pst.close();
		pst = con.prepareStatement(ChildRelation.sqlSelectList()+" where tree_id=?");
		pst.setInt(1, model.getId());
		rs = pst.executeQuery();
		while (rs.next()) {
			n++;
			int partner = rs.getInt("PARTNER_ID");
			int member = rs.getInt("MEMBER_ID");
			// A child relation links to a partner relation rather than to two members, so partner
			// relations must already be in partnerMap.
			ChildRelation relation = new ChildRelation(partnerMap.get(partner), memberMap.get(member));
			model.add(relation);
		}
		logger.debug(n+" ChildRelations geladen");
	}

	
	/**
	 * Appends " id=?" to Tree.sqlDelete(), so that text must end where a condition can follow; n
	 * is the number of deleted rows, 0 when no tree has that id.
	 */
	public void deleteTree(Tree tree) throws FamilyTreeException {
		try{
			con = openDatabase();
			pst = con.prepareStatement(Tree.sqlDelete()+" id=?");
			pst.setInt(1, tree.getId());
			int n = pst.executeUpdate();
			logger.debug(n+" Tree gelöscht (" + tree + ")");
		}
		catch(Exception e){
			throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString());
		}
		finally{
			try {
				closeDatabase();
			} catch (SQLException e) {
				throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString());
			}
		}
	}
	

	/**
	 * Liest die verwalteten FamilienBäume ein.
	 * @return Array der Familienbäume.
	 * @throws FamilyTreeException 
	 */
	public Tree[] getTrees() throws FamilyTreeException {
		// Counts rows read; it always equals result.size() when the loop finishes.
		int n = 0;
		Vector<Tree> result = new Vector<Tree>();
		
		try {
			con = openDatabase();
			pst = con.prepareStatement(Tree.sqlSelectAllOrderByName());
			rs = pst.executeQuery();
			while(rs.next()){
				int id = rs.getInt("ID");
				String name = rs.getString("NAME");
				String imageDir = rs.getString("IMAGEDIR");
				String thumbDir = rs.getString("THUMBDIR");
				boolean relativePaths = rs.getBoolean("RELATIVE_PATHS");
				int rasterValue = rs.getInt("GUIRASTER");
				boolean alignRaster = rs.getBoolean("RASTERALIGN");
				boolean visibleRaster = rs.getBoolean("RASTERVISIBLE");
				int memberWidth = rs.getInt("MEMBER_WIDTH");
				int memberHeight = rs.getInt("MEMBER_HEIGHT");
				boolean showMemberImage = rs.getBoolean("SHOW_MEMBER_IMG");
				logger.debug(">>> "+ id +": "+ name);
				Tree tree = new Tree(id, name);
				tree.setImageDir(imageDir);
				tree.setThumbDir(thumbDir);
				tree.setRelativePaths(relativePaths);
				tree.setRasterValue(rasterValue);
				tree.setAlignRaster(alignRaster);
				tree.setVisibleRaster(visibleRaster);
				tree.setMemberWidth(memberWidth);
				tree.setMemberHeight(memberHeight);
				tree.setShowMemberImage(showMemberImage);
				result.add(tree);
				n++;
			}
		} catch (Exception e) {
			throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString());
		} finally{
			try {
				closeDatabase();
			} catch (SQLException e) {
				throw new FamilyTreeException("Wrapped exception:\n\t"+e.toString());
			}
		}

		// The array is sized to n, which matches the vector, so toArray fills it exactly; an empty
		// table yields a zero-length array.
		return result.toArray(new Tree[n]);
	}
}
