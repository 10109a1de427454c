/*
 * Groups module definitions under a named category and converts the group to and from a JSON
 * object. Each list entry is handled by BrIvrModuleDefine's own conversion, and list order is kept
 * in both directions.
 */
package com.galvetix.pbx.vm.designer;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrIvrCategoryDefine {
	public String name = "";
	public ArrayList moduleList = new ArrayList();

	/**
	 * fromJsonObject always resets this to 2, so any type stored in the JSON is ignored on load.
	 */
	public int type = 2;

	public BrIvrCategoryDefine(){
	}
	public BrIvrCategoryDefine(String name){
		this.name = name;
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("name", name);
		obj.put("type", new Integer(type));
		JSONArray array = new JSONArray();
		for (int i = 0; i < moduleList.size(); i++){
			BrIvrModuleDefine module = (BrIvrModuleDefine)moduleList.get(i);
			array.add(module.toJsonObject());
		}
		obj.put("moduleList", array);
		return obj;
	}
	public static BrIvrCategoryDefine fromJsonObject(JSONObject obj){
		BrIvrCategoryDefine ret = new BrIvrCategoryDefine();
		ret.name = (String)obj.get("name");
		ret.type = 2;
		JSONArray array = (JSONArray)obj.get("moduleList");
		for (int i = 0; i < array.size(); i++){
			JSONObject moduleObj = (JSONObject)array.get(i);
			ret.moduleList.add(BrIvrModuleDefine.fromJsonObject(moduleObj));
		}
		return ret;
	}
}
