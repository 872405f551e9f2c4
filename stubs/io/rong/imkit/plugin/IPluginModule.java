// Stand-in for the RongCloud IM SDK (not served by any registry): a plugin of the input extension.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
