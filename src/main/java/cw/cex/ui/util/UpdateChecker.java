/*
 * Holds an empty listener interface and a two-string version record.
 */
package cw.cex.ui.util;

/**
 * 版本更新检查的回调接口和版本信息
 */
public class UpdateChecker {

	public interface IUpdateCheckerListener {
	}

	/** 最新版本信息 */
	public static class AppVersionInfo {
		public String mVersionURL;
		public String mVersionName;
	}
}
