package com.cynovia.ukraine.utils;

/**
 * A fragment that handles back itself when its activity asks it to.
 */
public interface OnBackPressedListener {

    void doBack();
}
