/*
 * Builds the prompts that speak a user's name: a recorded name file if one exists, else the name
 * property spelled through the char rules, else the raw parameter.
 */
package com.galvetix.pbx;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.PlayParam;

import java.io.File;

public class NVLDefaultPlugin {
	public static boolean READ_NAME = true;
	/**
	 * Its parameter list matches the one callPlugin looks up by reflection.
	 */
	public static PlayParam[] name(NVLUtil util, UserManager um, String lang, String param){
	    UserInfo info = um.getUserInfo(param);
	    if(info != null){
	        //for the over write name file
		    File f = new File(info.getNameFileName());
		    if(f.isFile()){
		    	PlayParam p = new PlayParam();
		    	p.setFileName(f.getAbsolutePath());
		    	return new PlayParam[]{p};
		    }
		    
		    if(READ_NAME){
		    	//read name from the "name" property
		        String name = info.getProperty("name", "");
	        	if(name.length() > 0){
        			PlayParam[] pp = util.getPlayParam(um, lang, "char", name);
        			// The spelled name is used only if at least one of its files exists; otherwise
        			// it falls through to spelling the parameter.
        			for(int i=0;i<pp.length;i++){
			    		f = new File(pp[i].getFileName());
			    		if(f.isFile()) return pp;
			    	}
	        	}
    	    }
	    }
	    return util.getPlayParam(um, lang, "char", param);
	}
}
