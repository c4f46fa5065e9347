/*
 * Callback for a picked chart point, giving its line and point indices.
 */
package com.altavo;

public interface LineChartOnValueSelectListener extends OnValueDeselectListener {

    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

}
