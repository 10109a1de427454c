/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management.plugins, not
 * served by any registry): built-in command "threadlist": the threads of the process. */
package com.galvetix.net.sip.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;

public class threadlist extends ManagementThread {
	/** One line per thread; depth > 0 adds that many stack frames, daemon shows the daemon flag. */
	public static Object makeList(int depth, boolean daemon, Object filter) {
		ThreadGroup g = Thread.currentThread().getThreadGroup();
		while (g.getParent() != null)
			g = g.getParent();
		Thread[] t = new Thread[g.activeCount() + 16];
		int n = g.enumerate(t, true);
		StringBuilder sb = new StringBuilder();
		sb.append("threads: ").append(n).append('\n');
		for (int i = 0; i < n; i++) {
			if (filter != null && t[i].getName().indexOf(filter.toString()) < 0)
				continue;
			sb.append(t[i].getName()).append(" [").append(t[i].getState());
			if (daemon && t[i].isDaemon())
				sb.append(",daemon");
			sb.append("]\n");
			StackTraceElement[] st = t[i].getStackTrace();
			for (int j = 0; j < Math.min(depth, st.length); j++)
				sb.append("  at ").append(st[j]).append('\n');
		}
		return sb.toString();
	}

	public String pluginMain(String[] argv) throws Exception {
		int depth = 0;
		if (argv.length > 0) {
			try {
				depth = Integer.parseInt(argv[0]);
			} catch (NumberFormatException e) {
			}
		}
		return makeList(depth, true, argv.length > 1 ? argv[1] : null).toString();
	}
}
