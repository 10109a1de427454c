/* Stand-in for the maker's com.galvetix.common library (not served by any registry): bit masks of
 * the message kinds written to the console and to the log file. */
package com.galvetix.common;

public class LogLevel {

	public int console;

	public int file;

	public LogLevel(int console, int file) {
		this.console = console;
		this.file = file;
	}

	/** Whether messages of kind bit go anywhere. */
	public boolean Require(int bit) {
		return ((console | file) & bit) != 0;
	}

	public String toString() {
		return "LogLevel[console=" + console + ";file=" + file + "]";
	}
}
