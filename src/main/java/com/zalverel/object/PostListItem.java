/*
 * Copies the fields a list shows from a full Post, taking the medium size of its first image when
 * there is one.
 */
package com.zalverel.object;

import java.util.Date;
import java.util.List;

/** A post as a list shows it: its first image in the medium size. */
public class PostListItem {
    public int id;
    public String title;
    public String image_url;
    public int image_width;
    public int image_height;
    public String excerpt;
    public Date date;
    public int comments_count;
    public String custom1;

    public PostListItem(Post post) {
        id = post.getId();
        title = post.getTitle();
        excerpt = post.getExcerpt();
        date = post.getDate();
        comments_count = post.getComments_count();
        custom1 = post.getCustom1();
        List<Image> images = post.getList_images();
        // Without images or a medium size, image_url stays null and the sizes stay 0.
        if (images != null && !images.isEmpty() && images.get(0).getMedium() != null) {
            Image.ImageStructure medium = images.get(0).getMedium();
            image_url = medium.url;
            image_width = medium.width;
            image_height = medium.height;
        }
    }
}
