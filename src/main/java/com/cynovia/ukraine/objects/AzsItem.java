/*
 * Describes one Azs record that is both an OrmLite table row and a Parcelable passed between
 * Android components. The full constructor builds a LatLng from lat and lng. It also works out the
 * distance in kilometres from the current location reported by Shell, or 0 when none is known.
 * getAzsDistance renders that distance, and the shared static comparator sorts lists by it. Only
 * id, code and isFav carry DatabaseField annotations, so the lists, coordinates and distance are
 * not mapped to columns.
 */
package com.cynovia.ukraine.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;
import com.cynovia.ukraine.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "AzsItem")
public class AzsItem implements Parcelable {

	/**
	 * Divisor that turns the metres returned by Location.distanceTo into kilometres.
	 */
	public static final int METERS_IN_KM = 1000;
	String title;
	public LatLng location;
	public double distance;
	String region;
	String city;
	public String address;
	String phone;

	/**
	 * Marked as the id column, so OrmLite uses this value as the row's primary key.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.INTEGER, id = true)
	public int id;
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String code;
	public String rcode;
	public List<FacilityItem> facility;
	public List<FuelItem> fuel;
	public double lng;
	public double lat;
	LatLng point;
	
	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isFav;

	public AzsItem() {
	}

	public AzsItem(int id, String code, String rcode, String address,
			List<FuelItem> fuel, List<FacilityItem> facility, double lat,
			double lng) {
		super();
		this.id = id;
		this.code = code;
		this.rcode = rcode;
		this.address = address;
		this.fuel = fuel;
		this.facility = facility;
		this.lat = lat;
		this.lng = lng;
		location = new LatLng(lat, lng);
		// Without a known current location the distance stays 0, which getAzsDistance renders as
		// an empty string and the comparator sorts first.
		if(Shell.getLocation() != null) {
		     // distanceTo returns a float, so the division keeps the fraction: 2345 m gives 2.345
		     // km.
		     distance = Shell.getLocation().distanceTo(Utils.convertLatLngToLocation(location))/METERS_IN_KM;
		} else {
		     distance = 0;
		}
		isFav = false;
	}

	public String getAzs() {
		// Joins the localized prefix resource, the code, a comma and the address, and reads
		// resources through Shell's instance.
		return Shell.getInstance().getResources().getString(R.string.azs) + code
				+ ", " + address;
	}
	
	public String getAzsDistance() {
		// Rounds up to one decimal and appends the km resource; for example 2.345 and 2.301 both
		// become "2.4" plus the unit, and zero or a negative distance gives an empty string.
		if(distance > 0) {
		      double roundedDistance = new BigDecimal(distance)
                  .setScale(1, RoundingMode.UP).doubleValue();
		      return roundedDistance + Shell.getInstance().getResources().getString(R.string.km);	
		} else {
			return "";
		}
		
	}
 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly, or every
		// later value shifts; title, region, city, phone and point can be null here, which
		// writeString and writeParcelable accept.
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.rcode);
		dest.writeString(this.code);
		dest.writeString(this.region);
		dest.writeString(this.city);
		dest.writeString(this.address);
		dest.writeString(this.phone);
		dest.writeParcelable(this.point, flags);
		dest.writeTypedList(fuel);
		dest.writeTypedList(facility);
		dest.writeDouble(this.lng);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.distance);
		dest.writeByte(isFav?(byte)1:(byte)0);
		dest.writeParcelable(this.location, flags);
	}

	private AzsItem(Parcel in) {
		// Reads fields back in the same order writeToParcel wrote them; distance is restored as
		// stored, not recomputed from the current location.
		this.id = in.readInt();
		this.title = in.readString();
		this.rcode = in.readString();
		this.code = in.readString();
		this.region = in.readString();
		this.city = in.readString();
		this.address = in.readString();
		this.phone = in.readString();
		this.point = in.readParcelable(LatLng.class.getClassLoader());
		this.fuel = in.createTypedArrayList(FuelItem.CREATOR);
		this.facility = in.createTypedArrayList(FacilityItem.CREATOR);
		this.lng = in.readDouble();
		this.lat = in.readDouble();
		this.distance = in.readDouble();
		this.isFav = in.readByte() != 0;
		this.location = in.readParcelable(LatLng.class.getClassLoader());
	}

	/**
	 * Required by Parcelable so Android can rebuild single items and arrays from a parcel.
	 */
	public static final Parcelable.Creator<AzsItem> CREATOR = new Parcelable.Creator<AzsItem>() {
		public AzsItem createFromParcel(Parcel source) {
			return new AzsItem(source);
		}

		public AzsItem[] newArray(int size) {
			return new AzsItem[size];
		}
	};
	
	  /**
     * Порядок сортировки по расстоянию.
     * */
    private static final Comparator<AzsItem> comparatorDistance = new Comparator<AzsItem>() {
        public int compare(AzsItem object1, AzsItem object2) {
            // Ascending by distance, so nearer items come first.
            return Double.compare(object1.distance, object2.distance);
        }
    };
    /**
     * Вернуть сортировщик для сортировки списка по расстоянию.
     * */
    public static Comparator<AzsItem> getComparator() {
        // Returns the same shared comparator instance on every call.
        return comparatorDistance;
    }
    
}
