/*
 * Describes one home-screen module: its icon resource, its display name and the class it opens.
 */
package cw.cex.ui.ModuleManager;

import android.content.Context;

/**
 * 主页功能模块：图标、名称和打开的类
 */
public interface IModuleManager {

	int getImageId();

	String getModuleName(Context context);

	Class<?> getClassName();
}
