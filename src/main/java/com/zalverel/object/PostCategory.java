package com.zalverel.object;

import java.io.Serializable;

/** A category that a post is filed under. */
public class PostCategory implements Serializable {
    public int id;
    public String name;
    public String slug;
}
