/*
 * Each item is computed from its index on demand rather than stored, so a range of any size costs
 * nothing to hold.
 */
package com.velnerel.adapter;

/**
 * 从 min 到 max 的数字滚轮适配器，数字补足两位（1 显示为 01）。
 * 使用它的 WheelView 把当前选中位置告诉它，getValues() 返回选中的值。
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private int currentItem;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so a range of 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // Index 0 of a range starting at 1 gives "01"; numbers with two or more digits are shown
        // unchanged.
        return String.format("%02d", minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last labels are compared; for a range of 1 to 12, "01" and "12" both
        // give 2.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }

    /** 由 WheelView 在选中项变化时调用 */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    /** 当前选中的值，如 "2016"、"05" */
    public String getValues() {
        return getItem(currentItem);
    }
}
