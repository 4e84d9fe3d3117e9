package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page of the site's menu; ml_link is the address of its content for the app. */
public class Page implements Serializable {
    public int id;
    public String title;

    @SerializedName("link")
    public String ml_link;

    @SerializedName("children")
    public List<Page> list_children = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMl_link() {
        return ml_link;
    }
}
