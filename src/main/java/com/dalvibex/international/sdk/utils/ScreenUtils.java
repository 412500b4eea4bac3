/*
 * Renders a view offscreen into a bitmap, sized by the view's own measurement rather than by its
 * place on screen.
 */
package com.dalvibex.international.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenUtils {

    // Lays the view out at the display width and draws it into a bitmap.
    public static Bitmap viewShot(View v) {
        int width = v.getResources().getDisplayMetrics().widthPixels;
        // The width is fixed to the screen. The height is UNSPECIFIED, so the view measures its
        // full content height and a long view is captured whole rather than clipped.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // createBitmap rejects a zero height, so a view that measures 0 tall still yields a bitmap
        // one pixel high.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
