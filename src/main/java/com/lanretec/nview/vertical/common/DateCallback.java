/*
 * Callback receiving a date picked on a DatePicker as year, month and day.
 */
package com.lanretec.nview.vertical.common;

import android.widget.DatePicker;

public interface DateCallback {
    void populateSetDate(DatePicker view, int startYear, int startMonth, int startDay);

}
