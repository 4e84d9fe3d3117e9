/*
 * Adds card margins around every list item except AdMob Express ad views. The first item gets the
 * full vertical space above it and the last item gets it below. Neighbours get half on each facing
 * side, so adjacent gaps add up to one full space. Both sides get the horizontal space.
 */
package com.zalverel.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.osegredo.app.android.R;

/**
 * Space divider for list item
 */
public class ListPostItemDecorator extends RecyclerView.ItemDecoration {
    protected final float verticalSpace;
    protected final float horizontalSpace;


    public ListPostItemDecorator(Context context) {
        verticalSpace = context.getResources().getDimension(R.dimen.card_vertical_margin);
        horizontalSpace = context.getResources().getDimension(R.dimen.card_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        // Views without a layout position and ad views get no offsets.
        if (position != RecyclerView.NO_POSITION && !(view instanceof NativeExpressAdView)) {
            if (position == 0) {
                outRect.top = (int) verticalSpace;
            } else {
                // Example: with a vertical margin of 16 px, the first item gets 16 above it and
                // two neighbours get 8 + 8 = 16 between them.
                outRect.top = (int) (verticalSpace / 2);
            }

            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) verticalSpace;
            } else {
                outRect.bottom = (int) (verticalSpace / 2);

            }

            outRect.left = (int) horizontalSpace;
            outRect.right = (int) horizontalSpace;
        }
    }
}
