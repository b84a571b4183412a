/*
 * Lets callers move database storage, close every open database and clear cached data.
 */
package cw.cex.integrate;

/**
 * 数据存储位置（数据库文件路径）的设置。
 */
public interface IDataStorageLocation {
	void SetDataStorageLocation(String storageLocation);

	void CloseAllDatabase();

	void ClearCache();
}
