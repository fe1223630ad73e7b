/*
 * Plain holder for an id, a title and a goods count that is kept as a string, not a number.
 */
package com.cynovia.ukraine.objects;

public class GiftTypeItem {
	
	public int id;
	public String title;
	public String countGoods;
	
	
	public GiftTypeItem() {
		
	}


	public GiftTypeItem(int id, String title, String countGoods) {
		super();
		this.id = id;
		this.title = title;
		this.countGoods = countGoods;
	}
}
