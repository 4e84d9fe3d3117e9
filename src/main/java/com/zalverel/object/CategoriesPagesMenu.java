package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The site's menu, as its server gives it: the categories and the pages. */
public class CategoriesPagesMenu {
    @SerializedName("categories")
    private List<Category> list_categories = new ArrayList<>();

    @SerializedName("pages")
    private List<Page> list_pages = new ArrayList<>();

    public List<Category> getList_categories() {
        return list_categories;
    }

    public List<Page> getList_pages() {
        return list_pages;
    }
}
