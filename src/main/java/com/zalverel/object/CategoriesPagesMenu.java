package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The site's menu, as its server gives it: the categories and the pages. */
public class CategoriesPagesMenu {
    @SerializedName("categories")
    private List<Category> list_categories = new ArrayList<>();

    @SerializedName("pages")
    private List<Page> list_pages = new ArrayList<>();

    /** Empty where the server gives no list of categories. */
    public List<Category> getList_categories() {
        return list_categories != null ? list_categories : Collections.<Category>emptyList();
    }

    public List<Page> getList_pages() {
        return list_pages;
    }
}
