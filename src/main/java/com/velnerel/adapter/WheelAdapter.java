package com.velnerel.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /** Gets items count */
    int getItemsCount();

    /** Gets a wheel item by index.*/
    String getItem(int index);

    /** Gets maximum item length. It is used to determine the wheel width. */
    int getMaximumLength();
}
