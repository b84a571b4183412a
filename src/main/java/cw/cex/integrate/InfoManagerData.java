/*
 * Carries one stored message between the store and the screens, and flattens it into a Parcel for
 * Intents. writeToParcel and CREATOR must keep the same field order: id, type, title, time, text.
 */
package cw.cex.integrate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条消息（报警、违章）：编号、类型、类型名称（标题）、时间、内容，可放进 Intent。
 */
public class InfoManagerData implements Parcelable {
	/**
	 * The database row id, which is used to delete the message.
	 */
	private long mId;
	private int mInfoType;
	/**
	 * InfoManager fills the title from the type when it reads a row; the title is not stored with
	 * the row.
	 */
	private String mInfoNote = "";
	private String mInfoTime = "";
	private String mInfoData = "";

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public int getInfoType() {
		return mInfoType;
	}

	public void setInfoType(int infoType) {
		mInfoType = infoType;
	}

	public String getInfoNote() {
		return mInfoNote;
	}

	public void setInfoNote(String infoNote) {
		mInfoNote = infoNote;
	}

	public String getInfoTime() {
		return mInfoTime;
	}

	public void setInfoTime(String infoTime) {
		mInfoTime = infoTime;
	}

	public String getInfoData() {
		return mInfoData;
	}

	public void setInfoData(String infoData) {
		mInfoData = infoData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeInt(mInfoType);
		dest.writeString(mInfoNote);
		dest.writeString(mInfoTime);
		dest.writeString(mInfoData);
	}

	public static final Parcelable.Creator<InfoManagerData> CREATOR = new Parcelable.Creator<InfoManagerData>() {
		public InfoManagerData createFromParcel(Parcel in) {
			InfoManagerData data = new InfoManagerData();
			// Reads mirror writeToParcel; changing one order without the other shifts every later
			// field.
			data.mId = in.readLong();
			data.mInfoType = in.readInt();
			data.mInfoNote = in.readString();
			data.mInfoTime = in.readString();
			data.mInfoData = in.readString();
			return data;
		}

		public InfoManagerData[] newArray(int size) {
			return new InfoManagerData[size];
		}
	};
}
