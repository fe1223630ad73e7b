package com.cynovia.ukraine.objects;

/**
 * Banner: HTML text and image path.
 */
public class BannerItem {

	public String text;
	public String image;

	public BannerItem(String text, String image) {
		super();
		this.text = text;
		this.image = image;
	}
}
