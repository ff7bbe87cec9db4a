package de.tordenix.famtree.persist.db;

import de.tordenix.famtree.utils.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class Updater {
	private static Logger logger = Log.getLogga(Updater.class);
	private Connection con;
	
	public Updater(Connection con) {
		this.con = con;
	}
	
	public void start() {
		try {
			logger.debug("checking for database updates");
			DatabaseMetaData mdata = con.getMetaData();
			ResultSet rs = mdata.getColumns(null, null, "TREES", "RELATIVE_PATHS");
			if (!rs.next()) {
				String sql = "ALTER TABLE TREES ADD COLUMN RELATIVE_PATHS BIT BEFORE RASTERALIGN";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
			}
			rs = mdata.getColumns(null, null, "TREES", "MEMBER_WIDTH");
			if (!rs.next()) {
				String sql = "ALTER TABLE TREES ADD COLUMN MEMBER_WIDTH INTEGER";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
				sql = "ALTER TABLE TREES ADD COLUMN MEMBER_HEIGHT INTEGER";
				st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);				
				sql = "ALTER TABLE TREES ADD COLUMN SHOW_MEMBER_IMG BIT";
				st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);				
				sql = "UPDATE TREES SET MEMBER_WIDTH=70, MEMBER_HEIGHT=48";
				st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);				
				sql = "ALTER TABLE IMAGES ADD COLUMN FAVORITE BIT";
				st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);				
			}
			rs = mdata.getColumns(null, null, "MEMBER", "PUBLISH");
			if (!rs.next()) {
				String sql = "ALTER TABLE MEMBER ADD COLUMN PUBLISH INTEGER";
				Statement st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
				sql = "UPDATE MEMBER SET PUBLISH=0";
				st = con.createStatement();
				logger.debug(sql);
				st.execute(sql);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
	}

}
