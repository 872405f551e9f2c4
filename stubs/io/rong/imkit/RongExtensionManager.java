// Stand-in for the RongCloud IM SDK (not served by any registry): the registered extension modules.
package io.rong.imkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {
	private static final RongExtensionManager instance = new RongExtensionManager();
	private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();

	public static RongExtensionManager getInstance() {
		return instance;
	}

	public List<IExtensionModule> getExtensionModules() {
		return modules;
	}

	public void registerExtensionModule(IExtensionModule module) {
		modules.add(module);
	}

	public void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}
}
