/*
 * Describes a module type offered by the designer: how it runs, its display color and icon, its
 * parameter definitions, its default jumps and its matching settings. BrIvrModule.exec looks up a
 * definition by type. It uses exeType and value to run the placed module, and jumps with the
 * matching fields to choose the next step.
 */
package com.galvetix.pbx.vm.designer;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrIvrModuleDefine {
	public String type = "";
	/**
	 * For TYPE_FLOW this is the name of the flow to run; otherwise it is passed to the ivr as the
	 * argument to "runModule".
	 */
	public String value = "";
	public String desc = "";
	public int color = 12632256; // 0xc0c0c0
	public static final int TYPE_FLOW = 0;
	public static final int TYPE_SCRIPT = 1;
	public int exeType = TYPE_FLOW;
	public String iconFile = "";
	public ArrayList params = new ArrayList();
	/**
	 * Ordered to match each placed module's next list, because exec pairs the two lists by index.
	 */
	public ArrayList jumps = new ArrayList();

	public int matchingmethod = 0;
	/**
	 * When 1, exec uses this definition's matchingmethod and jump conditions instead of the placed
	 * module's.
	 */
	public int isMatchingMethodModify = 0;
	public int isConditionModify = 0;
	
	public BrIvrModuleDefine(){
	}
	public BrIvrModuleDefine(String type, String value, String desc, int color, int exeType, String iconFile,
					int matchingmethod, int isMatchingMethodModify, int isConditionModify){
		this.type = type;
		this.value = value;
		this.desc = desc;
		this.color = color;
		this.exeType = exeType;
		this.iconFile = iconFile;
		this.matchingmethod = matchingmethod;
		this.isMatchingMethodModify = isMatchingMethodModify;
		this.isConditionModify = isConditionModify;
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("type", type);
		obj.put("value", value);
		obj.put("desc", desc);
		obj.put("color", new Integer(color));
		obj.put("exeType", new Integer(exeType));
		obj.put("iconFile", iconFile);
		obj.put("matchingmethod", new Integer(matchingmethod));
		obj.put("isMatchingMethodModify", new Integer(isMatchingMethodModify));
		obj.put("isConditionModify", new Integer(isConditionModify));

		JSONArray arrayParams = new JSONArray();
		for (int i = 0; i < params.size(); i++){
			BrIvrParamDefine param = (BrIvrParamDefine)params.get(i);
			arrayParams.add(param.toJsonObject());
		}
		obj.put("params", arrayParams);

		JSONArray arrayJumps = new JSONArray();
		for (int i = 0; i < jumps.size(); i++){
			BrIvrJumpDefine jump = (BrIvrJumpDefine)jumps.get(i);
			arrayJumps.add(jump.toJsonObject());
		}
		obj.put("jumps", arrayJumps);
		return obj;
	}
	public static BrIvrModuleDefine fromJsonObject(JSONObject obj){
		BrIvrModuleDefine ret = new BrIvrModuleDefine();
		ret.type = (String)obj.get("type");
		ret.value = (String)obj.get("value");
		ret.desc = (String)obj.get("desc");
		// color and exeType must be present, since JSON numbers arrive as Long and are unboxed and
		// narrowed to int here.
		ret.color = ((Long)obj.get("color")).intValue();
		ret.exeType = ((Long)obj.get("exeType")).intValue();
		ret.iconFile = (String)obj.get("iconFile");
		Long matching = (Long)obj.get("matchingmethod");
		// All three matching flags default to 1 when absent, unlike the zero defaults a new object
		// gets.
		ret.matchingmethod = (matching == null ? 1 : matching.intValue());
		matching = (Long)obj.get("isMatchingMethodModify");
		ret.isMatchingMethodModify = (matching == null ? 1 : matching.intValue());
		matching = (Long)obj.get("isConditionModify");
		ret.isConditionModify = (matching == null ? 1 : matching.intValue());

		JSONArray arrayParams = (JSONArray)obj.get("params");
		for (int i = 0; i < arrayParams.size(); i++){
			JSONObject paramObj = (JSONObject)arrayParams.get(i);
			ret.params.add(BrIvrParamDefine.fromJsonObject(paramObj));
		}

		JSONArray arrayJumps = (JSONArray)obj.get("jumps");
		for (int i = 0; i < arrayJumps.size(); i++){
			JSONObject jumpObj = (JSONObject)arrayJumps.get(i);
			ret.jumps.add(BrIvrJumpDefine.fromJsonObject(jumpObj));
		}
		return ret;
	}
}
