/*
 * Stores a module's x and y position in the designer and writes it either as a hand-built JSON
 * string or as a JSON object.
 */
package com.galvetix.pbx.vm.designer;

import org.json.simple.JSONObject;

public class BrIvrModuleLayout {
	public int x = 0;
	public int y = 0;
	
	public BrIvrModuleLayout(){
	}
	public BrIvrModuleLayout(int x, int y){
		this.x = x;
		this.y = y;
	}
	public String toJson(){
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\"x\":");
		buf.append(x);
		buf.append(",");
		buf.append("\"y\":");
		buf.append(y);
		buf.append("}");
		return buf.toString();
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("x", new Integer(x));
		obj.put("y", new Integer(y));
		return obj;
	}
	public static BrIvrModuleLayout fromJsonObject(JSONObject obj){
		BrIvrModuleLayout ret = new BrIvrModuleLayout();
		// JSON numbers arrive as Long and are narrowed to int, and both keys must be present.
		ret.x = ((Long)obj.get("x")).intValue();
		ret.y = ((Long)obj.get("y")).intValue();
		return ret;
	}
}
