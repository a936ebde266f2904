/*
 * An image view that measures itself as a square, using its measured width for both sides.
 */
package com.cyraren.myapplication.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The super call resolves the width first, and the height from the parent spec is then
        // replaced: a 300 px width gives 300 × 300 even if 500 px of height was offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
