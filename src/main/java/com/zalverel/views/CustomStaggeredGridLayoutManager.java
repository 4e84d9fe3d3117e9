package com.zalverel.views;

import android.support.v7.widget.StaggeredGridLayoutManager;

/** The post lists' layout: columns of cards. */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
