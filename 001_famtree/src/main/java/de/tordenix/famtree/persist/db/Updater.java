/*
 * Brings an existing database up to the column layout the program expects: JDBC metadata is asked
 * whether given columns exist, and ALTER TABLE statements run only for those that are missing.
 * Options.init calls start right after opening the connection and before it reads the options
 * table. The caller's connection is used and is not closed here. Three checks run in a fixed
 * order, and an SQLException ends the remaining checks.
 */
package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.utils.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class Updater {
	private static Logger logger = Log.getLogger(Updater.class);
	private Connection con;
	
	public Updater(Connection con) {
		this.con = con;
	}
	
	public void start() {
		try {
			logger.debug("checking for database updates");
			DatabaseMetaData mdata = con.getMetaData();
			// getColumns returns one row per matching column, so an empty result (no first row)
			// means TREES has no RELATIVE_PATHS column yet.
			ResultSet rs = mdata.getColumns(null, null, "TREES", "RELATIVE_PATHS");
			if (!rs.next()) {
				String sql = "ALTER TABLE TREES ADD COLUMN RELATIVE_PATHS BIT BEFORE RASTERALIGN";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
				st.close();
			}
			rs.close();
			// die Spalten werden nur angelegt, wenn sie fehlen; der Block gilt erst mit der letzten (FAVORITE) als erledigt
			rs = mdata.getColumns(null, null, "TREES", "MEMBER_WIDTH");
			ResultSet rsFavorite = mdata.getColumns(null, null, "IMAGES", "FAVORITE");
			// The block runs if either probe finds nothing; IF NOT EXISTS lets a rerun skip the
			// columns already added, but the UPDATE then resets MEMBER_WIDTH/MEMBER_HEIGHT to
			// 70/48 on every TREES row again.
			if (!rs.next() || !rsFavorite.next()) {
				String sql = "ALTER TABLE TREES ADD COLUMN IF NOT EXISTS MEMBER_WIDTH INTEGER";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
				sql = "ALTER TABLE TREES ADD COLUMN IF NOT EXISTS MEMBER_HEIGHT INTEGER";
				logger.debug(sql);
				st.execute(sql);				
				sql = "ALTER TABLE TREES ADD COLUMN IF NOT EXISTS SHOW_MEMBER_IMG BIT";
				logger.debug(sql);
				st.execute(sql);				
				sql = "UPDATE TREES SET MEMBER_WIDTH=70, MEMBER_HEIGHT=48";
				logger.debug(sql);
				st.execute(sql);				
				sql = "ALTER TABLE IMAGES ADD COLUMN IF NOT EXISTS FAVORITE BIT";
				logger.debug(sql);
				st.execute(sql);				
				st.close();
			}
			rs.close();
			rsFavorite.close();
			rs = mdata.getColumns(null, null, "MEMBER", "PUBLISH");
			if (!rs.next()) {
				String sql = "ALTER TABLE MEMBER ADD COLUMN PUBLISH INTEGER";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
				// Existing members get publish level 0, so the new column holds no NULLs for rows
				// created before it existed.
				sql = "UPDATE MEMBER SET PUBLISH=0";
				logger.debug(sql);
				st.execute(sql);
				st.close();
			}
			rs.close();
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
	}

}
