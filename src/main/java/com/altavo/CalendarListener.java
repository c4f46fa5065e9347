/*
 * Callback that reports a chosen date and a change of the displayed month.
 */
package com.altavo;

import java.util.Date;

public interface CalendarListener {
    public void onDateSelected(Date date);
    public void onMonthChanged(Date date);
}
