package com.zalverel.object;

import java.io.Serializable;

/** A category of the site's menu: one home screen tab. */
public class Category implements Serializable {
    public int id;
    public String name;
    public String slug;

    /** Set once its posts have been downloaded; the home screen makes an unloaded category's tab again. */
    public boolean loaded;
    /** The list format its tab was made with: true for extended cards. */
    public boolean extended_view;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
