/*
 * Draws a thin horizontal bar below every laid-out row of a RecyclerView. getItemOffsets reserves
 * a gap beneath each row, and onDraw paints into that gap, so the bar never covers row content.
 * Both use the same pixel height, worked out once in the constructor.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;

/**
 * A one-dp line in the divider colour under each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public DividerItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        // One dp in pixels is the screen density rounded, never less than 1. For example, 0.75
        // gives 1 and 2.625 gives 3.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bar spans the parent's width minus its side padding and starts at the child's
            // bottom edge, which is where the gap reserved above begins.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
