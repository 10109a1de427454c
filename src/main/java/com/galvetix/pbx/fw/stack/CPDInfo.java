/*
 * Holds one string id, fixed at construction in a final field.
 */
package com.galvetix.pbx.fw.stack;

public class CPDInfo {
	public final String id;
	public CPDInfo(String id){
		this.id=id;
	}
}
