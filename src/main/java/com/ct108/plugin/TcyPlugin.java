package com.ct108.plugin;

/**
 * The game's plugin, as the SDKs reach it through TcyPluginWrapper.getPlugin().
 */
public class TcyPlugin {
	/**
	 * TcyPluginWrapper holds one instance, created with an empty PluginContext.
	 */
	public PluginContext pluginContext;

	public TcyPlugin(PluginContext pluginContext) {
		this.pluginContext = pluginContext;
	}
}
