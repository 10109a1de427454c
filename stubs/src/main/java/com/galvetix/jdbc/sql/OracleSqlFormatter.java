/* Stand-in for the maker's com.galvetix.jdbc.sql library (not served by any registry): SQL literals
 * in Oracle's form. */
package com.galvetix.jdbc.sql;

import java.sql.Timestamp;

public class OracleSqlFormatter extends SqlFormatter {

	public OracleSqlFormatter() {
	}

	/** Appends TO_TIMESTAMP('2024-01-31 12:00:00.000','YYYY-MM-DD HH24:MI:SS.FF3'). */
	public void toTimestampSql(StringBuilder sb, Timestamp ts) {
		sb.append("TO_TIMESTAMP('").append(format(ts)).append("','YYYY-MM-DD HH24:MI:SS.FF3')");
	}
}
