/*
 * Fixed record of a code, category, address, name and date, with no setters, marked Serializable
 * so it can be passed as a serialized extra.
 */
package app.parking;

import java.io.Serializable;

public class RecordItem implements Serializable {
	private String category;
	private String address;
	private String name;
	private String date;
	
	private int code;
	
	/**
	 * Argument order is code, category, address, name, date, not the field order, so callers must
	 * put category before address.
	 */
	public RecordItem(int code, String category, String address, String name, String date) {
		this.code = code; 
		this.address = address;
		this.name = name;
		this.date = date;
		this.category = category;
	}
	
	public String getDate(){  
		return date;  
	}

	public String getCategory(){  
		return category;  
	}

	public int getCode(){  
		return code;  
	}	
	
	public String getAddress(){  
		return address;  
	}

	public String getName(){
		return name;
	}
}
