/*
 * Builds and holds a fixed array of telephone channels from a Properties object, and keeps a
 * separate stock list that callers push telephones into and take them out of. initialize() reads
 * linecount, workdir and classname, creates each line by reflection, and calls its init() with
 * per-line properties and this provider. A CoreTelephone's init() then asks
 * getDefaultTelephoneEventManager() for its fallback manager.
 */
package com.galvetix.tel;

import com.galvetix.lite.Lst;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;

import java.util.HashMap;
import java.util.Properties;

/**
 * This is a temperary class.
 * 
 *
 */
public class Provider {
	/**
	 * Stays null until initialize() gets past the count checks; entries stay null for lines whose
	 * creation failed.
	 */
	private TelephoneInterface[] tel = null;
	private Properties pr = null;
	private HashMap hash = new HashMap();
	
	//  save all the telephone instance
	protected Lst lstStock = new Lst();
	
	public static boolean DEBUG_STOCK = false;
	
	public void pushStock(TelephoneInterface ti){
		// The lock covers both the duplicate check and the add; a telephone already in stock is
		// logged with a stack trace and not added again.
		synchronized(lstStock){
    		if(lstStock.containsIdentified(ti)==false) lstStock.add(ti);
    		else Dump.out.error("! already in stock "+ti, new TraceMethodCalls());
    	}
    	if(DEBUG_STOCK && Dump.DEBUG)
    		Dump.out.debug("tel push stock !!"+lstStock.size());
	}
	
	public TelephoneInterface getStock(){
		TelephoneInterface ti = null;
		synchronized(lstStock){
			// Takes from the front, so telephones come out in the order they were pushed; returns
			// null when the stock is empty.
			if(lstStock.size()>0) ti = (TelephoneInterface)lstStock.removeFirst();
		}
    	if(DEBUG_STOCK && Dump.DEBUG)
    		Dump.out.debug("tel get stock !!"+ti);
    	
    	return ti;
	}
	public int getStockCount(){
		return lstStock.size();
	}
	
	
	public Provider(Properties pr) throws Exception{
		initialize(pr);
	}
	
	/**
	 * Leaves tel null, so getChannelCount() is 0 and getTelephone() returns null until
	 * initialize() runs.
	 */
	protected Provider(){
		// no initialize
		pr = null;
	}

	public Properties getProperties(){
		return pr;
	}

	public int getChannelCount(){
		if(tel==null) return 0;
		return tel.length;
	}
	public TelephoneInterface getTelephone( int nChannel ){
		if( tel == null ) return null;
		// Out-of-range indexes return null, as do lines whose creation failed.
		if(tel.length>nChannel && nChannel>=0) return tel[nChannel];
		else return null;
	}
	
	protected TelephoneInterface createNewTelephone( Properties prop )
		throws IllegalStateException,
			   ClassNotFoundException,
			   InstantiationException,
			   IllegalAccessException{
		String classname = prop.getProperty("classname");
		if(classname == null){
			throw new IllegalStateException("classname not found prop: "+prop );
		}else{
			// Needs an accessible no-argument constructor; a class that is not a
			// TelephoneInterface fails with ClassCastException, which initialize() catches with
			// the other failures.
			TelephoneInterface tel = (TelephoneInterface)(Class.forName(classname).newInstance());
			tel.init(prop,this);
			return tel;
		}
	}
	
	public void closeAllTelephone(){
		if(tel==null) return;
		for(int idx=0;idx<tel.length;idx++){
			// lines that failed to initialize are left null
			if(tel[idx]!=null) tel[idx].close();
		}
		// The stock is emptied without close() being called on its entries here.
		lstStock.clear();
	}
	
	public void close(){
		
	}
	
	protected int initialize( Properties pr )
		throws Exception{
		
		// Repeat calls return the existing count without reading the properties again.
		if(tel!=null) return getChannelCount();

		// pr is stored before validation, so getProperties() returns it even when the count is bad
		// and no lines exist.
		this.pr = pr;
		
		if(Dump.DEBUG) Dump.out.debug("com.galvetix.phone.Provider ..initialize "+pr);
		String strCount = pr.getProperty("linecount");
		String workdir = pr.getProperty("workdir");

		int nCount = -1;
		try{
			nCount = StringUtil.parseInt(strCount);
		}catch(Throwable e){
			Dump.out.error("com.galvetix.phone.Provider ..initialize error");
			Dump.out.error("", e);
			return 0;
		}

		// Zero or negative counts, like unparsable ones, create no lines and return 0.
		if( nCount <= 0 ){
			Dump.out.error("com.galvetix.phone.Provider ..initialize error count = "+nCount);
			return 0;
		}

		tel = new TelephoneInterface[nCount];

		for( int i = 0; i < tel.length; i ++ ){
			// Only workdir and classname reach each line; other provider keys are not passed on. A
			// missing workdir makes Properties.put reject the null value, which also leaves that
			// line null.
			Properties prop = new Properties();
			try{
				// Each line gets its own Properties holding workdir and the provider's "classname";
				// if createNewTelephone() fails, the catch below leaves that slot null.
				prop.put("workdir",workdir);
				String classname = pr.getProperty("classname");
				if(classname!=null) prop.put("classname",classname);
				tel[i] = createNewTelephone(prop);
			}catch(Throwable th){
				Dump.out.error("com.galvetix.phone.Provider ..initialize error line"+(i+1));
				Dump.out.error("",th);
			}
		}

		// Returns the configured count even when some lines failed to be created.
		return nCount;
	}

	public TelephoneEventManager getDefaultTelephoneEventManager(){
		// Each call returns a new manager, so telephones do not share one.
		return new SimpleTelephoneEventManager();
	}
}
