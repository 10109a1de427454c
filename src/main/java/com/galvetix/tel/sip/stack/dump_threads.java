/*
 * Management plugin that lists every thread in the caller's thread group, each followed by at most
 * 20 stack frames, as one string.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.net.sip.management.ManagementThread;

public class dump_threads extends ManagementThread {
	public String pluginMain(String[] arg) throws Exception {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		int count = group.activeCount();
		Thread[] threads = new Thread[count];
		// enumerate may find fewer threads than activeCount estimated, so its count bounds the
		// loop.
		count = group.enumerate(threads);

		StringBuffer sb = new StringBuffer(40*count);
		for (int i = 0; i < count; i++) {
			Thread t = threads[i];
			sb.append(t.toString());
			sb.append("\n");
			StackTraceElement[] st = t.getStackTrace();
			for (int j = 0, len = Math.min(st.length, 20); j < len; j++) {
				sb.append("--" + st[j].toString() + "\n");
			}
		}

		return sb.toString();
	}
}
