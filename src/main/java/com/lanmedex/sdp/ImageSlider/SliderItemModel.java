/*
 * Holds one slider page's data: the image address that SliderPagerAdapter loads with Glide, the
 * caption shown with it, and the link handed to the banner click listener when the image is
 * tapped.
 */
package com.lanmedex.sdp.ImageSlider;

public class SliderItemModel {
    private String imageUrl;
    private String captionTitle;
    private String linkUrl;

    public SliderItemModel(String imageUrl, String captionTitle,  String linkUrl) {
        this.imageUrl = imageUrl;
        this.captionTitle = captionTitle;
        this.linkUrl = linkUrl;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCaptionTitle() {
        return captionTitle;
    }

    public void setCaptionTitle(String captionTitle) {
        this.captionTitle = captionTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
