/*
 * Returns a text dump of the current thread group, with each thread's description followed by at
 * most its top 20 stack frames, each prefixed with --.
 */
package com.galvetix.pbx.plugin.stack.debug;

import com.galvetix.net.sip.management.ManagementThread;

public class dump_threads extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
		// Thread
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		int size = tg.activeCount();
		Thread[] list = new Thread[size];
		tg.enumerate(list);

		// Capacity is only an estimate of 40 characters per thread; the builder grows as needed.
		StringBuilder sb = new StringBuilder(40 * size);
		for (int i = 0; i < list.length; i++) {
			Thread t = list[i];
			// enumerate may fill fewer slots than activeCount reported
			if (t == null) {
				continue;
			}
			sb.append(t.toString());
			sb.append("\n");

			StackTraceElement[] arye = t.getStackTrace();
			for (int j = 0; j < Math.min(arye.length, 20); j++) {
				sb.append("--").append(arye[j].toString())
						.append("\n");
			}
		}

		return sb.toString();
	}

}
