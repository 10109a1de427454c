/*
 * Describes one parameter a module type asks for: its name, label, input kind, variable, rule and
 * comment, converted to JSON field by field.
 */
package com.galvetix.pbx.vm.designer;

import org.json.simple.JSONObject;

public class BrIvrParamDefine {
	public String name = "";
	public String label = "";
	/**
	 * Expected to hold one of the TYPE_ constants below; the no-argument constructor leaves it at
	 * 0, which matches none of them.
	 */
	public int type;
	public String variable = "";
	public String rule = "";
	public String comment = "";
	
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PROMPT = 2;
	public static final int TYPE_YESNO = 3;
	public static final int TYPE_SELECT = 4;
	public static final int TYPE_TEXTAREA = 5;

	public BrIvrParamDefine(){
	}
	public BrIvrParamDefine(String name, String label, int type, String variable, String rule, String comment){
		this.name = name;
		this.label = label;
		this.type = type;
		this.variable = variable;
		this.rule = rule;
		this.comment = comment;
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("name", name);
		obj.put("label", label);
		obj.put("type", new Integer(type));
		obj.put("variable", variable);
		obj.put("rule", rule);
		obj.put("comment", comment);
		return obj;
	}
	public static BrIvrParamDefine fromJsonObject(JSONObject obj){
		BrIvrParamDefine ret = new BrIvrParamDefine();
		ret.name = (String)obj.get("name");
		ret.label = (String)obj.get("label");
		// type must be present, since it arrives as a Long and is unboxed to int, while missing
		// string keys just load as null.
		ret.type = ((Long)obj.get("type")).intValue();
		ret.variable = (String)obj.get("variable");
		ret.rule = (String)obj.get("rule");
		ret.comment = (String)obj.get("comment");
		return ret;
	}
}
