/*
 * Wraps a flow's layout JSON as is: fromJsonObject keeps the given object and toJsonObject returns
 * that same object.
 */
package com.galvetix.pbx.vm.designer;

import org.json.simple.JSONObject;

public class BrIvrFlowLayout {
	protected JSONObject obj = null;
	
	public BrIvrFlowLayout(){
	}
	
	public String toJson(){
		return obj.toJSONString();
	}
	public JSONObject toJsonObject(){
		return obj;
	}
	public static BrIvrFlowLayout fromJsonObject(JSONObject obj){
		BrIvrFlowLayout ret = new BrIvrFlowLayout();
		ret.obj = obj;
		return ret;
	}
}
