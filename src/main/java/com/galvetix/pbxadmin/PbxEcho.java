/*
 * Writes every request parameter back to the response as HTML-escaped name=value lines joined by
 * <br>, encoded as UTF8. It then flushes and closes the output stream.
 */
package com.galvetix.pbxadmin;

import com.galvetix.util.HtmlUtil;
import com.galvetix.web.ScopeBean;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public class PbxEcho extends ScopeBean {

	public static String ENCODE	= "UTF8";
	
	protected boolean exec() throws IOException
	{
		Enumeration e= getRequest().getParameterNames();
		OutputStream os	= getResponse().getOutputStream();
		while(e.hasMoreElements())
		{
			String name		= String.valueOf(e.nextElement());
			// Passes "?" to getParam as the default value.
			String value	= getParam(name,"?");
			os.write((HtmlUtil.escape(name)+ "=" + HtmlUtil.escape(value) + "<br>").getBytes(ENCODE));
		}
		os.flush();
		os.close();
		return false;
	}
	public static void main(String[] args)
	{
	}
}
