/*
 * Wraps a GoodsItem together with the isPoints flag and makes the pair Parcelable. This lets the
 * pair travel inside Intents or Bundles.
 */
package com.cynovia.ukraine.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsBasketItem implements Parcelable {
	
	public boolean isPoints;
	public GoodsItem goodsItem;
	
	
	public GoodsBasketItem() {
	}


	public GoodsBasketItem(GoodsItem goodsItem, boolean isPoints) {
		super();
		this.goodsItem = goodsItem;
		this.isPoints = isPoints;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the nested item first and the flag second; the Parcel constructor must read them
		// in this same order.
		dest.writeParcelable(this.goodsItem, 0);
		dest.writeByte(isPoints ? (byte) 1 : (byte) 0);
	}


	private GoodsBasketItem(Parcel in) {
		// Passing GoodsItem's class loader lets readParcelable resolve the nested class and its
		// CREATOR.
		this.goodsItem = in.readParcelable(GoodsItem.class.getClassLoader());
		// A boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		this.isPoints = in.readByte() != 0;
	}


	public static final Parcelable.Creator<GoodsBasketItem> CREATOR = new Parcelable.Creator<GoodsBasketItem>() {
		public GoodsBasketItem createFromParcel(Parcel source) {
			return new GoodsBasketItem(source);
		}

		public GoodsBasketItem[] newArray(int size) {
			return new GoodsBasketItem[size];
		}
	};
}
