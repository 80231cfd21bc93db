package com.gallerex.cloudacademy.Models;

/**
 * One video of a batch. The category is what the list shows as the description.
 */
public class VideosData {

    String title, url, batch, category;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the category set through setCategory.
     */
    public String getDescription() {
        return category;
    }
}
