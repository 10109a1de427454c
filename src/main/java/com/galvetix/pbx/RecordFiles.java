/*
 * Collects recorded audio chunk files with their total byte count, and joins them into one file.
 */
package com.galvetix.pbx;

import com.galvetix.lite.AryLst;
import com.galvetix.tel.sip.RtpUtil;
import com.galvetix.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class RecordFiles{
	protected AryLst vec;
	protected int size;

	public RecordFiles() {
		vec = new AryLst();
		size = 0;
	}

	public void add(File file){
		vec.add(file);
		// This byte total is what recordedTimemillis converts to a duration.
		size += file.length();
	}
	
	public int totalsize(){
		return size;
	}
	
	public long recordedTimemillis(){
		return RtpUtil.byteCountToTime(size);
	}
	
	public AryLst getList(){
		return vec;
	}
	
	public void clear(){
		size = 0;
		for(int i=0;i<vec.size();i++){
			((File)vec.get(i)).delete();
		}
		vec.clear();
	}
	
	public void storeFile(File file) throws IOException{
		// Any old target is removed first; after joining, clear deletes the chunks and resets the
		// count.
		if(file.exists()) file.delete();
		
		File[] files = new File[vec.size()];
		vec.toArray(files);
		FileUtil.joinFile(file, files);
		clear();
	}
	
}
