/*
 * Builds a text dump of the threads in the calling thread's group and its subgroups: one line per
 * thread from Thread.toString, then up to 20 of its stack frames, each prefixed with "--".
 */
package com.galvetix.pbxadmin.management.plugin.debug;

import com.galvetix.net.sip.management.ManagementThread;

public class dump_threads extends ManagementThread {

    @Override
    public String pluginMain(String[] param) throws Exception {
        Thread t = Thread.currentThread();
        ThreadGroup tg = t.getThreadGroup();
        int count = tg.activeCount();
        
        Thread[] list = new Thread[count];
        
        // enumerate returns how many slots it filled, which can be fewer than the activeCount
        // estimate, so count is reset to keep the loop off empty slots.
        count = tg.enumerate(list);
        
        StringBuffer result = new StringBuffer(count *40); 
        for (int i=0; i<count; i++) {
        	Thread t1 = list[i];
        	result.append(t1.toString());
        	result.append("\n");
        		StackTraceElement[] stack = t1.getStackTrace();
        		
                // at most 20 frames per thread
                for (int j = 0; 
                     j <  Math.min(stack.length, 20); 
                     j++) {
                	result.append("--"+stack[j].toString()+"\n");
                }
        	
        } 
        
        return result.toString();
        
    }
}
