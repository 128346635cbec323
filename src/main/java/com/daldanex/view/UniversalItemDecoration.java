/*
 * Subclasses answer getItemOffsets(position) with a Decoration. The framework's getItemOffsets
 * uses that answer for each item's spacing, and onDraw paints the top band of items whose answer
 * is a ColorDecoration.
 */
package com.daldanex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives each item the offsets (and the colour behind them) that getItemOffsets(position) says.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {
    public static class Decoration {
        public int left, top, right, bottom;
    }

    public static class ColorDecoration extends Decoration {
        public int decorationColor;
    }

    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition can give NO_POSITION (-1) for an item being removed, so
        // subclasses must accept -1; returning null leaves outRect untouched.
        Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(view));
        if (decoration != null) {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // One Paint per drawing pass, recoloured for each item.
        Paint paint = new Paint();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(child));
            if (decoration instanceof ColorDecoration) {
                paint.setColor(((ColorDecoration) decoration).decorationColor);
                // Only the band above the child, decoration.top high, is painted; a top of 10 on a
                // child at y 100 fills y 90 to 100, and the left, right and bottom offsets stay
                // unpainted.
                c.drawRect(child.getLeft(), child.getTop() - decoration.top, child.getRight(), child.getTop(), paint);
            }
        }
    }
}
