/*
 * Plain stock record; the no-argument constructor leaves title, text and image null.
 */
package com.cynovia.ukraine.objects;

public class StockItem {

	public String title;
	public String text;
	public String image;

	public StockItem() {
	}

	public StockItem(String title, String text, String image) {
		super();
		this.title = title;
		this.text = text;
		this.image = image;
	}
}
