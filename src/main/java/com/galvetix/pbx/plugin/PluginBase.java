package com.galvetix.pbx.plugin;

/**
 * Base class of plugins
 */
public class PluginBase {
	
	
}
