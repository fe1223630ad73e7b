/*
 * Carries one station service between components through a Parcel. writeToParcel writes the id and
 * then the name, and the private Parcel constructor reads them back in that order, so the two must
 * stay matched.
 */
package com.cynovia.ukraine.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service of a station. The ids are shared with the server's data; two items are equal when
 * their ids are.
 */
public class FacilityItem implements Parcelable {

	/**
	 * Ids of the services known to the app, values 1 to 6.
	 */
	public static final int SHOP = 1;
	public static final int WC = 2;
	public static final int SHELL = 3;
	public static final int WIFI = 4;
	public static final int CAFE = 5;
	public static final int COFFEE = 6;

	public int id;
	public String name;

	public FacilityItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FacilityItem && ((FacilityItem) o).id == id;
	}

	@Override
	public int hashCode() {
		// Uses the id, as equals does, so items work as HashSet or HashMap keys.
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	private FacilityItem(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	/**
	 * Required by Parcelable; Android looks it up by this name to rebuild items.
	 */
	public static final Parcelable.Creator<FacilityItem> CREATOR = new Parcelable.Creator<FacilityItem>() {
		public FacilityItem createFromParcel(Parcel source) {
			return new FacilityItem(source);
		}

		public FacilityItem[] newArray(int size) {
			return new FacilityItem[size];
		}
	};
}
