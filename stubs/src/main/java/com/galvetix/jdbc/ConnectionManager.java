/* Stand-in for the maker's com.galvetix.jdbc library (not served by any registry): a small pool of
 * JDBC connections to the database named name, set up as in DbUtil (<name>.driver, <name>.url,
 * <name>.user, <name>.password; a name that is itself a jdbc: URL needs no .url). close(Connection)
 * gives a connection back; up to <name>.pool.max (default 4) idle ones are kept. */
package com.galvetix.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Properties;

import com.galvetix.util.Dump;

public class ConnectionManager {

	public final String name;
	private final Properties prop;
	private final LinkedList idle = new LinkedList();
	private final int maxIdle;

	public ConnectionManager(String name, Properties p) {
		this.name = name;
		this.prop = new Properties();
		this.prop.putAll(p);
		int m = 4;
		try {
			m = Integer.parseInt(p.getProperty(name + ".pool.max", "4").trim());
		} catch (NumberFormatException e) {
		}
		maxIdle = m;
	}

	/** A connection with the given auto-commit setting. */
	public Connection getConnection(boolean autoCommit) throws SQLException, ClassNotFoundException {
		Connection c = null;
		for (;;) {
			synchronized (idle) {
				c = idle.isEmpty() ? null : (Connection) idle.removeFirst();
			}
			if (c == null) break;
			try {
				if (c.isValid(2)) break;
			} catch (SQLException e) {
			}
			quietClose(c);
		}
		if (c == null) c = DbUtil.getConnection(name, prop);
		c.setAutoCommit(autoCommit);
		return c;
	}

	/** Gives the connection back to the pool (or closes it when the pool is full). */
	public void close(Connection c) {
		if (c == null) return;
		try {
			if (c.isClosed()) return;
			if (!c.getAutoCommit()) c.rollback();
		} catch (SQLException e) {
			quietClose(c);
			return;
		}
		synchronized (idle) {
			if (idle.size() < maxIdle) {
				idle.addLast(c);
				return;
			}
		}
		quietClose(c);
	}

	public void close(Statement st, ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
		}
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
		}
	}

	private static void quietClose(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			Dump.getLogger().debug("ConnectionManager: close: " + e);
		}
	}
}
