// Stand-in for the BubbleLayout tooltip library, which cannot be had here: a dark rounded box with padding.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        // Fixed colour and radius with no arrow, unlike the library, which reads these from its
        // bubble attributes.
        bubble.setColor(0xEE333333);
        bubble.setCornerRadius(8 * density);
        setBackground(bubble);
        int padding = (int) (10 * density);
        setPadding(padding, padding, padding, padding);
    }
}
