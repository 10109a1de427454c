/*
 * Registers a dialer type and a dialer property once at class load, and otherwise leaves agent
 * management to the parent class unchanged.
 */
package com.galvetix.cti;

import com.galvetix.jdbc.ConnectionManager;
import com.galvetix.pbx.callcenter.AgentManager;
import com.galvetix.pbx.callcenter.PredictiveDialer;
import com.galvetix.pbxconsole.StatusBoard;

import java.util.Hashtable;
import java.util.Properties;

public class CtiAgentManager extends AgentManager {
	public ConnectionManager cm;
	
	public static int DEFAULT_INTERVAL = 2;
	public static boolean USE_PAGE     = true;
	
	private static Hashtable hmDialerType	= new Hashtable();
	private static final Properties propAcd	= new Properties();
	private static final Properties propDialer	= new Properties();
	static{
		// Maps the type name "predictive" to the dialer class itself, not to an instance.
		hmDialerType.put("predictive", PredictiveDialer.class );

		propDialer.setProperty("page", String.valueOf(USE_PAGE));
	}
	
	@Override
	public void init( Properties cfg, StatusBoard sb ) {
		super.init(cfg, sb );
	}
}
