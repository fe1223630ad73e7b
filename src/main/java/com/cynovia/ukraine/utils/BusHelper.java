package com.cynovia.ukraine.utils;

import com.cynovia.ukraine.objects.AzsItem;
import com.squareup.otto.Bus;

import java.util.ArrayList;

/**
 * The app's event bus and its events. A second register or unregister of the same object is
 * ignored, since some screens register in more than one lifecycle step.
 */
public enum BusHelper {

    INSTANCE;

    private final Bus bus = new Bus();

    public void register(Object object) {
        try {
            bus.register(object);
        } catch (IllegalArgumentException e) {
            L.logE(e);
        }
    }

    public void unregister(Object object) {
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException e) {
            L.logE(e);
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * The favourites or the station list changed.
     */
    public static class OnLike {
        public boolean isLike;

        public OnLike(boolean isLike) {
            this.isLike = isLike;
        }
    }

    /**
     * The stations that the map shows now.
     */
    public static class onFav {
        public ArrayList<AzsItem> items;

        public onFav(ArrayList<AzsItem> items) {
            this.items = items;
        }
    }

    /**
     * An order of gifts went through.
     */
    public static class OnOrder {
        public boolean isOrder;

        public OnOrder(boolean isOrder) {
            this.isOrder = isOrder;
        }
    }

    /**
     * The start point of the trip was picked on the map.
     */
    public static class OnCoordFrom {
        public boolean isSelected;

        public OnCoordFrom(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    /**
     * The destination of the trip was picked on the map.
     */
    public static class OnCoordTo {
        public boolean isSelected;

        public OnCoordTo(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    /**
     * The gift filter: a points budget and the type (1 pre, 2 ins, 3 all).
     */
    public static class OnSettingsGift {
        public String points;
        public int selectedParam;
        public boolean isFirst;

        public OnSettingsGift(String points, int selectedParam) {
            this.points = points;
            this.selectedParam = selectedParam;
        }

        public OnSettingsGift(String points, int selectedParam, boolean isFirst) {
            this(points, selectedParam);
            this.isFirst = isFirst;
        }
    }
}
