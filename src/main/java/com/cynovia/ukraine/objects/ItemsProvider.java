/*
 * Contract for an object that holds a raw item list, can replace it, and signals listeners when
 * its data changed.
 */
package com.cynovia.ukraine.objects;

import java.util.List;

public interface ItemsProvider {

    public List getItemsList();

    public void setItemsList(List itemsList);

    public void notifyDataSetChanged();

}
