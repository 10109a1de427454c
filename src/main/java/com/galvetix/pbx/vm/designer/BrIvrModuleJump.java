/*
 * One outgoing edge of a placed module, holding the condition tested against the module result,
 * the target module name and a label, with JSON conversion.
 */
package com.galvetix.pbx.vm.designer;

import java.util.regex.Pattern;

import org.json.simple.JSONObject;

public class BrIvrModuleJump {
	public String nextModuleName = "";
	public String condition = "";
	/**
	 * Compiled form of condition, filled lazily by BrIvrModule.exec while it holds a lock on this
	 * jump. It is never written to JSON and starts as null after loading.
	 */
	public Pattern ptnCondition = null;
	public String label = "";

	public BrIvrModuleJump(){
	}
	public BrIvrModuleJump(String condition, String nextModuleName, String label){
		this.nextModuleName = nextModuleName;
		this.condition = condition;
		this.label = label;
	}

	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("condition", condition);
		obj.put("nextModuleName", nextModuleName);
		obj.put("label", label);
		return obj;
	}
	public static BrIvrModuleJump fromJsonObject(JSONObject obj){
		BrIvrModuleJump ret = new BrIvrModuleJump();
		ret.condition = (String)obj.get("condition");
		ret.nextModuleName = (String)obj.get("nextModuleName");
		ret.label = (String)obj.get("label");
		return ret;
	}
}
