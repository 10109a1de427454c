/*
 * Holds an ordered list of flows and converts it to and from a JSON object with one "flows" array,
 * each element handled by BrIvrFlow's own conversion.
 */
package com.galvetix.pbx.vm.designer;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrIvrFlowList {
	public ArrayList flows = new ArrayList();
	public BrIvrFlowList(){
	}
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < flows.size(); i++){
			BrIvrFlow flow = (BrIvrFlow)flows.get(i);
			array.add(flow.toJsonObject());
		}
		obj.put("flows", array);
		
		return obj;
	}
	public static BrIvrFlowList fromJsonObject(JSONObject obj){
		BrIvrFlowList ret = new BrIvrFlowList();
		// The "flows" key must be present, because its size is read directly.
		JSONArray array = (JSONArray)obj.get("flows");
		for (int i = 0; i < array.size(); i++){
			JSONObject flowObj = (JSONObject)array.get(i);
			ret.flows.add(BrIvrFlow.fromJsonObject(flowObj));
		}
		return ret;
	}
}
