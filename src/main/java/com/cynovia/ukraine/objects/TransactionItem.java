/*
 * Plain record filled once by the constructor and read field by field; the date stays text, the
 * amount a double and the bonuses a whole number.
 */
package com.cynovia.ukraine.objects;

/**
 * One row of the card's transaction history.
 */
public class TransactionItem {

	public String dateOf;
	public String goodName;
	public double goodAmount;
	public String name;
	public int bonuses;


	public TransactionItem(String dateOf, String goodName, double goodAmount, String name, int bonuses) {
		super();
		this.dateOf = dateOf;
		this.goodName = goodName;
		this.goodAmount = goodAmount;
		this.name = name;
		this.bonuses = bonuses;
	}
}
