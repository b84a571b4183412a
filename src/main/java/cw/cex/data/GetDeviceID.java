/*
 * Gives this install a stable UUID. The first call derives it from ANDROID_ID, or makes a random
 * one, and stores it in the private "device_id" preferences; later calls return the stored value.
 */
package cw.cex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 本机的标识：由 ANDROID_ID 得出的 UUID；没有 ANDROID_ID 时随机生成一个并保存。
 */
public class GetDeviceID {
	private final Context mContext;

	public GetDeviceID(Context context) {
		mContext = context;
	}

	public UUID getDeviceUuid() {
		SharedPreferences sp = mContext.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String saved = sp.getString("device_uuid", null);
		if (saved != null) {
			return UUID.fromString(saved);
		}
		UUID uuid;
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID maps to the same UUID
			// even after the preferences are cleared.
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
		} else {
			uuid = UUID.randomUUID();
		}
		sp.edit().putString("device_uuid", uuid.toString()).commit();
		return uuid;
	}
}
