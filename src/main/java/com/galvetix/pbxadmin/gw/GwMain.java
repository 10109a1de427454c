/*
 * Base page for gateway settings pages, requiring GW_SCOPE. read loads the properties file into p,
 * or an empty set when it is missing. save merges each request parameter except "operation" into
 * the stored file; subclasses change what is stored by overriding makePropFromParam.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class GwMain extends GwBase {

	public Properties p = null;

	public GwMain() {
		setCheckScope(GW_SCOPE);
	}
	
	protected Properties makePropFromParam(Properties p) {
		if (p==null) p = new Properties();

		Set stEntries = this.getParams().entrySet();
		for(Iterator it = stEntries.iterator(); it.hasNext();) {
			Map.Entry setEntry = (Map.Entry)it.next();
			String name = (String)setEntry.getKey();
			// The form's operation value is excluded so it is not persisted as a setting.
			if ("operation".equals(name)) continue;
			Object data = setEntry.getValue();
			if (data instanceof String[]) {
				String[] sa = (String[])data;
				// Only the first value of a multi-valued parameter is stored; empty arrays are
				// skipped.
				if (sa.length>0) {
					p.setProperty(name, sa[0]);
				}
			} else if (data instanceof String) {
				p.setProperty(name, (String)data);
			}
		}

		// Null here, meaning no file and no parameters, makes save write nothing and set no
		// message.
		if (p.size()==0) {
			return null;
		}
		
		return p;
	}
	
    public void read() throws IOException {
    	p = UserManager.faccess.loadPropertiesNullIfNotExist(this.propertiespath);
    	if (p == null) {
    		p = new Properties();
    	}
    }

    public void save() throws IOException {
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(this.propertiespath);

		p = makePropFromParam(p);
		
		if (null != p) {
			UserManager.faccess.saveProperties(this.propertiespath, p, "");
			message = messageSaved();
		}
    }
    
    /**
     * Default actions that only return true; subclasses such as GwMaintenance override exec to add
     * their own operations.
     */
    public boolean create() throws IOException {
        return true;
    }
    
    protected void del() throws IOException {
    }
    
    public boolean back() throws IOException {
    	return true;
    }
}
