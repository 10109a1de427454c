/* Stand-in for the maker's com.galvetix.jdbc library (not served by any registry): opens a JDBC
 * connection from the settings <prefix>.driver (class to load, optional), <prefix>.url,
 * <prefix>.user and <prefix>.password. */
package com.galvetix.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DbUtil {

	public static Connection getConnection(String prefix, Properties p) throws SQLException, ClassNotFoundException {
		String driver = p.getProperty(prefix + ".driver");
		if (driver != null && driver.trim().length() > 0) {
			Class.forName(driver.trim(), true, Thread.currentThread().getContextClassLoader() != null
					? Thread.currentThread().getContextClassLoader() : DbUtil.class.getClassLoader());
		}
		String url = p.getProperty(prefix + ".url");
		if (url == null || url.trim().length() == 0) {
			if (!prefix.startsWith("jdbc:")) throw new SQLException("no setting " + prefix + ".url");
			url = prefix;
		}
		String user = p.getProperty(prefix + ".user");
		if (user == null) return DriverManager.getConnection(url.trim());
		return DriverManager.getConnection(url.trim(), user, p.getProperty(prefix + ".password", ""));
	}
}
