package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's UMWeb, written from this app's calls: the web page to share. */
public class UMWeb {
    private final String mUrl;
    private String mTitle, mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
