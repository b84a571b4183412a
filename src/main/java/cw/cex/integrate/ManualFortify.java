/*
 * Reads the platform fortification flag from this user's preferences. The state counts as
 * fortified only when the stored value is exactly "1".
 */
package cw.cex.integrate;

/**
 * 平台设防状态：服务器推送后记在该用户的偏好设置（platform_fortification，"1" 为已设防）。
 */
public class ManualFortify {
	public static final String KEY_PLATFORM_FORTIFICATION = "platform_fortification";

	private final String mCexNumber;

	ManualFortify(String cexNumber) {
		mCexNumber = cexNumber;
	}

	public boolean getPaltformFortificationState() {
		return "1".equals(CEXContext.getPreference(mCexNumber).getPreference(KEY_PLATFORM_FORTIFICATION).getValue());
	}
}
