/*
 * Singleton that turns a module class name into an IModuleManager by reflection, caches it by
 * name, and answers class, icon and name queries from it. For names that cannot be loaded it
 * returns null, 0 and "" respectively.
 */
package cw.cex.ui.ModuleManager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 按模块类名取得模块的类、图标和名称（模块类实现IModuleManager）
 */
public class ModuleFactory {

	private static ModuleFactory mInstance;

	private Map<String, IModuleManager> mModules = new HashMap<String, IModuleManager>();

	private ModuleFactory() {
	}

	public static synchronized ModuleFactory getModuleFactoryInstance() {
		if (mInstance == null) {
			mInstance = new ModuleFactory();
		}
		return mInstance;
	}

	private IModuleManager getModule(String name) {
		if (mModules.containsKey(name)) {
			return mModules.get(name);
		}
		IModuleManager module = null;
		try {
			// Needs a public no-argument constructor; a missing class or one not implementing
			// IModuleManager leaves module null.
			Object obj = Class.forName(name).newInstance();
			if (obj instanceof IModuleManager) {
				module = (IModuleManager) obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures are cached as null too, so a bad name is loaded only once and later calls take
		// the containsKey branch.
		mModules.put(name, module);
		return module;
	}

	public Class<?> getModuleClass(String name) {
		IModuleManager module = getModule(name);
		return module == null ? null : module.getClassName();
	}

	/** 模块图标，未知模块为0 */
	public int getImgID(String name) {
		IModuleManager module = getModule(name);
		return module == null ? 0 : module.getImageId();
	}

	/** 模块名称，未知模块为空串 */
	public String getModuleName(Context context, String name) {
		IModuleManager module = getModule(name);
		return module == null ? "" : module.getModuleName(context);
	}
}
