/*
 * Holds one call flow: a map of named modules, the name of the start module, a result template and
 * an optional post-call action, with conversion to and from JSON. exec walks the modules from
 * start, and each module returns the name of the next one. The walk stops when no name comes back
 * or no module has that name. While it runs, the runner's current flow and flow property prefix
 * are switched to this flow, and they are restored in a finally block, even when a module throws.
 */
package com.galvetix.pbx.vm.designer;

import com.galvetix.util.FileUtil;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class BrIvrFlow {
	public String name = "";
	public String desc = "";
	public String start = "";
	/**
	 * Keyed by module name; start and every jump target name refer to these keys.
	 */
	public HashMap modules = new HashMap();
	public String resultValue = "";
	public String postCallAction = "";
	public BrIvrFlowLayout layout = new BrIvrFlowLayout();
	
	public long lastModified = 0;
	
	public static final String NOTE_PREFIX = "@ivr_flow_";
	
	public static String ENCODE_NOTENAME = "UTF8";
	
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		obj.put("name", name);
		obj.put("desc", desc);
		obj.put("start", start);
		obj.put("postCallAction", postCallAction);
		obj.put("resultValue", resultValue);
		obj.put("layout", layout.toJsonObject());
		JSONObject modulesObj = new JSONObject();
		Object[] keys = modules.keySet().toArray();
		for (int i = 0; i < keys.length; i++){
			String moduleName = (String)keys[i];
			BrIvrModule module = (BrIvrModule)modules.get(moduleName);
			modulesObj.put(moduleName, module.toJsonObject());
		}
		obj.put("modules", modulesObj);
		return obj;
	}
	
	public static BrIvrFlow fromJsonObject(JSONObject obj){
		BrIvrFlow ret = new BrIvrFlow();
		ret.name = (String)obj.get("name");
		ret.desc = (String)obj.get("desc");
		ret.start = (String)obj.get("start");
		ret.postCallAction = (String)obj.get("postCallAction");
		ret.resultValue = (String)obj.get("resultValue");
		ret.layout = BrIvrFlowLayout.fromJsonObject((JSONObject)obj.get("layout"));
		JSONObject modulesObj = (JSONObject)obj.get("modules");
		Object[] keys = modulesObj.keySet().toArray();
		for (int i = 0; i < keys.length; i++){
			String moduleName = (String)keys[i];
			JSONObject moduleObj = (JSONObject)modulesObj.get(moduleName);
			
			synchronized (ret.modules) {
				ret.modules.put(moduleName, BrIvrModule.fromJsonObject(moduleObj));
			}
		}
		return ret;
	}

	/**
	 * Builds the stored name by encoding the flow name with ENCODE_NOTENAME and putting
	 * NOTE_PREFIX in front of the encoded text.
	 */
	public static String toNoteName(String flowName){
		String enc = FileUtil.encodeFileName(flowName, BrIvrFlow.ENCODE_NOTENAME);
		return NOTE_PREFIX + enc;
	}
	
	public void exec(FlowRunner runner, String currentPropertyPrefix) throws Exception {
		
		BrIvrFlow oldFlow = null;
		String oldFlowPropertyPrefix = "";
		// The values returned here are kept and handed back to the same setters in the finally
		// block, so the caller's flow state is put back after this flow ends.
		oldFlow = runner.setCurrentFlow(this);
		oldFlowPropertyPrefix = runner.setCurrentFlowPropertyPrefix(currentPropertyPrefix);

		try {
			BrIvrModule nextModule = null;
			synchronized (modules) {
				nextModule = (BrIvrModule)modules.get(start);
			}
	
			while (nextModule != null) {
				String nextName = nextModule.exec(runner, currentPropertyPrefix);
				nextModule = null;
				// A null or empty name ends the walk, and so does a name missing from the map,
				// since the lookup then gives null.
				if (nextName != null && nextName.length() > 0) {
					nextModule = (BrIvrModule)modules.get(nextName);
				}
			}
		} finally {
	
			// set to the caller's prefix
			runner.setCurrentPropertyPrefix(currentPropertyPrefix);
			runner.setCurrentFlowPropertyPrefix(oldFlowPropertyPrefix);
	
			try {
				// Property references in resultValue are expanded into the caller's result; if
				// expansion throws, the raw template is used instead.
				runner.setResult(runner.replaceWithPropertiesAndResults(resultValue));
			} catch (Exception e) {
				runner.setResult(resultValue);
			}
	
			if (postCallAction != null) {
				// The last dot splits the action into two arguments for the ivr, e.g. "a.b.c"
				// gives "a.b" and "c". With no dot, or a dot only at index 0, nothing runs.
				// Failures are logged so the current flow is still restored.
				int pos = postCallAction.lastIndexOf('.');
				if (pos > 0) {
					try {
						runner.ivr.exec(postCallAction.substring(0, pos),
								postCallAction.substring(pos + 1), "");
					} catch (Exception e) {
						Dump.out.error("", e);
					}
				}
			}
	
			runner.setCurrentFlow(oldFlow);
		}
	}
	
	public BrIvrModule getModule(String moduleName){
		BrIvrModule ret = null;
		synchronized(modules){
			ret = (BrIvrModule)modules.get(moduleName);
		}
		return ret;
	}
}
