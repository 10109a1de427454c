package com.galvetix.pbx.fw;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

/**
 * functions which convert user to resource
 * and resource to user.
 */
public class ResourceMap {

	public void initialize(FwService fwsvc){
	}

	/**
	 * If the mapping leaves the user part unchanged, the original uri is returned with its
	 * parameters intact. Only a uri whose user part is followed by '@' is rebuilt as
	 * "sip:res@domain".
	 */
	public static String toResourceFromUri(String user, String companyName, String resource, String uri){
		String sipUri = SipUtil.getUri(uri);
		String tau = SipUtil.sipurlToUser(sipUri);
		String res = toResource(user, companyName, resource, tau);
		if( tau.equals(res) ) return uri;
		if (sipUri.indexOf('@')>0 ) // ->sip
			return "sip:"+res+'@'+SIPprotocol.getDomainFromUri(sipUri);
		return res;
	}
	public static String toResource(String user, String companyName, String resource, String id) {
		//check options
		String userName = id;
		String opts = null;
		// Options start at the first '&' and are cut off before the lookup. For example, "201&x"
		// looks up "201=", and if the mapped value has no '&' of its own, "&x" is added back to
		// it.
		int op = userName.indexOf('&');
		if( op>=0 ){
			opts= userName.substring(op);
			userName = userName.substring(0, op);
		}
		if (userName.equals(companyName) ) {
			return user;
		}
		String sId= userName+'=';
		int p=0;
		do {
			int k = resource.indexOf(sId, p);
			if( k<0 ) return id; //no resource?
			// the key must be at the start of a line
			if ( k == 0 || resource.charAt(k - 1) == '\n' ) {
				int e = resource.indexOf('\n',k+sId.length());
				// e is never 0 here, because the search starts past k. So e<=0 only means no
				// newline follows, and the value runs to the end of the text.
				if( e<=0 ) e=resource.length();
				String ress= StringUtil.substrTrim(resource, k+sId.length(), e);
				if( opts!=null && ress.indexOf('&')<0) ress+=opts;
				return ress;
			}
			// A match that is not at the start of a line is skipped by moving to the next line.
			// The search then starts again from there.
			k = resource.indexOf('\n',k+sId.length()); //forward at maximum one line
			if( k<0 ) return id; //no resource?
			p=k+1;
		} while(true);
	}

	/**
	 * Translates a resource back to the key written before "=resource" on its line.
	 * If no such line exists, id is returned unchanged.
	 */
	public static String fromResource(String user, String companyName, String resource, String id) {
		if (id.equals(user)) {
			return companyName;
		}
		String idc = '='+id;
		
		int lengthidc = idc.length();
		// scan id
		int k,p=0;
		while( true ){
			k=resource.indexOf(idc,p);
			if( k<0 ) return id;
			p=k+lengthidc;
			// A match counts only when the value ends the line, either at end of text or before
			// '\n' or '\r'. This stops "=20" from matching a line holding "=201".
			if( p==resource.length() ) break;
			char c =resource.charAt(p);
			if( (c=='\n') || (c=='\r')) {
				break;
			}else{
				//proceed to the next line
				p = resource.indexOf('\n', p ) ;
				if( p<0 ) return id;
				p++;
			}
		}
		// The key is everything from the start of the matched line up to the '='.
		p = resource.lastIndexOf('\n',k);
		if( p<0 ) return resource.substring(0,k);//top line
		return resource.substring(p+1,k);
	}
}
