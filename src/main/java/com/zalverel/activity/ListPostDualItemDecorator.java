package com.zalverel.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Space around cards in two columns: the outer edges and the first row get the full space, the
 * gap between the columns half from each side.
 */
public class ListPostDualItemDecorator extends ListPostItemDecorator {

    public ListPostDualItemDecorator(Context context) {
        super(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        if (position != RecyclerView.NO_POSITION && !(view instanceof NativeExpressAdView)) {
            boolean leftColumn = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 0;
            outRect.left = (int) (leftColumn ? horizontalSpace : horizontalSpace / 2);
            outRect.right = (int) (leftColumn ? horizontalSpace / 2 : horizontalSpace);
            if (position < 2) {
                outRect.top = (int) verticalSpace;
            }
        }
    }
}
