// Stand-in for the RongCloud IM SDK (not served by any registry): the image-sending plugin.
package io.rong.imkit.plugin;

public class ImagePlugin implements IPluginModule {
}
