/*
 * Carries the settings for one play request: a text or a file path, a type of TYPE_AUDIO (the
 * default) or TYPE_DTMF, a pointer starting at 0, and a preventClear flag starting true. It only
 * stores and returns these values.
 */
package com.galvetix.tel;

public class PlayParam{

	protected String strText = null;
	protected String strFileName = null;
	protected byte type = TYPE_AUDIO;
	public final static byte TYPE_AUDIO = 0;
	public final static byte TYPE_DTMF = 1;
	protected boolean preventClear = true;
	protected int pointer = 0;
	
	public void setText(String text)
	{
		strText = text;
	}
	
	public void setFileName(String path)
	{
		strFileName = path;
	}
	
	/**
	 * Returns the target file.
	 * @return Path and filename of the target file
	 */
	public String getFileName()
	{
		return strFileName;
	}
	
	public String getText()
	{
		return strText;
	}
	
	
	public void setType(byte type)
	{
		this.type = type;
	}
	
	public byte getType()
	{
		return this.type;
	}
	
	public void setPointer(int i){
		this.pointer = i;
	}

	public int getPointer(){
		return this.pointer;
	}
	
	
	public boolean getPreventClear(){return this.preventClear;}
	public void setPreventClear(boolean val){this.preventClear = val;}
	

}
