/*
 * Holds an id, an image resource id, a title and an optional modify string. The two-argument
 * constructor leaves id at 0 and modify null. The three-argument constructor leaves modify null.
 */
package com.cynovia.ukraine.objects;

public class MenuItem {
	
	public int id;
	public int imageRes;
	public String title;
	public String modify;
	
	public MenuItem() {
		
	}


	public MenuItem(int id, int imageRes, String title) {
		super();
		this.id = id;
		this.imageRes = imageRes;
		this.title = title;
	}
	
	public MenuItem(int imageRes, String title) {
		super();
		this.imageRes = imageRes;
		this.title = title;
	}


	public MenuItem(int id, int imageRes, String title, String modify) {
		super();
		this.id = id;
		this.imageRes = imageRes;
		this.title = title;
		this.modify = modify;
	}
}
