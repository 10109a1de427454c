/*
 * Creates and removes a TCP port mapping on the NAT router so the admin web port can be reached
 * from outside, and shows the current external address and port. exec dispatches on the
 * "operation" parameter to makePortMapping or deletePortMapping. All of them share static state:
 * routerCtrl, apExternal, dateExpires and one lease timer task, guarded by locks on
 * PbxPortMap.class. A successful mapping writes its external port to a file so that initStatic can
 * remove a leftover mapping at the next start. The timer task removes the mapping when its lease
 * ends.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.net.AddrPort;
import com.galvetix.net.PortMap;
import com.galvetix.net.RouterCtrl;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * NAT(UPnP)
 */
public class PbxPortMap extends PbxAdminBase
{
	/**
	 * Shared by all requests and the timer task; non-null only while a mapping may exist, and
	 * required by deletePortMapping(int).
	 */
	public static RouterCtrl	routerCtrl = null;
	public String externaladdr = null;
	public int externalport = 0;

	public String gwaddress="";

    /**
     * Time at which ReleaseTimerTask is scheduled to run; replaceExpiresTime formats it for the
     * page.
     */
    public static Date dateExpires = null;
	/**
	 * External address and port of the current mapping, or null when none is known.
	 */
	public static AddrPort apExternal = null;

	public static int PUBLIC_PORT			= 8080;
	public static int SEC_LEASE_DURATION 	= 60*60;
	public static int MAX_PORT_SEARCH 		= 16;
	public static boolean USE_MULTICAST 	= true;
	public static int WAIT_RETRY_MILLS		= 1 * 1000;
	public static int MAX_RETRY 			= 1;

	public PbxPortMap () {
		setCheckScope();
		topic_number = 0;
	}

	public void setCheckScope (){
		setCheckScope( "adminscope" );
		setCheckScope( "userscope" );
	}

    /**
     * Now plus the lease length, in milliseconds: 3600 * 1000 = 3,600,000 ms, so one hour ahead
     * with the default lease.
     */
    public Date getExpires() {
		long now = System.currentTimeMillis();
		now += (SEC_LEASE_DURATION * 1000);
        return new Date(now);
	}

    /**
     * One timer shared by every instance, so at most one pending release task is kept, held in
     * task.
     */
    public static Timer timer = new Timer();
    public static TimerTask task = null;

	protected boolean exec() throws IOException
	{
		if (false == checkAccess((short) 0))
			return false;

		// A message set before exec runs ends processing here, so no map or unmap is attempted.
		if (message.length() > 0)
		{
			return true;
		}
		else if (systemmessage.length() > 0)
		{
			message = systemmessage;
			return true;
		}

		String operation = getParam( "operation", null );

		if ( "map".equals(operation) )
		{
			gwaddress = getParam("gwaddress", "");
			InetAddress gatewayaddress = null;
			if (gwaddress.length() > 0)
				gatewayaddress = InetAddress.getByName(gwaddress);

			// 次回起動時にも使えるようにセットする
			Properties prop = new Properties();
			prop.setProperty("sipadmin.gwaddress", gwaddress);
			SipAdminBase.addProperties( prop );

			makePortMapping(gatewayaddress);

			synchronized( PbxPortMap.class )
			{
				if (apExternal == null)
				{
					message = getMessage("com.galvetix.pbxadmin.web.PbxPortMap.MAPPING_FAIL");
					SystemLog.out.error( SystemLog.PORT_MAPPING_FAILED + " - " + getLogStringNonUser() );
				}
				else
				{
					externaladdr = StringUtil.removeHeadChars( apExternal.szAddr, '/' );
					externalport = apExternal.port;

					// This local variable shadows the field message, so a successful mapping
					// leaves the page message unchanged.
					String message = SystemLog.PORT_MAPPING_SUCCEEDED;
					message = StringUtil.replace( message, "$IPADDR$", externaladdr );
					message = StringUtil.replace( message, "$PORT$", String.valueOf(externalport) );
					SystemLog.out.info( message + " - " + getLogStringNonUser() );

					savePort( externalport );
				}
			}
		}
		else if ("unmap".equals(operation))
		{
			if (routerCtrl != null)
			{
				// Static state is cleared only on success; on failure the still-known mapping is
				// shown along with the failure message.
				if ( deletePortMapping() )
				{
					routerCtrl = null;
					apExternal = null;

					SystemLog.out.info( SystemLog.PORT_MAPPING_REMOVED + " - " + getLogStringNonUser() );
				}
				else
				{
					synchronized( PbxPortMap.class )
					{
						if (apExternal != null)
						{
							externaladdr = StringUtil.removeHeadChars( apExternal.szAddr, '/' );
							externalport = apExternal.port;

							SystemLog.out.info( SystemLog.PORT_UNMAPPING_FAILED + " - " + getLogStringNonUser() );
							message = getMessage("com.galvetix.pbxadmin.web.PbxPortMap.UNMAPPING_FAIL");
						}
					}
				}
			}
		}
		else
		{
			synchronized( PbxPortMap.class )
			{
				if (apExternal != null)
				{
					externaladdr = StringUtil.removeHeadChars( apExternal.szAddr, '/' );
					externalport = apExternal.port;
				}
			}
		}

		// Reloaded from the stored properties, so the form shows the saved gateway after any
		// operation.
		gwaddress = SipAdminBase.getCurrentProperty("sipadmin.gwaddress", "");
		return true;
	}

	/**
	 * Replaces the first pair of '$' marks with dateExpires formatted by the pattern between them,
	 * e.g. "until $HH:mm$" becomes "until 14:30". The string is returned unchanged when there is
	 * no '$', no closing '$' or no expiry date.
	 */
	public String replaceExpiresTime( String s )
	{
		synchronized( PbxPortMap.class )
		{
			String ret = "";

			int start = s.indexOf('$');
			if (start < 0 || dateExpires == null)
			{
				return s;
			}

			int end = s.indexOf('$', start + 1);
			if (end < 0)
			{
				return s;
			}

			String format = s.substring(start+1, end);
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(format, new java.util.Locale(slang, "", ""));
			ret = s.substring(0, start) + df.format( dateExpires ) + s.substring(end+1);
			return ret;
		}
	}

	public void makePortMapping( InetAddress gatewayaddress ) throws IOException
	{
		synchronized( PbxPortMap.class )
		{
			try
			{
				// The local server port of this request becomes the internal side of the mapping.
				int serverPort = getRequest().getServerPort();

				if (routerCtrl == null)
				{
					routerCtrl = newRouterCtrl( gatewayaddress );
				}

				InetAddress	internaladdr = routerCtrl.getClientPrivateAddress();
				// Asks for PUBLIC_PORT with MAX_PORT_SEARCH as the search setting; the port
				// actually granted comes back in portmap.portEx.
				PortMap portmap = routerCtrl.makePortMapping(
					null, "TCP", PUBLIC_PORT, MAX_PORT_SEARCH,
					new AddrPort(internaladdr, serverPort), SEC_LEASE_DURATION);

				routerCtrl.getGatewayAddress();
				if (portmap != null)
				{
					apExternal = new AddrPort(routerCtrl.getExternalAddress(), portmap.portEx );
					
					// Cancelling the earlier task before scheduling a new one keeps a single
					// release pending for the latest lease.
					if (task != null)
						task.cancel();
		    		task = new PbxPortMap.ReleaseTimerTask();
                    dateExpires = getExpires();
		    		timer.schedule(task, dateExpires);
				}
				else
				{
					routerCtrl = null;
					apExternal = null;
				}
			}
			catch(Exception e)
			{
				// Any failure drops the router controller and the mapping, so the next map request
				// starts over with a new RouterCtrl.
				routerCtrl = null;
				Dump.out.error("", e);
				apExternal = null;
			}
		}
	}

	private static RouterCtrl newRouterCtrl(InetAddress gatewayaddress)
	{
		RouterCtrl _routerCtrl = new RouterCtrl();

		_routerCtrl.setUseMulticast(USE_MULTICAST);
		_routerCtrl.setGetDefaultGatewayAuto(gatewayaddress == null);
		_routerCtrl.setMaxRetryTimeOut(MAX_RETRY);
		_routerCtrl.setWaitTimeRetryTimeOut(WAIT_RETRY_MILLS);

		_routerCtrl.init(gatewayaddress);
		return _routerCtrl;
	}

	/**
	 * Removes the current mapping, using the granted external port if known, else PUBLIC_PORT. The
	 * pending release task is cancelled only when the router confirms the deletion.
	 */
	public static boolean deletePortMapping() throws IOException
	{
		synchronized( PbxPortMap.class )
		{
			boolean delete = false;

			if (routerCtrl != null)
			{
				int portMappingPort = PUBLIC_PORT;
				if (apExternal != null)
					portMappingPort = apExternal.port;

				delete = deletePortMapping( portMappingPort );
			}

			if (delete)
			{
				if (task != null)
					task.cancel();
			}

			return delete;
		}
	}

	/**
	 * Deletes the saved-port file before asking the router, whatever the router's answer.
	 * routerCtrl must be non-null here.
	 */
	public static boolean deletePortMapping( int portMappingPort )
		throws IOException
	{
		synchronized( PbxPortMap.class )
		{
			File f = new File(getMappedPort());
			f.delete();
			return (routerCtrl.deletePortMapping("TCP", portMappingPort));
		}
	}

	public static String getMappedPort()
	{
		return getSettingRootDir() + "/etc/mappedport.dat";
	}

	/**
	 * At startup, removes a mapping left by an earlier run, using the saved port and an
	 * auto-detected gateway. The controller is reset to null afterwards, so no mapping counts as
	 * active.
	 */
	public static void initStatic()
	{
		try
		{
			File file = new File( getMappedPort() );
			if (!file.isFile())
				return;

			String ports = IOUtil.readStringFromFile( file, "UTF8" );
			int port = StringUtil.toInt( ports, -1 );
			if (port > 0)
			{
				routerCtrl = newRouterCtrl(null);
				if ( deletePortMapping(port) )
				{
					SystemLog.out.info( SystemLog.PORT_MAPPING_REMOVED );
				}
				else
				{
					SystemLog.out.info( SystemLog.PORT_UNMAPPING_FAILED );
				}

				routerCtrl = null;
			}
		}
		catch(IOException e){
			Dump.out.error("", e);
		}
	}

	public static void uninitStatic()
	{
		try
		{
			if (routerCtrl != null)
			{
				if ( deletePortMapping() )
				{
					SystemLog.out.info( SystemLog.PORT_MAPPING_REMOVED );
				}
				else
				{
					SystemLog.out.info( SystemLog.PORT_UNMAPPING_FAILED );
				}
			}
		}
		catch(IOException e){
			Dump.out.error("", e);
		}
	}

	/**
	 * Stores the port as UTF-8 text; write errors are logged and not passed on.
	 */
	public static void savePort( int port )
	{
		try
		{
			synchronized( PbxPortMap.class )
			{
				IOUtil.writeStringToFile( new File(getMappedPort()), String.valueOf(port), "UTF8" );
			}
		}
		catch(Exception ex){
			Dump.out.error("", ex);
		}
	}

	/**
	 * Runs once when the lease time is reached and removes the mapping. apExternal is cleared even
	 * if the router deletion fails.
	 */
	static class ReleaseTimerTask extends TimerTask
	{
		public void run()
		{
			try
			{
				if (routerCtrl != null)
				{
					if ( deletePortMapping() )
					{
						SystemLog.out.info( SystemLog.PORT_MAPPING_REMOVED );
					}
					else
					{
						SystemLog.out.info( SystemLog.PORT_UNMAPPING_FAILED );
					}
				}

				synchronized( PbxPortMap.class )
				{
					apExternal = null;
				}
			}
			catch(Throwable t)
			{
				try
				{
					Dump.out.error("", t);
				}
				catch(Throwable tt)
				{
				}
			}
		}
	}
}
