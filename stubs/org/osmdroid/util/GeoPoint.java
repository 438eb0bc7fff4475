// Stand-in for osmdroid's GeoPoint (org.osmdroid.util): a point in degrees, also given in millionths
// of a degree (the E6 getters). Parcelable, since the app passes it in a Bundle.
package org.osmdroid.util;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {

	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLatitudeE6() {
		return (int) Math.round(latitude * 1E6);
	}

	public int getLongitudeE6() {
		return (int) Math.round(longitude * 1E6);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
		@Override
		public GeoPoint createFromParcel(Parcel in) {
			double latitude = in.readDouble();
			return new GeoPoint(latitude, in.readDouble());
		}

		@Override
		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};
}
