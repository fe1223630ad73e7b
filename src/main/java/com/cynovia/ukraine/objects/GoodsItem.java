/*
 * Carries one goods entry: code, title, description, type, several prices and an image reference.
 * It is Parcelable so that whole entries can be passed between components, for example inside a
 * GoodsBasketItem. The static string constants are public and shared with other code rather than
 * used by the fields here.
 */
package com.cynovia.ukraine.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsItem implements Parcelable {
	
    public static String INS = "ins";
    public static String PRE = "pre";
    public static String GOODS_ITEM = "goods_item";
    public static String IS_POINTS = "is_points";
    public static String BUNDLE = "bundle";
	public String code;
	public String title;
	public String description;
	public String goodsType;
	public int bonusPrice;
	/**
	 * specialPrice is the only fractional price; bonusPrice, price50 and cachPrice50 are whole
	 * ints.
	 */
	public double specialPrice;
	public int price50;
	public int cachPrice50;
	public String image;
	
	
	public GoodsItem() {
	}


	public GoodsItem(String code, String title, String description, String goodsType,
			int bonusPrice, double specialPrice, int price50, int cachPrice50,
			String image) {
		super();
		this.code = code;
		this.title = title;
		this.description = description;
		this.goodsType = goodsType;
		this.bonusPrice = bonusPrice;
		this.specialPrice = specialPrice;
		this.price50 = price50;
		this.cachPrice50 = cachPrice50;
		this.image = image;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the nine fields in declaration order; adding or reordering a field means changing
		// both this method and the Parcel constructor identically.
		dest.writeString(this.code);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.goodsType);
		dest.writeInt(this.bonusPrice);
		dest.writeDouble(this.specialPrice);
		dest.writeInt(this.price50);
		dest.writeInt(this.cachPrice50);
		dest.writeString(this.image);
	}


	private GoodsItem(Parcel in) {
		// Mirrors writeToParcel field by field; a mismatch in order or type would misread every
		// value after it.
		this.code = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.goodsType = in.readString();
		this.bonusPrice = in.readInt();
		this.specialPrice = in.readDouble();
		this.price50 = in.readInt();
		this.cachPrice50 = in.readInt();
		this.image = in.readString();
	}

	/**
	 * Required by Parcelable so Android can rebuild items and arrays from a parcel.
	 */
	public static final Parcelable.Creator<GoodsItem> CREATOR = new Parcelable.Creator<GoodsItem>() {
		public GoodsItem createFromParcel(Parcel source) {
			return new GoodsItem(source);
		}

		public GoodsItem[] newArray(int size) {
			return new GoodsItem[size];
		}
	};
}
