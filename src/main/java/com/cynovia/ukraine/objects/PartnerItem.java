/*
 * Plain holder for an int id plus name, image, prev and text strings, set through the full
 * constructor or directly through the public fields.
 */
package com.cynovia.ukraine.objects;

public class PartnerItem {

	public int id;
	public String name;
	public String image;
	public String prev;
	public String text;

	public PartnerItem() {
	}

	public PartnerItem(int id, String name, String image, String prev,
			String text) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.prev = prev;
		this.text = text;
	}
}
