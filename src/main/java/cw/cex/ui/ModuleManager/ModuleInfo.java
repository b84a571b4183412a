/*
 * Holds a module class name and its state; equality and hash use only the name, so entries
 * differing only in state are equal, and a null-named entry equals nothing, not even itself.
 */
package cw.cex.ui.ModuleManager;

/**
 * 模块列表中的一项：模块类名和状态（0 不显示，1 显示/添加）
 */
public class ModuleInfo {

	private String mName;
	private int mId;

	public ModuleInfo(String name, int id) {
		mName = name;
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ModuleInfo && mName != null && mName.equals(((ModuleInfo) o).mName);
	}

	@Override
	public int hashCode() {
		return mName == null ? 0 : mName.hashCode();
	}
}
