/*
 * Packs two PhoneActions into one of type MULTIPLE_ACTIONS and unpacks it again. Each packed entry
 * becomes "type:action" in the action string, and its attrib goes into a parallel attrib string;
 * entries are joined by '/'. Any '/' inside text is escaped to "&#&" first and restored after
 * splitting. An input already of the multiple type is appended as it is, so repeated toMultiple
 * calls grow one list.
 */
package com.galvetix.pbx.fw.stack;

import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.util.StringUtil;

public class PhoneActionUtil {

	public static final int MULTIPLE_ACTIONS=68584753;
	public static final char SEPARATOR='/';
	public static int MAX_SIZE=500;

	/*
	 * pre condition : inside (length of PhoneAction) < MAX_SIZE
	 */
	public static PhoneAction toMultiple(PhoneAction p1, PhoneAction p2){
		String head1=p1.action==null?"":p1.action;
		String head2=p2.action==null?"":p2.action;

		//Confirm with in two PhoneAction size
		if(head1.length()+p1.attrib.length()+head2.length()+p2.attrib.length()>MAX_SIZE){
			return null;
		}

		PhoneAction act=new PhoneAction();
		act.type=MULTIPLE_ACTIONS;

		//conpose head part of PhoneAction
		if(p1.type==MULTIPLE_ACTIONS){
			act.action=head1+SEPARATOR;
			act.attrib=p1.attrib+SEPARATOR;
		}else{
			act.action=new StringBuilder(head1.length()+8)
								.append(p1.type).append(':').append(escape(head1)).append(SEPARATOR).toString();
			act.attrib=escape(p1.attrib)+SEPARATOR;
		}
		if(p2.type==MULTIPLE_ACTIONS){
			act.action=act.action+head2;
			act.attrib=act.attrib+p2.attrib;
		}else{
			act.action=act.action+new StringBuilder(head2.length()+8)
								.append(p2.type).append(':').append(escape(head2)).toString();
			act.attrib=act.attrib+escape(p2.attrib);
		}
		return act;
	}

	public static PhoneAction[] fromMultiple(PhoneAction multi){
		if(multi.type!=MULTIPLE_ACTIONS){
			return new PhoneAction[]{multi};
		}

		String[] action=StringUtil.separateToArray(multi.action,SEPARATOR);
		String[] attrib=StringUtil.separateToArray(multi.attrib,SEPARATOR);
		PhoneAction[] act=new PhoneAction[action.length];
		for(int i=0;i<act.length;i++){
			act[i]=new PhoneAction();
			// The type is the text before ':', or -1 if it is not numeric; attribs pair with
			// actions by position.
			act[i].type=StringUtil.toInt(StringUtil.getLeft(action[i],":"),-1);
			act[i].action=unescape(StringUtil.getRight(action[i],":"));
			act[i].attrib=unescape(attrib[i]);
		}
		return act;
	}

	public static String escape(String str){
		if(str.indexOf(SEPARATOR)<0){
			return str;
		}

		return StringUtil.replace(str,"/","&#&");//with '&#&' by short string
	}

	public static String unescape(String str){
		if(str.indexOf("&#&")<0){
			return str;
		}

		return StringUtil.replace(str,"&#&","/");
	}


	public static void main(String[] args){
		System.out.println("%47");
	}

	public static String toString(PhoneAction pa){
		StringBuilder sb=new StringBuilder();
		sb.append(pa.type).append(',').append(pa.action).append(',').append(pa.attrib);
		return sb.toString();
	}
}
