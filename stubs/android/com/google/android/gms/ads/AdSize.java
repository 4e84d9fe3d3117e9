package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's ad size: width and height in dp, FULL_WIDTH for the parent's width. */
public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
