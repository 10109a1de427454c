/*
 * Holds the ordered categories that make up the module palette and converts them to and from a
 * JSON object with one "categoryList" array. Each entry is handled by BrIvrCategoryDefine.
 */
package com.galvetix.pbx.vm.designer;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrIvrModuleTemplates {
	public static final String NOTE_NAME = "@ivr_module_template";
	public ArrayList categoryList = new ArrayList();

	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < categoryList.size(); i++){
			BrIvrCategoryDefine category = (BrIvrCategoryDefine)categoryList.get(i);
			array.add(category.toJsonObject());
		}
		obj.put("categoryList", array);
		return obj;
	}
	public static BrIvrModuleTemplates fromJsonObject(JSONObject obj){
		BrIvrModuleTemplates ret = new BrIvrModuleTemplates();
		JSONArray array = (JSONArray)obj.get("categoryList");
		for (int i = 0; i < array.size(); i++){
			JSONObject categoryObj = (JSONObject)array.get(i);
			ret.categoryList.add(BrIvrCategoryDefine.fromJsonObject(categoryObj));
		}
		return ret;
	}
}
