package com.zalverel.object;

import java.io.Serializable;

/** An image of a post, in the sizes that the server gives. */
public class Image implements Serializable {
    private ImageStructure medium;
    private ImageStructure big_thumb;

    /** An image known in one size, as the database keeps a post's first image. */
    public Image(String url, int width, int height) {
        medium = new ImageStructure(url, width, height);
    }

    public ImageStructure getMedium() {
        return medium;
    }

    public ImageStructure getBig_thumb() {
        return big_thumb;
    }

    public static class ImageStructure implements Serializable {
        public String url;
        public int width;
        public int height;

        ImageStructure(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
