/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): reads
 * a settings form from a template. The template's entries _config.1, _config.2 ... (up to the
 * first missing number) are lines "key,caption,type,options,default" (a backslash escapes a comma
 * or backslash; trailing parts may be left out; type defaults to text). options is
 * "name:value;name:value": the attributes of the field, or for select/radio the choices
 * value:label in display order. An entry _comment.N gives field N's comment. */
package com.galvetix.util.proptool;

import java.util.ArrayList;
import java.util.Properties;

import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;

public class PropertiesTemplateLoader {

	public static PropertyInfo[] load(Properties template) {
		ArrayList l = new ArrayList();
		for (int n = 1;; n++) {
			String line = template.getProperty("_config." + n);
			if (line == null) break;
			ArrayList parts = new ArrayList();
			StringUtilEx.separateByCommaAndEscape(parts, line);
			if (parts.size() < 2) continue;
			String type = parts.size() > 2 ? ((String) parts.get(2)).trim() : null;
			String options = parts.size() > 3 ? (String) parts.get(3) : null;
			String def = parts.size() > 4 ? (String) parts.get(4) : "";
			Properties p = new Properties();
			ArrayList order = new ArrayList();
			if (options != null) {
				String[] sa = StringUtil.separateToArrayWithTrim(options, ";");
				for (int i = 0; i < sa.length; i++) {
					int c = sa[i].indexOf(':');
					if (c < 1) continue;
					String k = sa[i].substring(0, c).trim();
					p.setProperty(k, sa[i].substring(c + 1).trim());
					if (!SelectPropertyInfo.ATTRIBUTES.contains(k)) order.add(k);
				}
			}
			String comment = template.getProperty("_comment." + n);
			if (comment != null) p.setProperty("comment", comment);
			PropertyInfo pi = PropertyInfo.newPropertyInfo((String) parts.get(0), (String) parts.get(1), type, p, def);
			if (pi instanceof SelectPropertyInfo) {
				((SelectPropertyInfo) pi).order = (String[]) order.toArray(new String[order.size()]);
			}
			l.add(pi);
		}
		return (PropertyInfo[]) l.toArray(new PropertyInfo[l.size()]);
	}
}
