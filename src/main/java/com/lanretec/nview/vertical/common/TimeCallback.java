/*
 * Receives a time picked in a TimePicker, as hour, minute and second.
 */
package com.lanretec.nview.vertical.common;

import android.widget.TimePicker;

public interface TimeCallback {
    void populateSetTime(TimePicker view, int hourOfDay, int minute, int second);

}
