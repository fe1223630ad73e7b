/*
 * Serves both as an ORMLite row of table FuelItem and as a Parcelable passed between components.
 * The id is the table's primary key, the name may be null and the price may not. The Parcel order
 * is id, name, price for both writing and reading.
 */
package com.cynovia.ukraine.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A fuel with its price in UAH per litre. The ids are shared with the server's data; two items are
 * equal when their ids are, whatever the name or price.
 */
@DatabaseTable(tableName = "FuelItem")
public class FuelItem implements Parcelable {

	public static final int A_92 = 1;
	public static final int DP = 2;
	public static final int GAS = 3;
	public static final int VP_DIESEL = 4;
	public static final int A_95 = 5;
	public static final int VP_95 = 6;

	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER, id = true)
	public int id;
	@DatabaseField(canBeNull = true, dataType = DataType.STRING)
	public String name;
	@DatabaseField(canBeNull = false, dataType = DataType.DOUBLE)
	public double price;

	/**
	 * Needed by ORMLite, which creates rows this way before setting the fields.
	 */
	public FuelItem() {
	}

	public FuelItem(int id, String name, double price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	@Override
	public boolean equals(Object o) {
		// E.g. (1, "A-92", 30.5) equals (1, null, 0.0), so a set holds just one of them.
		return o instanceof FuelItem && ((FuelItem) o).id == id;
	}

	@Override
	public int hashCode() {
		// Matches equals by using the id alone.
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
		dest.writeDouble(this.price);
	}

	private FuelItem(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.price = in.readDouble();
	}

	public static final Parcelable.Creator<FuelItem> CREATOR = new Parcelable.Creator<FuelItem>() {
		public FuelItem createFromParcel(Parcel source) {
			return new FuelItem(source);
		}

		public FuelItem[] newArray(int size) {
			return new FuelItem[size];
		}
	};
}
