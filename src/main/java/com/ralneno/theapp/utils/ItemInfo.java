/*
 * Mutable holder for the text and URL fields that describe one listed item, read and written only
 * through plain getters and setters.
 */
package com.ralneno.theapp.utils;

public class ItemInfo {

    /**
     * Each field starts as an empty string, so getters return non-null values until a setter
     * stores null; setters keep the passed reference as is.
     */
    private String label = new String();
    private String title = new String();
    private String subtitle = new String();
    private String imageUrl = new String();
    private String description = new String();
    private String url = new String();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
