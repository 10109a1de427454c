/* Stand-in for the maker's com.galvetix.jdbc.sql library (not served by any registry): writes
 * values as SQL literals (standard SQL form). */
package com.galvetix.jdbc.sql;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class SqlFormatter {

	public SqlFormatter() {
	}

	protected static String format(Timestamp ts) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(ts);
	}

	/** Appends the timestamp literal, e.g. '2024-01-31 12:00:00.000'. */
	public void toTimestampSql(StringBuilder sb, Timestamp ts) {
		sb.append('\'').append(format(ts)).append('\'');
	}
}
