package com.galvetix.pbx;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.PlayParam;
import com.galvetix.util.StringUtil;
import com.galvetix.util.regex.FilesRegexBatchManager;
import com.galvetix.util.regex.RegexBatchManager;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Read the <voice language> file and receive PlayParam's array
 * 
 */
public class NVLUtil {
	public final IVRService sv;
	/**
	 * One regex manager per voice language, created lazily and shared; all access is under the
	 * lock on this map.
	 */
	protected final Map hashLangRegex = new HMap(4);
	protected final Class defaultPluginClass;
	
	/**
	 * Constructor.
	 * @param sv IVRService
	 * @param defaultPluginClass Default Plugin class
	 */
	public NVLUtil(IVRService sv, Class defaultPluginClass){
		this.sv = sv;
		this.defaultPluginClass = defaultPluginClass;
	}
	
	/**
	 * Create and get FilesRegexBatch for the <voice language> directory.
	 * @param lang
	 * @return
	 */
	protected RegexBatchManager getRegexManager(String lang){
		// Check and insert happen under one lock so concurrent callers for the same language get a
		// single manager.
		synchronized(hashLangRegex){
			RegexBatchManager mgr = (RegexBatchManager)hashLangRegex.get(lang);
			if(mgr != null) return mgr;
			// Rules are read from <workDir>/<lang>/nvl/, for example "work/en/nvl/" for lang "en".
			String dir = new StringBuffer(200).append(sv.getWorkDir())
				.append("/").append(lang).append("/nvl/").toString();
			mgr = new FilesRegexBatchManager(new File(dir), "ul");
			hashLangRegex.put(lang, mgr);
			return mgr;
		}
	}
	
	/**
	 * Get nvl regex result.
	 * @param lang
	 * @param type
	 * @param src Source text
	 * @return
	 */
	public String executeRegex(String lang, String type, String src){
		return this.getRegexManager(lang).execute(type, src);
	}

	/**
	 * Get the PlayParam[] of <voice language> data.
	 * @param um UserManager
	 * @param lang VoiceLanguage directory name.
	 * @param type Type of language
	 * @param src Source text.
	 * @return
	 */
	public PlayParam[] getPlayParam(UserManager um, String lang, String type, String src){
		if(Dump.DEBUG) Dump.out.debug(lang + ";" + type + ";" + src);
		String ret = executeRegex(lang, type, src);
		if(Dump.DEBUG) Dump.out.debug(lang + ";" + type + ";" + src + ";" + ret);
		// The regex output is a sequence like "{file1}<Cls.method(arg)>{file2}"; splitting on '}'
		// and '>' leaves each token starting with '{' for a file or '<' for a plugin call.
		StringTokenizer st = new StringTokenizer(ret, "}>");
		AryLst list = new AryLst(6);
		for(;st.hasMoreTokens();){
			String s = st.nextToken().trim();
			// Tokens of one character or less, such as a bare "{" or "<", carry no name and are
			// dropped.
			if(s.length() <= 1) continue;
			if(s.startsWith("{")){//file
				String fname = s.substring(1);
				PlayParam param = new PlayParam();
				param.setFileName(fname);
				list.add(param);
			}else if(s.startsWith("<")){//plugin
				// A plugin that fails or returns null contributes nothing, and the remaining
				// tokens still play.
				PlayParam[] pp = callPlugin(um, lang, s.substring(1));
				if(pp != null){
					for(int i=0;i<pp.length;i++){
						list.add(pp[i]);
					}
				}
			}
		}
		PlayParam[] ret2 = new PlayParam[list.size()];
		list.toArray(ret2);
		return ret2;
	}
	
	private static final Class[] clsPluginParams = new Class[]{NVLUtil.class, UserManager.class, String.class, String.class};
	/**
	 * Accepts "Cls.method(param)", "method(param)" or "method"; with no class part,
	 * defaultPluginClass is used and param defaults to "".
	 */
	protected PlayParam[] callPlugin(UserManager um, String lang, String s){
		//plugin_class.method(param)
		String cls, method, param;
		int start = s.indexOf('(');
		// A '(' at index 0 is not treated as an argument list, so the whole string becomes the
		// class and method text.
		if(start > 0){
			cls = s.substring(0, start);
			//end ')'
			if(s.charAt(s.length()-1) != ')') return null;
			param = s.substring(start+1, s.length()-1);
		}else{
			cls = s;
			param = "";
		}
		int end = cls.lastIndexOf('.');
		Class ccls= defaultPluginClass;
		// Splits at the last dot, e.g. "a.b.C.m" gives class "a.b.C" and method "m".
		if(end > 0){
			String cname = StringUtil.substrTrim(cls, 0, end);
			try{
				ccls = Class.forName(cname);
			}catch(Exception e){
				return null;
			}
		}
		method = cls.substring(end+1);
		
		PlayParam[] ret;
		try{
			// Plugin methods must be public static with the signature (NVLUtil, UserManager,
			// String lang, String param) returning PlayParam[]; any reflection failure yields
			// null.
			ret = (PlayParam[])ccls.getMethod(method, clsPluginParams).invoke(null, new Object[]{this, um, lang, param});
		}catch(Exception e){
			return null;
		}
		return ret;
	}
}
