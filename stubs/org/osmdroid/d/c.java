// Stand-in for osmdroid's GeoPoint under an obfuscated name (org.osmdroid.d.c): a point in degrees,
// c() latitude and d() longitude, a() and b() the same in millionths of a degree. Parcelable, since
// the app passes it in a Bundle.
package org.osmdroid.d;

import android.os.Parcel;
import android.os.Parcelable;

public class c implements Parcelable {

	private final double latitude;
	private final double longitude;

	public c(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Latitude in millionths of a degree. */
	public int a() {
		return (int) Math.round(latitude * 1E6);
	}

	/** Longitude in millionths of a degree. */
	public int b() {
		return (int) Math.round(longitude * 1E6);
	}

	/** Latitude in degrees. */
	public double c() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double d() {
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

	public static final Parcelable.Creator<c> CREATOR = new Parcelable.Creator<c>() {
		@Override
		public c createFromParcel(Parcel in) {
			double latitude = in.readDouble();
			return new c(latitude, in.readDouble());
		}

		@Override
		public c[] newArray(int size) {
			return new c[size];
		}
	};
}
