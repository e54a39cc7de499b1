/*
 * Draws its text and left compound drawable shifted toward the horizontal center. Before the
 * normal drawing, the canvas moves right by half the view width minus 1.8 times the drawable's
 * intrinsic width. For a view 400 px wide with a 40 px icon, that is 400/2 − 72.0 = 128 px.
 */
package com.tencent.jaltalio.xq.youzan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class YouZanShareTitleView extends AppCompatTextView {

    public YouZanShareTitleView(Context context) {
        super(context);
    }

    public YouZanShareTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YouZanShareTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            // getCompoundDrawables orders its entries left, top, right, bottom, so index 0 is the
            // left drawable.
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                // With no left drawable, nothing is shifted and the text draws in its normal
                // place.
                canvas.translate((float) (getWidth() / 2 - (drawableWidth * 1.8)), 0);
            }
        }

        super.onDraw(canvas);

    }
}
