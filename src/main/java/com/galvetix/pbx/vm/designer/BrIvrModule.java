/*
 * Holds one placed module of a flow: its type, parameters, layout and ordered outgoing jumps, with
 * JSON conversion. exec runs the module through the definition registered for its type, either as
 * a nested flow or as a script passed to the ivr. It then tests the runner's result against the
 * jumps in list order, and the first jump that matches gives the name of the next module.
 */
package com.galvetix.pbx.vm.designer;

import com.galvetix.util.StringUtilEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrIvrModule {
	public String name = "";
	public String description = "";
	public String type = "";
	public int matchingmethod = 0;
	/**
	 * Parameter names map to values; fromJsonObject casts every value to String.
	 */
	public HashMap params = new HashMap();
	public ArrayList next = new ArrayList();
	public BrIvrModuleLayout layout;
	
	public long lastModified = 0;

	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		obj.put("type", type);
		obj.put("matchingmethod", new Integer(matchingmethod));
		obj.put("name", name);
		obj.put("description", description);
		obj.put("layout", layout.toJsonObject());

		JSONObject paramsObj = new JSONObject();
		paramsObj.putAll(params);
		obj.put("params", paramsObj);

		JSONArray array = new JSONArray();
		for (int i = 0; i < next.size(); i++){
			array.add(((BrIvrModuleJump)next.get(i)).toJsonObject());
		}
		obj.put("next", array);
		
		return obj;
	}
	
	public static BrIvrModule fromJsonObject(JSONObject obj){
		BrIvrModule ret = new BrIvrModule();
		ret.type = (String)obj.get("type");
		Long match = (Long)obj.get("matchingmethod");
		// A missing matchingmethod loads as 1, regular-expression matching, while a new object
		// starts at 0.
		ret.matchingmethod = (match == null ? 1 : match.intValue());
		ret.name = (String)obj.get("name");
		ret.description = (String)obj.get("description");
		ret.layout = BrIvrModuleLayout.fromJsonObject((JSONObject)obj.get("layout"));

		JSONObject paramsObj = (JSONObject)obj.get("params");
		Object[] keys = paramsObj.keySet().toArray();
		for (int i = 0; i < keys.length; i++){
			String propName = (String)keys[i];
			String propValue = (String)paramsObj.get(propName);
			ret.params.put(propName, propValue);
		}

		JSONArray array = (JSONArray)obj.get("next");
		for (int i = 0; i < array.size(); i++){
			JSONObject nextObj = (JSONObject)array.get(i);
			ret.next.add(BrIvrModuleJump.fromJsonObject(nextObj));
		}

		return ret;
	}
	
	String exec(FlowRunner runner, String currentPropertyPrefix) throws Exception {
		
		String ret = null;

		runner.setCurrentModule(this);
		BrIvrModuleDefine moduledef = runner.getModuleDefine(type);
		if (moduledef == null){
			Dump.out.error("Unknown module type:" + type + ",Root Flow=" + runner.rootFlow.name);
			return ret;
		}
		// Nested property names get this module's name appended, e.g. prefix "main." and module
		// "menu1" give "main.menu1.".
		String newPropertyPrefix = currentPropertyPrefix + name + '.';
		runner.setCurrentPropertyPrefix(newPropertyPrefix);
		// The result is reset before running, so a module that sets no result is caught below and
		// treated as done.
		runner.setResultToRunning();

		if (BrIvrModuleDefine.TYPE_FLOW == moduledef.exeType){
			BrIvrFlow flow = runner.getFlow(moduledef.value);
			if (flow == null){
				Dump.out.error("Could not find a flow:" + moduledef.value);
				return ret;
			}
			flow.exec(runner, newPropertyPrefix);
		}else{
			runner.ivr.exec("", "runModule", moduledef.value);
		}
		
		String result = runner.getResult();
		if (result == null || result.equals(FlowRunner.RESULT_RUNNING)){
			runner.setResult(FlowRunner.RESULT_DONE);
			result = FlowRunner.RESULT_DONE;
		}
		
		// The type's jump definitions pair with this module's jumps by index, and jumps past the
		// definition's count are never tested.
		ArrayList defaultNext = moduledef.jumps;
		
		boolean doEvalExp = false;
		
		int targetMatchingMethod = this.matchingmethod;
		// When the definition fixes the matching method, its method and its jump conditions
		// replace the placed module's own.
		if (moduledef.isMatchingMethodModify == 1){
			targetMatchingMethod = moduledef.matchingmethod;
		}

		// 1: regular expression, otherwise SQL wildcard
		if (targetMatchingMethod == 1){
			doEvalExp = true;
		}else{
			doEvalExp = false;
		}
		for (int i = 0; i < next.size(); i++){
			BrIvrModuleJump jump = (BrIvrModuleJump)next.get(i);
			if (defaultNext.size() <= i){
				break;
			}
			BrIvrJumpDefine def = (BrIvrJumpDefine)defaultNext.get(i);
	
			if (doEvalExp){
	
				// compile the pattern once and cache it on the jump
				synchronized (jump) {
	
					if (null == jump.ptnCondition){
						String condStr = jump.condition;
						// use the module define's condition when it fixes the matching method
						if (moduledef.isMatchingMethodModify == 1){
							condStr = def.condition;
						}
						// An empty condition jumps at once, and no pattern is stored, so the check
						// repeats on each run.
						if (condStr.length() == 0){
							return jump.nextModuleName; 
						}

						jump.ptnCondition = Pattern.compile(condStr);
					}
				}
	
				// find() matches anywhere in the result, e.g. pattern "1" also matches result
				// "10".
				if (jump.ptnCondition.matcher(result).find()){
					return jump.nextModuleName; 
				}
			} else {
				String condStr = jump.condition;
				if (moduledef.isMatchingMethodModify == 1){
					condStr = def.condition;
				}
				if (StringUtilEx.matchSqlWildcardString(result, condStr)){
					return jump.nextModuleName;
				}
			}
		}
		
		// Null comes back when no jump matches or when the type or flow is unknown, and that null
		// ends the calling flow's walk.
		return ret;
	}
}
