/*
 * Serves tenant or user names either as a JSON array or as an HTML page whose script hands option
 * markup to its parent window. exec checks access, then the "format" parameter picks doJson or
 * doHtml. Each of those dispatches on the "type" parameter to a writer that fetches the names and
 * writes the whole response. The JSON writers emit each name as both name and id, while the HTML
 * writers build option elements and pass them through invokeJavaScriptMethod. A type that matches
 * no branch writes no body.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;

import java.io.IOException;
import java.io.PrintWriter;

import org.json.simple.JSONObject;

public class PbxLoad extends PbxAdminBase {

	private static String CT_JSON = "application/json";

	public PbxLoad() {
		setCheckScope("userscope");
	}

	@Override
	protected boolean exec() throws IOException {
		// the tenants as the tenant list (PbxTenantList) gives them, the users as the extension list (PbxUserList)
		if (!checkAccess("tenant".equals(getParam("type", null)) ? (short) 0 : (short) 1)) return false;

		String format = getParam("format");
		if(Dump.out.isDebugEnabled()){
			Dump.out.debug("format="+format);
		}
		// Any format other than "json", including none, falls through to the HTML output.
		if ("json".equals(format)) {
			doJson();
		} else {
			doHtml();
		}
		return false;
	}

	protected void doJson() throws IOException {
		String type = getParam("type");
		if ("tenant".equals(type)) {
			outputJsonTenants();
		} else if ("user".equals(type)) {
			outputJsonUsers();
		}
	}

	public void outputJsonTenants() throws IOException {
		getResponse().setContentType(CT_JSON);
		PrintWriter out = getResponse().getWriter();
		String[] tenants = getAllTenant();

		// The loop writes every entry but the last with a trailing comma and then closes with the
		// final entry, so three tenants give i=0 and 1 with commas and i=2 without. An empty or
		// null array yields "[]" because last is -1 and i<size fails.
		out.print('[');
		if (tenants != null) {
			int size = tenants.length;
			final int last = size - 1;
			int i = 0;
			for (; i < last; i++) {
				String tenant = JSONObject.escape(tenants[i]);
				out.print("{\"name\":\"");
				out.print(tenant);
				out.print("\",\"id\":\"");
				out.print(tenant);
				out.print("\"},\n");
			}
			// After the loop i equals last, so this branch runs only when there is at least one
			// element.
			if (i < size) {
				String tenant = JSONObject.escape(tenants[i]);

				out.print("{\"name\":\"");
				out.print(tenant);
				out.print("\",\"id\":\"");
				out.print(tenant);
				out.print("\"}\n");
			}
		}
		out.print(']');
		out.close();
	}

	public void outputJsonUsers() throws IOException {
		getResponse().setContentType(CT_JSON);
		PrintWriter out = getResponse().getWriter();

		String users[] = null;
		// With no user manager, users stays null and the response is the empty array "[]".
		PbxUserManager um = getProcessUserManager();
		if (um != null) {
			users = um.getAllUsers("user", UserManager.TNT);
		}

		out.print('[');
		if (users != null) {
			int size = users.length;
			final int last = size - 1;
			int i = 0;
			for (; i < last; i++) {
				String user = JSONObject.escape(users[i]);
				out.print("{\"name\":\"");
				out.print(user);
				out.print("\",\"id\":\"");
				out.print(user);
				out.print("\"},\n");
			}
			if (i < size) {
				String user = JSONObject.escape(users[i]);

				out.print("{\"name\":\"");
				out.print(user);
				out.print("\",\"id\":\"");
				out.print(user);
				out.print("\"}\n");
			}
		}
		out.print(']');
		out.close();
	}

	protected void doHtml() throws IOException {
		String type = getParam("type");
		if ("tenant".equals(type)) {
			outputTenants();
		} else if ("user".equals(type)) {
			// Both user types build the same list; only the function called on the parent differs.
			outputUsers("setUsers");
		} else if ("userforlog".equals(type)) {
			outputUsers("setUsersForLog");
		}

	}

	public void outputTenants() throws IOException {
		String[] tenants = getAllTenant();

		StringBuffer users_list = new StringBuffer();
		if (tenants != null) {
			// A null name passes through escapeHtml unchanged, and StringBuffer appends it as the
			// text "null".
			for (String tenant : tenants) {
				String escaped = escapeHtml(tenant);
				users_list.append("<option value=\"").append(escaped).append(
						"\">").append(escaped).append("</option>");
			}
		}
		invokeJavaScriptMethod("setTenants", users_list.toString());
	}

	public void outputUsers(String method) throws IOException {
		String users[] = null;
		PbxUserManager um = getProcessUserManager();
		if (um != null) {
			users = um.getAllUsers("user", UserManager.TNT);
		}

		StringBuffer users_list = new StringBuffer();

		if (users != null) {
			int size = users.length;
			for (int i = 0; i < size; i++) {
				final String user = escapeHtml(users[i]);
				users_list.append("<option value=\"").append(user).append("\">")
						.append(user).append("</option>");
			}
		}
		invokeJavaScriptMethod(method, users_list.toString());
	}

	// escapes a name for HTML markup; the result also holds no quote that could end the JavaScript string
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Writes a minimal page whose body onload calls parent.name('argument'), so it only works
	 * inside a frame whose parent window defines that function. The argument is inserted raw
	 * between single quotes, which is why callers escape it first.
	 */
	private void invokeJavaScriptMethod(String name, String argment)
			throws IOException {
		getResponse().setContentType("text/html");
		PrintWriter out = getResponse().getWriter();

		out.println("<html>");
		out.println("<script language=\"JavaScript\" type=\"text/javascript\" >");
		out.println("<!--");
		out.println("function l(){");
		out.print("\tparent.");
		out.print(name);
		out.print("('");
		out.print(argment);
		out.println("' );");
		out.println("}");
		out.println("//-->");
		out.println("</script>");
		out.println("<body onload=\"l()\" ></body></html>");
		out.flush();
		out.close();
	}
}
