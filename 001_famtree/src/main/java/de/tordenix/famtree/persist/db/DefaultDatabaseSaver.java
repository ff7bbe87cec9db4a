package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.entities.ChildRelation;
import de.tordenix.famtree.entities.FamilyTreeModel;
import de.tordenix.famtree.entities.Image;
import de.tordenix.famtree.entities.Member;
import de.tordenix.famtree.entities.PartnerRelation;
import de.tordenix.famtree.entities.Tree;
import de.tordenix.famtree.exceptions.FamilyTreeException;
import de.tordenix.famtree.utils.Log;

import java.sql.Date;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * DefaultDatabaseSaver.java
 * 
 * Diese Klasse enthält alles um einen gegebenen Familienbaum in eine Datenbank
 * zu schreiben.
 * 
 * Es ist streng darauf zu achten, daß ALLE Änderungen am Datenbank-Format
 * entsprechend auch hier in den SQL-Routinen nachgezogen werden!
 */
public class DefaultDatabaseSaver extends DatabaseSaver {

	private static Logger logger = Log.getLogger(DefaultDatabaseSaver.class);

	public DefaultDatabaseSaver(String jdbcDriver, String dbUrl, String user, String password) {
		super(jdbcDriver, dbUrl, user, password);
	}

	/**
	 * Speichern an der im Model eingetragenen Postition
	 * 
	 * @param model
	 * @see de.tordenix.famtree.persist.ISaver#save(de.tordenix.famtree.entities.FamilyTreeModel)
	 */
	public void save(FamilyTreeModel model) throws FamilyTreeException {
		doSave(model);
	}

	/**
	 * Speichern als an der mit name übergebenen Position. Legt dafür einen
	 * neuen Tree mit dem übergebenen Namen an.
	 * 
	 * @param model
	 * @param newName
	 * @see de.tordenix.famtree.persist.ISaver#saveAs(de.tordenix.famtree.entities.FamilyTreeModel,
	 *      java.lang.String)
	 */
	public void saveAs(FamilyTreeModel model, String newName) throws FamilyTreeException {

		// Null and empty names are rejected before the model is touched. Otherwise the model gets
		// a new Tree descriptor with the old settings, and doSave decides through isNew() whether
		// a TREES row is created.
		if (newName != null && !newName.equals("")) {
			Tree tree = new Tree(newName);
			tree.setSettings(model.getTree());
			model.setTree(tree);
			doSave(model);
		} else {
			throw new FamilyTreeException("Family tree name must not be NULL or EMPTY!");
		}

	}

	/**
	 * Gemeinsame Routine von save und saveAs.
	 * Verbindung zur Datenbank wird aufgebaut, Daten gespeichert und dann
	 * Verbindung zur Datenbank geschlossen.
	 * 
	 * @param model
	 *            Das Modell des zu speichernden Baumes.
	 * @throws FamilyTreeException
	 */
	private void doSave(FamilyTreeModel model) throws FamilyTreeException {
		try {
			con = openDatabase();
			// Auto-commit is off so the deletions and all inserts take effect together with the
			// commit, or are undone together by the rollback below.
			con.setAutoCommit(false);

			// ID der Zielrelation in der Tabelle TREES bestimmen
			if (model.getTree().isNew()) {
				// neuen BaumEintrag anlegen
				int newTreeId = createNewTreeInDB(model);
				// Model neu zusammenbauen
				Tree tree = new Tree(newTreeId, model.getName());
				// The descriptor is rebuilt so the model carries the generated id that saveModel
				// writes into every row. Raster settings are taken from the model's RasterInfo.
				tree.setImageDir(model.getTree().getImageDir());
				tree.setThumbDir(model.getTree().getThumbDir());
				tree.setRelativePaths(model.getTree().isRelativePaths());
				tree.setRasterValue(model.getRasterInfo().getValue());
				tree.setAlignRaster(model.getRasterInfo().isAlign());
				tree.setVisibleRaster(model.getRasterInfo().isVisible());
				tree.setMemberWidth(model.getTree().getMemberWidth());
				tree.setMemberHeight(model.getTree().getMemberHeight());
				tree.setShowMemberImage(model.getTree().isShowMemberImage());
				model.setTree(tree);
			} else {
				// vorhandenen Baum bereinigen
				// Alte Daten löschen
				cleanOldData(model);
			}
			// neue Daten speichern:
			saveModel(model);
			// alles OK: COMMIT
			con.commit();
		}
		catch (Exception e) {
			logger.debug(e.toString());
			// con is null when openDatabase() failed, and then there is nothing to roll back. A
			// failing rollback is raised in place of the original error.
			try {
				// alle Änderungen rückgängig machen:
				if (con != null) con.rollback();
			} catch (SQLException e1) {
				logger.error("Rollback error");
				throw new FamilyTreeException("Rollback error:\n\t" + e1.toString());
			}
			throw new FamilyTreeException("Wrapped exception:\n\t" + e.toString());
		} finally {
			// Aufräumen
			try {
				closeDatabase();
			} catch (SQLException e) {
				throw new FamilyTreeException("Wrapped exception:\n\t" + e.toString());
			}
		}
	}

	/**
	 * Legt einen neuen Eintrag in der TREES-Tabelle in der Datenbank an
	 * 
	 * @param model
	 * @throws SQLException
	 * @throws FamilyTreeException
	 */
	private int createNewTreeInDB(FamilyTreeModel model) throws SQLException, FamilyTreeException {
		int newTreeId;
		st = con.createStatement();
		rs = st.executeQuery("select max(id) from trees");
		if (rs.next()) {
			// The new id is max(id)+1, so with ids 1, 2 and 7 the new tree gets 8. On an empty
			// table max is SQL NULL, which getInt reads as 0, giving 1.
			newTreeId = rs.getInt(1) + 1;
			pst = con.prepareStatement(Tree.sqlInsert_2());
			pst.setInt(1, newTreeId);
			pst.setString(2, model.getName());
			pst.executeUpdate();
		} else {
			// kann eigentlich nicht passieren
			throw new FamilyTreeException("FATAL: Cannot create new Tree-ID");
		}
		return newTreeId;
	}

	/**
	 * Löscht Member-Daten des Familienbaumes wenn er bereits in der Datenbank
	 * gespeichert wurde.
	 * 
	 * @param model
	 * @throws SQLException
	 */
	private void cleanOldData(FamilyTreeModel model) throws SQLException {
		int n;
		// Only MEMBER rows of this tree are deleted here. The TREES row keeps its id and is
		// updated in saveModel.
		int id = model.getId();
		// delete member
		pst = con.prepareStatement(Member.sqlDelete() + " tree_id=?");
		pst.setInt(1, id);
		n = pst.executeUpdate();
		logger.debug(n + " Altdaten aus MEMBER gelöscht");
	}

	/**
	 * Speichert das Model
	 * 
	 * @param model
	 * @throws SQLException
	 */
	private void saveModel(FamilyTreeModel model) throws SQLException {
		// Daten des Familienbaumes selbst sichern
		pst.close();
		// pst still holds the statement from createNewTreeInDB or cleanOldData and is closed
		// first. Parameter 10 is the tree id that selects the row.
		pst = con.prepareStatement(Tree.sqlUpdate_10());
		pst.setString(1, model.getTree().getImageDir());
		pst.setString(2, model.getTree().getThumbDir());
		pst.setBoolean(3, model.getTree().isRelativePaths());
		pst.setBoolean(4, model.getRasterInfo().isAlign());
		pst.setBoolean(5, model.getRasterInfo().isVisible());
		pst.setInt(6, model.getRasterInfo().getValue());
		pst.setInt(7, model.getTree().getMemberWidth());
		pst.setInt(8, model.getTree().getMemberHeight());
		pst.setBoolean(9, model.getTree().isShowMemberImage());
		pst.setInt(10, model.getId());
		pst.executeUpdate();

		// Members + Images speichern
		int n = 0;
		pst.close();
		pst = con.prepareStatement(Member.sqlInsert_20());
		ps2 = con.prepareStatement(Image.sqlInsert_6());
		Member[] members = model.getMember();
		for (int i = 0; i < members.length; i++) {
			Member member = members[i];
			pst.setInt(1, model.getId());
			// Members keep their own ids, and the relation rows below refer to members by these
			// ids. Ids must therefore be unique within the tree.
			pst.setInt(2, member.getId());
			pst.setString(3, member.getFamilyName());
			pst.setString(4, member.getChristianName());
			pst.setString(5, member.getFullName());
			pst.setString(6, member.getTitle());
			pst.setBoolean(7, member.getSex());
			// java.util.Date is converted to java.sql.Date, and a missing date stays null.
			pst.setDate(8, (member.getBirthDate() == null ? null : new Date(member.getBirthDate().getTime())));
			pst.setBoolean(9, member.isExactBirthdate());
			pst.setString(10, member.getBirthName());
			pst.setString(11, member.getBirthPlace());
			pst.setDate(12, (member.getDeathDate() == null ? null : new Date(member.getDeathDate().getTime())));
			pst.setBoolean(13, member.isExactDeathdate());
			pst.setString(14, member.getDeathName());
			pst.setString(15, member.getDeathPlace());
			pst.setString(16, member.getVitae());
			pst.setString(17, member.getNote());
			pst.setInt(18, member.getGuiX());
			pst.setInt(19, member.getGuiY());
			pst.setInt(20, member.getPublish());
			n += pst.executeUpdate();

			Image[] images = member.getImages();
			// getImages() must return an array. The loader always sets one, possibly empty.
			for (Image img : images) {
				ps2.setInt(1, model.getId());
				ps2.setInt(2, member.getId());
				ps2.setInt(3, img.getYear());
				ps2.setString(4, img.getUrl());
				ps2.setString(5, img.getComment());
				ps2.setBoolean(6, img.isFavorite());
				ps2.executeUpdate();
			}
		}
		logger.debug(n + " neue Member gespeichert");

		// Partner-Relations speichern
		n = 0;
		pst.close();
		pst = con.prepareStatement(PartnerRelation.sqlInsert_8());
		PartnerRelation[] pRelations = model.getPartnerRelations();
		for (int i = 0; i < pRelations.length; i++) {
			PartnerRelation pRelation = pRelations[i];
			// Partner relations are renumbered 1..n on every save, overwriting their in-memory
			// ids. The third relation gets id 3.
			pRelation.setId(i + 1);
			pst.setInt(1, model.getId());
			pst.setInt(2, pRelation.getId());
			// Both members must be set, since getId() is called on each.
			pst.setInt(3, pRelation.getMember1().getId());
			pst.setInt(4, pRelation.getMember2().getId());
			pst.setDate(5, (pRelation.getFrom() == null ? null : new Date(pRelation.getFrom().getTime())));
			pst.setDate(6, (pRelation.getUntil() == null ? null : new Date(pRelation.getUntil().getTime())));
			pst.setBoolean(7, pRelation.isExactFrom());
			pst.setBoolean(8, pRelation.isExactUntil());
			n += pst.executeUpdate();
		}
		logger.debug(n + " neue Partner-Relationen gespeichert");

		// Child-Relations speichern
		n = 0;
		pst.close();
		// This must run after the partner pass. When getParent() is one of those relations, its id
		// is the number just assigned there.
		pst = con.prepareStatement(ChildRelation.sqlInsert_3());
		ChildRelation[] cRelations = model.getChildRelations();
		for (int i = 0; i < cRelations.length; i++) {
			ChildRelation cRelation = cRelations[i];
			pst.setInt(1, model.getId());
			pst.setInt(2, cRelation.getParent().getId());
			pst.setInt(3, cRelation.getChild().getId());
			n += pst.executeUpdate();
		}
		logger.debug(n + " neue Child-Relationen gespeichert");
	}
}
