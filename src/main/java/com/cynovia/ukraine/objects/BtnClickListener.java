/*
 * Callback interface that reports a button click through the int position passed to onBtnClick.
 */
package com.cynovia.ukraine.objects;

public interface BtnClickListener {
	
   public void onBtnClick(int position);

}
