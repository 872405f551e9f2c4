// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// what is recorded of an installed plugin.
package com.qihoo360.replugin.model;

public class PluginInfo {

	private final String name;
	private final String path;

	public PluginInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " " + path;
	}
}
