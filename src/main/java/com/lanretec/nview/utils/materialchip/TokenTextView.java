/*
 * TextView for one token that shows a close icon while it is selected.
 */
package com.lanretec.nview.utils.materialchip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanretec.nview.R;

public class TokenTextView extends TextView {
    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // close_x goes in the end (right) drawable slot only when selected; 0 removes it.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.close_x : 0, 0);
    }
}
