/*
 * Runs one SQL query on the connection manager named by query[0] and returns the first column of
 * the first row, or an empty string when there is no row; the statement, result set and connection
 * are closed in the finally block.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.jdbc.ConnectionManager;
import com.galvetix.pbx.fw.FwService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class Db {
	
	public static String query(String[] query) throws Exception {
		ConnectionManager con = FwService.getInstance().getDb(query[0]);
		Connection connection = con.getConnection(true);
		Statement st = null;
		ResultSet rs = null;
		try {
			st = connection.createStatement();
			rs = st.executeQuery(query[1]);
			if (!rs.next()) {
				return "";
			}
			return rs.getString(1);
		} finally {
			con.close(st, rs);
			con.close(connection);
		}
	}
}
