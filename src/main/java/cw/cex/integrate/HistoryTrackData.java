/*
 * Holds one point of a vehicle's track history and flattens it into a Parcel so it can travel in
 * an Intent. writeToParcel and CREATOR must handle the six fields in the same order.
 */
package cw.cex.integrate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 历史轨迹列表的一行（时间、经纬度、速度、方向、海拔），可放进 Intent。
 */
public class HistoryTrackData implements Parcelable {
	/**
	 * Defaults to an empty string; a null written to a Parcel reads back as null.
	 */
	private String mTrackTime = "";
	private double mTrackLatitude;
	private double mTrackLongitude;
	private float mTrackSpeed;
	private float mTrackDirection;
	private double mTrackElevation;

	public String getTrackTime() {
		return mTrackTime;
	}

	public void setTrackTime(String trackTime) {
		mTrackTime = trackTime;
	}

	public void setTrackLatitude(double latitude) {
		mTrackLatitude = latitude;
	}

	public void setTrackLongitude(double longitude) {
		mTrackLongitude = longitude;
	}

	public float getTrackSpeed() {
		return mTrackSpeed;
	}

	public void setTrackSpeed(float speed) {
		mTrackSpeed = speed;
	}

	public float getTrackDirection() {
		return mTrackDirection;
	}

	public void setTrackDirection(float direction) {
		mTrackDirection = direction;
	}

	public double getTrackElevation() {
		return mTrackElevation;
	}

	public void setTrackElevation(double elevation) {
		mTrackElevation = elevation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout: time, latitude, longitude, speed, direction, elevation.
		// Adding a field means adding it at the same position here and in createFromParcel.
		dest.writeString(mTrackTime);
		dest.writeDouble(mTrackLatitude);
		dest.writeDouble(mTrackLongitude);
		dest.writeFloat(mTrackSpeed);
		dest.writeFloat(mTrackDirection);
		dest.writeDouble(mTrackElevation);
	}

	public static final Parcelable.Creator<HistoryTrackData> CREATOR = new Parcelable.Creator<HistoryTrackData>() {
		public HistoryTrackData createFromParcel(Parcel in) {
			HistoryTrackData data = new HistoryTrackData();
			// Reads must mirror writeToParcel exactly; a mismatched order shifts every later value
			// without raising an error.
			data.mTrackTime = in.readString();
			data.mTrackLatitude = in.readDouble();
			data.mTrackLongitude = in.readDouble();
			data.mTrackSpeed = in.readFloat();
			data.mTrackDirection = in.readFloat();
			data.mTrackElevation = in.readDouble();
			return data;
		}

		// Used by the framework to size arrays of parcelled points.
		public HistoryTrackData[] newArray(int size) {
			return new HistoryTrackData[size];
		}
	};
}
