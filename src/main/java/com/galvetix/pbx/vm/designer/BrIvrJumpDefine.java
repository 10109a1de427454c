/*
 * Describes one default jump of a module type: a condition, a label and a comment, converted to
 * JSON field by field.
 */
package com.galvetix.pbx.vm.designer;

import org.json.simple.JSONObject;

public class BrIvrJumpDefine{
	public String condition = "";
	public String label = "";
	public String comment = "";

	public BrIvrJumpDefine(){
	}
	public BrIvrJumpDefine(String condition, String label, String comment){
		this.condition = condition;
		this.label = label;
		this.comment = comment;
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("condition", condition);
		obj.put("label", label);
		obj.put("comment", comment);
		return obj;
	}
	public static BrIvrJumpDefine fromJsonObject(JSONObject obj){
		BrIvrJumpDefine ret = new BrIvrJumpDefine();
		// Each field is overwritten by the raw lookup, so a missing key loads as null rather than
		// the empty-string default.
		ret.condition = (String)obj.get("condition");
		ret.label = (String)obj.get("label");
		ret.comment = (String)obj.get("comment");
		return ret;
	}
}
