/*
 * Lets a chart hold and replace its LineChartData through a getter and a setter.
 */
package com.altavo;

public interface LineChartDataProvider {

    LineChartData getLineChartData();

    void setLineChartData(LineChartData data);

}
