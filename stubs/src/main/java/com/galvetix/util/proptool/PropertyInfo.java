/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): one
 * field of a settings form made from a template line "key,caption,type,options,default"
 * (see PropertiesTemplateLoader). prop holds the field's attributes (max, min, maxlength, rows,
 * label, script, comment, disabled, access.level ...) and, for select and radio fields, the
 * choices as value=label entries. Messages come from the language Properties given to toValue,
 * under com.galvetix.util.proptool.<Class>.<NAME>, with English text when absent. */
package com.galvetix.util.proptool;

import java.util.Properties;

public class PropertyInfo {

	public String strKey;
	public String strCaption;
	public String strComment = "";
	public Properties prop;
	protected String strDefault;
	protected String type;

	protected PropertyInfo() {
	}

	/** A field of the given type: text, number, password, textarea, select, radio, popup, file, section. */
	public static PropertyInfo newPropertyInfo(String key, String caption, String type, Properties prop, String def) {
		String t = type == null ? TextPropertyInfo.TYPE : type.trim().toLowerCase();
		PropertyInfo pi;
		if (t.equals(NumberPropertyInfo.TYPE)) pi = new NumberPropertyInfo();
		else if (t.equals(PasswordPropertyInfo.TYPE)) pi = new PasswordPropertyInfo();
		else if (t.equals(TextareaPropertyInfo.TYPE)) pi = new TextareaPropertyInfo();
		else if (t.equals(SelectPropertyInfo.TYPE)) pi = new SelectPropertyInfo();
		else if (t.equals(RadioPropertyInfo.TYPE)) pi = new RadioPropertyInfo();
		else if (t.equals(PopupPropertyInfo.TYPE)) pi = new PopupPropertyInfo();
		else if (t.equals(FilePropertyInfo.TYPE)) pi = new FilePropertyInfo();
		else if (t.equals(SectionPropertyInfo.TYPE)) pi = new SectionPropertyInfo();
		else pi = new TextPropertyInfo();
		pi.type = t;
		pi.strKey = key == null ? "" : key.trim();
		pi.strCaption = caption == null ? "" : caption;
		pi.prop = prop == null ? new Properties() : prop;
		pi.strDefault = def == null ? "" : def;
		String c = pi.prop.getProperty("comment");
		if (c != null) pi.strComment = c;
		return pi;
	}

	public String getType() {
		return type;
	}

	public String getDefault() {
		return strDefault;
	}

	public String getProperty(String k) {
		return prop.getProperty(k);
	}

	public String getProperty(String k, String def) {
		return prop.getProperty(k, def);
	}

	public boolean getDisabled() {
		return "true".equalsIgnoreCase(prop.getProperty("disabled"));
	}

	/** Whether the field carries a value (a section heading does not). */
	public boolean hasValue() {
		return true;
	}

	/** The value to store for what the user entered; throws when it is not acceptable. */
	public String toValue(String value, Properties messages) throws PropWrongValueException {
		return value == null ? strDefault : value;
	}

	static String message(Properties messages, Class c, String name, String english) {
		String v = messages == null ? null : messages.getProperty(c.getName() + "." + name);
		return v == null ? english : v;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + strKey + "]";
	}
}
