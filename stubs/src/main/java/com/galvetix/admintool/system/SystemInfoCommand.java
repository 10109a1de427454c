/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): status of
 * the process it runs in, asked for by the admin with the management command
 * "x.infox com.galvetix.admintool.system.SystemInfoCommand process|java" (the x.infox built-in
 * calls execute(args)). Answers "Name:value" lines; "!" marks a warning (memory above
 * WARN_MEMORY_RATIO of the maximum). */
package com.galvetix.admintool.system;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;

public class SystemInfoCommand {
    public static double WARN_MEMORY_RATIO = 0.9;

    public static String execute(String[] args) {
        String what = args != null && args.length > 0 ? args[0] : "process";
        StringBuilder sb = new StringBuilder();
        if ("java".equals(what)) {
            sb.append("Java version:").append(System.getProperty("java.version")).append("\r\n");
            sb.append("Java vendor:").append(System.getProperty("java.vendor")).append("\r\n");
            sb.append("Java VM:").append(System.getProperty("java.vm.name")).append(' ')
                    .append(System.getProperty("java.vm.version")).append("\r\n");
            sb.append("Java home:").append(System.getProperty("java.home")).append("\r\n");
            sb.append("OS:").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                    .append(" (").append(System.getProperty("os.arch")).append(")\r\n");
        } else {
            Runtime r = Runtime.getRuntime();
            RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
            ThreadMXBean th = ManagementFactory.getThreadMXBean();
            long used = r.totalMemory() - r.freeMemory();
            sb.append("Process:").append(rt.getName()).append("\r\n");
            sb.append("Up time:").append(rt.getUptime() / 1000).append(" s\r\n");
            sb.append("CPUs:").append(r.availableProcessors()).append("\r\n");
            sb.append("Threads:").append(th.getThreadCount()).append(" (peak ").append(th.getPeakThreadCount()).append(")\r\n");
            if (used > r.maxMemory() * WARN_MEMORY_RATIO) sb.append('!');
            sb.append("Used memory:").append(used / 1024).append(" KB\r\n");
            sb.append("Total memory:").append(r.totalMemory() / 1024).append(" KB\r\n");
            sb.append("Max memory:").append(r.maxMemory() / 1024).append(" KB\r\n");
        }
        return sb.toString();
    }
}
