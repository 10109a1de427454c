/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management.plugins.x, not
 * served by any registry): built-in command "x.infox <class> [args]": runs the static
 * String execute(String[]) of the named class in this process and answers its text; the admin asks
 * this for process and Java facts (admintool.system.SystemInfoCommand). */
package com.galvetix.net.sip.management.plugins.x;

import com.galvetix.net.sip.management.ManagementThread;

import java.lang.reflect.Method;

public class infox extends ManagementThread {
	public String pluginMain(String[] argv) throws Exception {
		if (argv.length == 0)
			return "Usage: x.infox <class> [args]";
		String[] rest = new String[argv.length - 1];
		System.arraycopy(argv, 1, rest, 0, rest.length);
		Class c;
		try {
			c = Class.forName(argv[0]);
		} catch (ClassNotFoundException e) {
			return "failed. no class " + argv[0];
		}
		try {
			Method m = c.getMethod("execute", String[].class);
			if (!java.lang.reflect.Modifier.isStatic(m.getModifiers()))
				return "failed. " + argv[0] + ".execute is not static";
			Object r = m.invoke(null, (Object) rest);
			return r == null ? "" : r.toString();
		} catch (NoSuchMethodException e) {
			return "failed. " + argv[0] + " has no execute(String[])";
		}
	}
}
