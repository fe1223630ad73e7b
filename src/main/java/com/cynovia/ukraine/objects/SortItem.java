/*
 * Describes one sort option for items of type T. It holds a comparator, an optional reverse
 * comparator, a label resource id, an index and a selected flag. direction starts at FILTER_DOWN,
 * and toggleDirection flips it between the two constants. Choosing which comparator to apply for
 * each direction is left to the caller.
 */
package com.cynovia.ukraine.objects;

import java.util.Comparator;

public class SortItem<T> {

    public static final int FILTER_UP = 1;
    public static final int FILTER_DOWN = -1;

    public int direction = FILTER_DOWN;
    public int labelId;
    public boolean selected = false;
    public int index;
    public Comparator<T> comparator;
    public Comparator<T> comparatorReverse;

    /**
     * Constructors that take no comparatorReverse leave it null, so callers must check before
     * using it.
     */
    public SortItem(Comparator<T> comparator) {
        this.comparator = comparator;
    }
    public SortItem(Comparator<T> comparator, int labelId) {
        this.comparator = comparator;
        this.labelId = labelId;
    }
 public SortItem(Comparator<T> comparator, int labelId, int index) {
        this.comparator = comparator;
        this.labelId = labelId;
        this.index = index;
    }

    public SortItem(Comparator<T> comparator, Comparator<T> comparatorReverse, int labelId) {
        this.comparator = comparator;
        this.comparatorReverse = comparatorReverse;
        this.labelId = labelId;
    }
    public SortItem(Comparator<T> comparator, Comparator<T> comparatorReverse, int labelId, int index) {
        this.comparator = comparator;
        this.comparatorReverse = comparatorReverse;
        this.labelId = labelId;
        this.index = index;
    }

    public void toggleDirection() {
        // Example: -1 becomes 1, and 1 becomes -1; any value other than FILTER_DOWN also becomes
        // FILTER_DOWN.
        this.direction = (this.direction == FILTER_DOWN) ? FILTER_UP : FILTER_DOWN;
    }
}
