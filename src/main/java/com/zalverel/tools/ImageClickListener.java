package com.zalverel.tools;

/** Opens a post's image. */
public interface ImageClickListener {
    void launchImages(String url);
}
