/*
 * Holds one list entry: an int id, three display texts, a key/value pair and an int flag, and
 * carries it between Android components through Parcelable (and Java serialization). The combined
 * string is derived once in the constructor and never recomputed, since no setters exist.
 * writeToParcel and the Parcel constructor form a pair that must write and read fields in the same
 * order.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CardItem implements Serializable, Parcelable {
	private String title;
	private String subtitle;
	private String desc;
	
	private int id;
	private int flag;
	private String key;
	private String value;

	private String combined;

	public CardItem(int _id, String _title, String _subtitle, String _desc, String _key, String _value, int _flag) {
		id = _id;
		title = _title;
		subtitle = _subtitle;
		desc = _desc;
		
		key = _key;
		value = _value;
		// Derived here only, e.g. key "A" and value "7" give "A-7"; a null key gives "null-7"
		// because string concatenation prints null.
		combined = _key + "-" + _value;
		
		flag = _flag;
	}
	
	public String getDesc(){  
		return desc;
	}

	public String getValue(){
		return value;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and ints, with no file descriptors.
		return 0;
	}

	public String getCombined(){
		return combined;
	}
	
	public int getFlag(){
		return flag;
	}
	
	public String getKey(){
		return key;
	}
	
	public int getId(){
		return id;
	}

	public String getTitle(){  
		return title;	
	}

	public String getSubtitle(){  
		return subtitle;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order title, subtitle, desc, id, key, value, combined, flag must match the Parcel
		// constructor exactly; reordering one side alone shifts every later field.
		parcel.writeString(title);
		parcel.writeString(subtitle);
		parcel.writeString(desc);
		
		parcel.writeInt(id);
		parcel.writeString(key);
		parcel.writeString(value);
		// Written as stored instead of being rebuilt, so the restored object gets exactly the
		// sender's value.
		parcel.writeString(combined);
		parcel.writeInt(flag);
	}
	
	public static final Parcelable.Creator<CardItem> CREATOR = new Parcelable.Creator<CardItem>(){
		@Override
		public CardItem createFromParcel(Parcel parcel) {
			return new CardItem(parcel);
		}
		@Override
		public CardItem[] newArray(int size) {
			return new CardItem[size];
		}
	};
	
	protected CardItem(Parcel parcel){
		title = parcel.readString();
		subtitle = parcel.readString();
		desc = parcel.readString();

		id = parcel.readInt();
		key = parcel.readString();
		value = parcel.readString();
		combined = parcel.readString();
		flag = parcel.readInt();
	}
}
