/*
 * Keeps one shared in-memory record of the verified user (ID number, phone, last verified car, car
 * list, verify flag) and stores it in the "userSetting" SharedPreferences file as a JSON string
 * plus a boolean. init(Context) must run first: it sets the context that every preference and file
 * method uses, clears memory, then reloads from preferences, resetting the file when its version
 * marker is missing or differs from the current one. Changes made through addCarMark,
 * removeCarMark, or a field write followed by notifySave go first into an encrypted shared account
 * file on external storage, then into the local preferences. isCombine reads that shared file back
 * to decide whether an identity stored there can be merged.
 */
package com.pingan.carselfservice.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.ExternalStorageState;
import com.pingan.carselfservice.util.FileTool;
import com.pingan.carselfservice.util.SecretUtil;
import com.pingan.paframe.util.PAHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * 用户信息 当前版本号
	 */
	public final static int USERPREFERENCES_CURRENT_VERSION_VALUE = 2;
	/**
	 * 用户信息 未安装版本号
	 */
	public final static int USERPREFERENCES_UNINSTALLED_VERSION_VALUE = -1;
	public final static String USERPREFERENCES_VERSION = "user_preferences_version";
	/**
	 * 救援企业联系人
	 */
	public final static String USERPREFERENCES_ROADRESCUE_NAME = "user_preferences_roadrescue_name";
	/**
	 * 救援企业联系人电话
	 */
	public final static String USERPREFERENCES_ROADRESCUE_PHONE = "user_preferences_roadrescue_phone";
	/**
	 * 用户字段名：userSetting
	 */
	public final static String USERPREFERENCES = "userSetting";

	/**
	 * Keys inside the JSON string stored under USERPREFERENCES_USERINFOJOSNOBJECT;
	 * toUserInfoString writes them and init reads them back.
	 */
	private final String PHONE = "phone";
	private final String CERTIFICATE_NO = "certificate_no";
	private final String CAR_LIST = "car_mark_list";
	private final String LAST_VERIFY_CAR = "last_verify_car";

	private final String TAG = getClass().getSimpleName();

	/**
	 * 用户字段名：是否认证
	 */
	public final static String USERPREFERENCES_ISVERIFY = "is_verify";
	public final static String USERPREFERENCES_USERINFOJOSNOBJECT = "user_info_josnobject";

	/**
	 * Created lazily by instance(); the private constructor keeps every caller on this one object.
	 */
	private static UserInfo _instance = null;

	private boolean isVerify = false;
	// 车牌信息列表
	private List<CarMarkInfo> carMarkInfoList;
	// 身份证号
	public String certificateNo;
	// 联系电话
	public String reportMobile;
	// 最后一次认证的车辆
	public CarMarkInfo lastVerfiyCar;
	/**
	 * Set only by init; every preference and shared-file method dereferences it, so init must run
	 * before any of them.
	 */
	private Context mContext;

	public static UserInfo instance() {
		if (_instance == null)
			_instance = new UserInfo();
		return _instance;
	}

	/**
	 * Old-layout values, filled by getUserPreferences when the version key is missing and the old
	 * data was verified; cleanRAM sets it back to null.
	 */
	public HashMap<String, Object> oldUserData = null;

	/**
	 * Holds 1 until getUserPreferences finds an existing file and reads the stored version into
	 * it.
	 */
	public int updateVersionValue = 1;
	
	private UserInfo(){
		
	}

	public UserInfo init(Context ctx) {
		mContext = ctx;
		// Clearing first means any field not reached when parsing fails keeps a blank value
		// instead of an earlier user's data.
		cleanRAM();

		try {
			SharedPreferences sharedPreferences = getUserPreferences();
			isVerify = sharedPreferences.getBoolean(USERPREFERENCES_ISVERIFY,
					false);
			String userInfoJsonString = sharedPreferences.getString(
					USERPREFERENCES_USERINFOJOSNOBJECT, "");
			// After a first install or a reset the stored string is "", so this throws; the catch
			// keeps the cleared defaults, while isVerify keeps the value already read above.
			JSONObject userInfoJsonObject = new JSONObject(userInfoJsonString);
			JSONArray list = userInfoJsonObject.getJSONArray(CAR_LIST);
			carMarkInfoList = getCarMarkListToJSONArray(list);
			// When the last car was saved as "" (lastVerfiyCar was null), getJSONObject throws
			// here, so phone and ID number below stay blank even though the car list was loaded.
			lastVerfiyCar = new CarMarkInfo(
					userInfoJsonObject.getJSONObject(LAST_VERIFY_CAR));
			reportMobile = userInfoJsonObject.getString(PHONE);
			certificateNo = userInfoJsonObject.getString(CERTIFICATE_NO);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the singleton, so a call like UserInfo.instance().init(ctx) can be chained.
		return _instance;
	}
	
	/** 设置验证状态
	 * @param isVerify
	 */
	public void setIsVerify(boolean isVerify){
		this.isVerify = isVerify;
	}

	// 返回所有车辆所有配置文件里保存的policyID 多个用,分割连接
	public String getAllPolicyID() {
		// Gathers the policyIdList of every car, then joins the distinct IDs with commas in
		// first-seen order.
		List<String> policyList = new ArrayList<String>();
		for (int i = 0; i < carMarkInfoList.size(); i++) {
			CarMarkInfo info = carMarkInfoList.get(i);
			policyList.addAll(info.policyIdList);
		}

		String newPolicysStr = "";
		// Returns "" when there are no cars or none has a policy ID.
		if (policyList.size() == 0) {
			return newPolicysStr;
		}

		for (int i = 0; i < policyList.size(); i++) {
			String policyId = policyList.get(i);
			// Wrapping both sides in commas matches whole IDs only: with "12,3" built so far,
			// ",12,3," contains ",3," but not ",1,", so "1" is still appended.
			if (("," + newPolicysStr + ",").indexOf("," + policyId + ",") == -1) {
				if (newPolicysStr.length() > 0) {
					newPolicysStr += ",";
				}
				newPolicysStr += policyId;
			}
		}
		return newPolicysStr;
	}

	/**
	 * Any element that is not a JSON object throws JSONException to the caller; init catches it.
	 */
	public List<CarMarkInfo> getCarMarkListToJSONArray(JSONArray carMarkListJSONArray)
			throws JSONException {
		List<CarMarkInfo> list = new ArrayList<CarMarkInfo>();
		for (int i = 0; i < carMarkListJSONArray.length(); i++) {
			list.add(new CarMarkInfo(carMarkListJSONArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Returns the field itself, so changes made through this list are what notifySave later
	 * writes.
	 */
	public List<CarMarkInfo> getCarMarkList() {
		return carMarkInfoList;
	}

	/**
	 * 用户是否认证过
	 * 
	 * @return
	 */
	public boolean getUserIsVerify() {
		return isVerify;
	}

	/**
	 * 清除所有用户信息
	 */
	public void cleanUserPreferences() {
		// The preferences are reset to blanks, then notifySave removes the type "1" identity from
		// the shared file, because certificateNo is now empty, and rewrites the local JSON from
		// the cleared fields.
		cleanRAM();
		createUserPreferences();
		notifySave();
	}

	/**
	 * 只清除内存 保留文件数据
	 */
	public void cleanRAM() {
		isVerify = false;
		reportMobile = "";
		certificateNo = "";
		carMarkInfoList = new ArrayList<CarMarkInfo>();
		oldUserData = null;
		// lastVerfiyCar is not set to null; only its own contents are cleared, so the object stays
		// referenced.
		if (lastVerfiyCar != null) {
			lastVerfiyCar.cleanRAM();
		}
	}

	/**
	 * 添加车牌信息
	 * 
	 * @param postJsonData
	 *            车辆数据
	 * @param reportMobile
	 *            联系电话
	 * @param certificateNo
	 *            身份证号
	 * @param policy_id
	 *            保单号
	 * @return
	 */
	public boolean addCarMark(PAHashMap<String, Object> postJsonData,
			String reportMobile, String certificateNo, String policy_id) {
		// For the same ID number, any stored car with the new plate, or with the new car's
		// policyId when policy_id is non-empty, is dropped before the new car is appended.
		// Example: stored A(p1) and B(p2), new car A with p2, both go and only the new one
		// remains. A different ID number starts a fresh list.
		CarMarkInfo last_verfiy_car = new CarMarkInfo(postJsonData, policy_id);

		// After cleanRAM certificateNo is "", so the first verification with a non-empty ID takes
		// the else branch.
		if (this.certificateNo.equals(certificateNo)) {
			List<CarMarkInfo> removeCarMarkInfos = new ArrayList<CarMarkInfo>();
			for (int i = 0; i < carMarkInfoList.size(); i++) {
				CarMarkInfo _carInfo = carMarkInfoList.get(i);
				String _carMark = _carInfo.carMark;
				String _policyId = _carInfo.policyId;
				if (_carMark.equals(last_verfiy_car.carMark)) {
					removeCarMarkInfos.add(_carInfo);
				}
				if (!policy_id.equals("") && _policyId.equals(last_verfiy_car.policyId)) {
					removeCarMarkInfos.add(_carInfo);
				}
			}

			// Removal runs after the scan so the index loop above never sees the list shrink.
			for (CarMarkInfo _carInfo : removeCarMarkInfos) {
				carMarkInfoList.remove(_carInfo);
			}

		} else {
			carMarkInfoList = new ArrayList<CarMarkInfo>();
		}
		carMarkInfoList.add(last_verfiy_car);

		this.certificateNo = certificateNo;
		this.reportMobile = reportMobile;
		this.lastVerfiyCar = last_verfiy_car;
		isVerify = true;
		// The result reflects only the preferences commit; a failed shared-file write is just
		// logged.
		return notifySave();
	}

	/**
	 * Builds the string that init parses. A null last car is stored as "", which init cannot read
	 * back as an object. On JSONException it returns "", which editUserPreferences stores like any
	 * other string.
	 */
	private String toUserInfoString() {
		JSONObject userInfoJson = new JSONObject();

		try {
			userInfoJson.put(CERTIFICATE_NO, this.certificateNo);
			userInfoJson.put(PHONE, this.reportMobile);
			if (this.lastVerfiyCar != null) {
				userInfoJson.put(LAST_VERIFY_CAR,
						this.lastVerfiyCar.toJSONObject());
			} else {
				userInfoJson.put(LAST_VERIFY_CAR, "");
			}
			userInfoJson.put(CAR_LIST,
					carMarkInfoListToJSONArray(carMarkInfoList));
			return userInfoJson.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return "";
	}

	/**
	 * 删除车牌
	 * 
	 * @param carMarkInfo
	 */
	public void removeCarMark(CarMarkInfo carMarkInfo) {
		carMarkInfoList.remove(carMarkInfo);
		this.notifySave();
	}

	/**
	 * Each car goes through its string form; the first string that fails to parse ends the loop,
	 * keeping earlier cars and dropping the rest.
	 */
	private JSONArray carMarkInfoListToJSONArray(List<CarMarkInfo> list) {
		JSONArray carMarkInfoArray = new JSONArray();
		try {
			for (CarMarkInfo carMarkInfo : list) {
				String carMarkInfoJsonStr = carMarkInfo.toJSONObjectString();
				JSONObject carMarkInfoJson = new JSONObject(carMarkInfoJsonStr);
				carMarkInfoArray.put(carMarkInfoJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return carMarkInfoArray;
	}

	/**
	 * 写入公共数据
	 */
	private void writeCommonAccount(Context ctx) {
		String commonAccount = readCommonAccount(ctx);
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(commonAccount);
		} catch (Exception e) {
			e.printStackTrace();
		    jsonData = new JSONObject();
		}

		try {
			JSONArray newCertificateList = new JSONArray();

			if (jsonData.has("certificate_list")) {
				JSONArray certificate_list = jsonData
						.getJSONArray("certificate_list");
				for (int i = 0; i < certificate_list.length(); i++) {
					JSONObject certificate = certificate_list.getJSONObject(i);
					// An entry without certificate_type throws and aborts the whole write.
					if (!certificate.getString("certificate_type").equals("1")) {
						newCertificateList.put(certificate);
					}
				}
			}

			if (!certificateNo.equals("")) {
				JSONObject certificateIdentity = new JSONObject();
				certificateIdentity.put("certificate_type", "1");
				certificateIdentity.put("certificate_no", certificateNo);
				newCertificateList.put(certificateIdentity);

				jsonData.put("phone", reportMobile);
				// With a non-empty ID number, lastVerfiyCar must be non-null here.
				jsonData.put("car_mark", lastVerfiyCar.carMark);
			}

			jsonData.put("source", ctx.getPackageName());
			jsonData.put("certificate_list", newCertificateList);
			commonAccount = jsonData.toString();

		} catch (JSONException e1) {
			Log.e(TAG, "组装共享数据失败");
			e1.printStackTrace();
			return;
		}

		if (!ExternalStorageState.IsSdcardMounted()) {
			Log.e(TAG, "sdcard 没有挂载或者不存在，写入用户信息失败");
			return;
		} else {
			String path = ctx.getString(R.string.common_account_path);

			String name = ctx.getString(R.string.common_account_name);

			// The directory is created first and the name appended afterwards, so the path
			// resource must end with a separator for the file to land inside that directory.
			String filePath = Environment.getExternalStorageDirectory() + path;

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			filePath += name;
			try {
				byte[] data = SecretUtil.secretEncrypt(commonAccount);
				FileTool.writeFileData(filePath, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the decrypted UTF-8 text, or null when storage is not mounted or reading or
	 * decrypting fails.
	 */
	private String readCommonAccount(Context ctx) {
		String userinfo = null;
		if (!ExternalStorageState.IsSdcardMounted()) {
			Log.e(TAG, "sdcard 没有挂载或者不存在，读取用户信息失败");
		} else {
			String path = ctx.getString(R.string.common_account_path);
			String name = ctx.getString(R.string.common_account_name);
			String filePath = Environment.getExternalStorageDirectory() + path
					+ name;
			try {
				byte[] data = FileTool.readFileSdcardByte(filePath);
				byte[] dectrtptData = SecretUtil.secretDecrypt(data);
				userinfo = new String(dectrtptData, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return userinfo;
	}

	/**
	 * 获取证件类型为1的证件号，没有时返回null
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static String getCommonCertificateNo(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObj = jsonArray.getJSONObject(i);
				if (jObj.getString("certificate_type").equals("1")) {
					return jObj.getString("certificate_no");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否可以合并用户
	 * 
	 * @return 可以合并用户时返回公共用户数据，不能合并时返回null
	 */
	public String isCombine(Context ctx) {
		// Returns the raw text only when it parses and its certificate_list holds a type "1"
		// entry; a missing certificate_list gives null through the catch.
		String userData = readCommonAccount(ctx);
		if (userData != null && !userData.equals("")) {
			try {
				JSONObject guangdehuiUrl = new JSONObject(userData);
				JSONArray jsonArray = guangdehuiUrl
						.getJSONArray("certificate_list");
				String common_certificate_no = getCommonCertificateNo(jsonArray);

				if (common_certificate_no != null) {
					return userData;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public boolean notifySaveLocData() {
		// Writes only the preferences; the shared file is left as it is.
		String userInfoJson = toUserInfoString();
		return editUserPreferences(isVerify, userInfoJson);
	}

	public boolean notifySave() {
		// Shared file first, then preferences; the boolean returned is only the preferences
		// commit.
		writeCommonAccount(mContext);// 写入公共数据
		return this.notifySaveLocData();
	}

	/**
	 * 修改用户数据
	 * 
	 * @param is_verify
	 * @param user_info_josnobject
	 * @return
	 */
	private boolean editUserPreferences(boolean is_verify,
			String user_info_josnobject) {
		// Writing "Exist" makes getUserPreferences treat the file as present; a null JSON string
		// leaves the stored one untouched.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				USERPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("Exist", true);
		editor.putBoolean(USERPREFERENCES_ISVERIFY, is_verify);
		if (user_info_josnobject != null) {
			editor.putString(USERPREFERENCES_USERINFOJOSNOBJECT,
					user_info_josnobject);
		}
		return editor.commit();
	}

	public SharedPreferences.Editor getUserPreferencesEdit() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				USERPREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.edit();
	}

	/**
	 * 用户信息获取
	 * 
	 * @return
	 */
	public SharedPreferences getUserPreferences() {
		// Four cases. No "Exist" means a fresh file is created. Exist without a version key means
		// old data goes into oldUserData and then a reset. Any other version means a reset.
		// Version 2 is returned as is. Calling this can therefore rewrite the file.
		SharedPreferences sharedPreferences = null;
		// 取得相应的值，如果没有该值，说明还未写入，用false作为默认值
		sharedPreferences = mContext.getSharedPreferences(USERPREFERENCES,
				Context.MODE_PRIVATE);

		boolean Exist = sharedPreferences.getBoolean("Exist", false);
		if (Exist) {
			updateVersionValue = sharedPreferences.getInt(
					USERPREFERENCES_VERSION,
					USERPREFERENCES_UNINSTALLED_VERSION_VALUE);
			if (updateVersionValue == USERPREFERENCES_UNINSTALLED_VERSION_VALUE) {
				oldUserData = getVersion1Map(sharedPreferences);
			}
			if (updateVersionValue != USERPREFERENCES_CURRENT_VERSION_VALUE) {
				sharedPreferences = createUserPreferences();
			}
		} else {
			sharedPreferences = createUserPreferences();
		}
		return sharedPreferences;
	}

	/**
	 * 创建数据
	 * 
	 * @return
	 */
	private SharedPreferences createUserPreferences() {
		// Writes blank defaults stamped with the current version; no clear() is called, so
		// old-layout keys such as car_num remain, and the commit result is ignored.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				USERPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("Exist", true);
		editor.putBoolean(USERPREFERENCES_ISVERIFY, false);
		editor.putString(USERPREFERENCES_USERINFOJOSNOBJECT, "");
		editor.putString(USERPREFERENCES_ROADRESCUE_NAME, "");
		editor.putString(USERPREFERENCES_ROADRESCUE_PHONE, "");
		editor.putInt(USERPREFERENCES_VERSION,
				USERPREFERENCES_CURRENT_VERSION_VALUE);
		editor.commit();
		return sharedPreferences;
	}

	// 1.0 //
	/**
	 * 判断用户是否认证
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean getUserIsVerify(Context ctx) {
		// 取得相应的值，如果没有该值，说明还未写入，用false作为默认值
		SharedPreferences sharedPreferences = getUserPreferences();
		// Reads the stored flag via getUserPreferences, which may reset the file, rather than the
		// in-memory field.
		boolean is_verify = sharedPreferences.getBoolean(USERPREFERENCES_ISVERIFY,
				false);
		return is_verify;
	}

	/**
	 * 1.0的获取接口
	 * 
	 * @param sharedPreferences
	 * @return 认证后则返回map 未认证则返回null
	 */
	public HashMap<String, Object> getVersion1Map(
			SharedPreferences sharedPreferences) {
		// Null when the old data is not verified; otherwise old-layout keys are copied with ""
		// defaults, so the is_verify entry here is always true.
		HashMap<String, Object> returnValue = null;

		boolean is_verify = sharedPreferences.getBoolean(USERPREFERENCES_ISVERIFY,
				false);
		if (is_verify) {
			returnValue = new HashMap<String, Object>();
			returnValue.put(USERPREFERENCES_ISVERIFY,
					sharedPreferences.getBoolean(USERPREFERENCES_ISVERIFY,
							false));
			returnValue.put("car_num",
					sharedPreferences.getString("car_num", ""));
			returnValue.put("policy_ids",
					sharedPreferences.getString("policy_ids", ""));
			returnValue.put("policy_id",
					sharedPreferences.getString("policy_id", ""));
			returnValue.put("identity_num",
					sharedPreferences.getString("identity_num", ""));
			returnValue.put("report_mobile",
					sharedPreferences.getString("report_mobile", ""));
		}

		return returnValue;
	}
}
