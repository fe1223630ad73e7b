/*
 * Plain holder pairing an int id with a name.
 */
package com.cynovia.ukraine.objects;

public class RulesItem {
	
	public int id;
	public String name;
	
	
	public RulesItem() {
		
	}


	public RulesItem(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
}
