/*
 * Plain holder pairing an image URL with a text, filled through either constructor or directly
 * through its public fields.
 */
package com.cynovia.ukraine.objects;

public class AboutCompanyItem {

	public String imgUrl;
	public String text;

	public AboutCompanyItem() {
	}

	public AboutCompanyItem(String imgUrl, String text) {
		super();
		this.imgUrl = imgUrl;
		this.text = text;
	}
}
